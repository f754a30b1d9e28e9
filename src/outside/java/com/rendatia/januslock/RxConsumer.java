/*
 * Lets one class act as the RxJava Consumer for every keypad and lock event stream. The
 * constructor stores an id and a Kotlin Function1, and accept() passes the emitted item together
 * with that function to the static handler the id names. The function is cast to KeypadCallback,
 * BleCallbackFunction, KeypadScanCallback, MainActivityFunction or CallbackDispatcher depending on
 * the case, so a subscriber must build the instance with a function of the right type for its id.
 * The emitted item stays an Object, and the handler decides how to read it.
 */
package com.rendatia.januslock;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

public final class RxConsumer implements Consumer {
    /**
     * The object the handler reports back through; it is declared as Function1 but cast to a
     * narrower type in each case.
     */
    public final Function1 callback;
    // Selects which handler this instance forwards to.
    public final int id;

    public RxConsumer(int id, Function1 function1) {
        this.id = id;
        this.callback = function1;
    }

    @Override
    public final void accept(Object obj) {
        // Ids 0 to 11 go to BluetoothDevice.BleKeypad for write, connection, notification, read,
        // scan and disconnect results, and 12 to 20 go to MainActivity for connect, unlock, lock,
        // BLE state, dispatch and battery results. Example: id 20 reports a battery level, while
        // 21 or any larger or negative id reports a battery-level error. Ids 2, 6 and 16 need a
        // BleCallbackFunction, 10 a KeypadScanCallback and 18 a CallbackDispatcher.
        switch (this.id) {
            case 0:
                BluetoothDevice.BleKeypad.onWriteSuccess((KeypadCallback) this.callback, obj);
                return;
            case 1:
                BluetoothDevice.BleKeypad.onWriteError((KeypadCallback) this.callback, obj);
                return;
            case 2:
                BluetoothDevice.BleKeypad.onConnectionStateChanged((BleCallbackFunction) this.callback, obj);
                return;
            case 3:
                BluetoothDevice.BleKeypad.onNotificationSetUp((KeypadCallback) this.callback, obj);
                return;
            case 4:
                BluetoothDevice.BleKeypad.onNotificationSetupError((KeypadCallback) this.callback, obj);
                return;
            case 5:
                BluetoothDevice.BleKeypad.onNotificationReceived((KeypadCallback) this.callback, obj);
                return;
            case 6:
                BluetoothDevice.BleKeypad.onConnectionError((BleCallbackFunction) this.callback, obj);
                return;
            case 7:
                BluetoothDevice.BleKeypad.onReadSuccess((KeypadCallback) this.callback, obj);
                return;
            case 8:
                BluetoothDevice.BleKeypad.onReadError((KeypadCallback) this.callback, obj);
                return;
            case 9:
                BluetoothDevice.BleKeypad.onNotificationError((KeypadCallback) this.callback, obj);
                return;
            case 10:
                BluetoothDevice.BleKeypad.onScanResult((KeypadScanCallback) this.callback, obj);
                return;
            case 11:
                BluetoothDevice.BleKeypad.onDisconnectError((KeypadCallback) this.callback, obj);
                return;
            case 12:
                MainActivity.onKeypadConnected((MainActivityFunction) this.callback, obj);
                return;
            case 13:
                MainActivity.onKeypadConnectionError((MainActivityFunction) this.callback, obj);
                return;
            case 14:
                MainActivity.onUnlockSuccess((MainActivityFunction) this.callback, obj);
                return;
            case 15:
                MainActivity.onUnlockError((MainActivityFunction) this.callback, obj);
                return;
            case 16:
                MainActivity.onBleStateChanged((BleCallbackFunction) this.callback, obj);
                return;
            case 17:
                MainActivity.onLockSuccess((MainActivityFunction) this.callback, obj);
                return;
            case 18:
                MainActivity.onDispatchResult((CallbackDispatcher) this.callback, obj);
                return;
            case 19:
                MainActivity.onLockError((MainActivityFunction) this.callback, obj);
                return;
            case 20:
                MainActivity.onBatteryLevelReceived((MainActivityFunction) this.callback, obj);
                return;
            default:
                MainActivity.onBatteryLevelError((MainActivityFunction) this.callback, obj);
                return;
        }
    }
}
