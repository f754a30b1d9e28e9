/*
 * Adapts a stored Kotlin Function1 into an RxJava Function. apply passes both the stored function
 * and the incoming value to a static helper chosen by the kind. Kinds 0 to 4 use
 * BluetoothDevice.BleKeypad and the rest use MainActivity.
 */
package com.rendatia.januslock;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

public final class ReactiveFunctionAdapter implements Function {
    /**
     * The concrete class must match the kind. BleCallbackFunction is needed for 0, 1, 3, 6, 7 and
     * 8, UuidConnectionFunction for 2 and 5, and CallbackDispatcher for 4 and the default.
     */
    public final Function1 function;
    public final int kind;

    public ReactiveFunctionAdapter(int kind, Function1 function1) {
        this.kind = kind;
        this.function = function1;
    }

    @Override
    public final Object apply(Object p0) {
        // Every unmatched value lands on the default, so a kind of 9 or more, or below 0, calls
        // MainActivity.applyWriteFlatMap.
        switch (kind) {
            case 0:
                return BluetoothDevice.BleKeypad.mapToSingle((BleCallbackFunction) function, p0);
            case 1:
                return BluetoothDevice.BleKeypad.mapToSingleResult((BleCallbackFunction) function, p0);
            case 2:
                return BluetoothDevice.BleKeypad.flatMapNotification((UuidConnectionFunction) function, p0);
            case 3:
                return BluetoothDevice.BleKeypad.mapToObservable((BleCallbackFunction) function, p0);
            case 4:
                return BluetoothDevice.BleKeypad.applyWriteFlatMap((CallbackDispatcher) function, p0);
            case 5:
                return MainActivity.flatMapNotification((UuidConnectionFunction) function, p0);
            case 6:
                return MainActivity.mapToSingle((BleCallbackFunction) function, p0);
            case 7:
                return MainActivity.mapToSingleResult((BleCallbackFunction) function, p0);
            case 8:
                return MainActivity.mapToObservable((BleCallbackFunction) function, p0);
            default:
                return MainActivity.applyWriteFlatMap((CallbackDispatcher) function, p0);
        }
    }
}
