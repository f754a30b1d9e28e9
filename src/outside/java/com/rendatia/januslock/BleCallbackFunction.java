/*
 * Packs twelve one-argument lambdas into a single Function1 class, choosing one by the kind fixed
 * at construction. invoke casts its argument to the type the chosen static helper expects and
 * returns that helper's result. Kinds 0 to 5 go to BluetoothDevice.BleKeypad, 6 to 10 go to
 * MainActivity, and every other value goes to ByteArrayExtensionKt.
 */
package com.rendatia.januslock;

import com.rendatia.januslock.utilities.ByteArrayExtensionKt;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.UByte;
import kotlin.jvm.functions.Function1;

public final class BleCallbackFunction implements Function1 {
    public final int kind;

    public BleCallbackFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p0) {
        // A value of the wrong type for the kind fails with ClassCastException. For example, kind
        // 7 expects a boxed Byte, while the default branch expects a kotlin UByte.
        switch (kind) {
            case 0:
                return BluetoothDevice.BleKeypad.getCommandCharacteristic((RxBleDeviceServices) p0);
            case 1:
                return BluetoothDevice.BleKeypad.ignoreDisposable((Disposable) p0);
            case 2:
                return BluetoothDevice.BleKeypad.isDisconnectedState((RxBleConnection.RxBleConnectionState) p0);
            case 3:
                return BluetoothDevice.BleKeypad.logConnectError((Throwable) p0);
            case 4:
                return BluetoothDevice.BleKeypad.discoverServices((RxBleConnection) p0);
            case 5:
                return BluetoothDevice.BleKeypad.identityObservable((Observable) p0);
            case 6:
                return MainActivity.identityObservable((Observable) p0);
            case 7:
                return MainActivity.formatByteAsHex((Byte) p0);
            case 8:
                return MainActivity.discoverServices((RxBleConnection) p0);
            case 9:
                return MainActivity.getCommandCharacteristic((RxBleDeviceServices) p0);
            case 10:
                return MainActivity.ignoreDisposable((Disposable) p0);
            // Every kind above 10 or below 0 lands here, so an out-of-range kind is not rejected
            // but treated as UByte formatting.
            default:
                return ByteArrayExtensionKt.formatByteAsHex((UByte) p0);
        }
    }
}
