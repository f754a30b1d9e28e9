/*
 * Function1 that binds a MainActivity to eight BLE handlers, choosing one by the kind and casting
 * the argument to the type that handler expects. Kinds 0 to 6 take an Observable, notification
 * bytes, a setup error, a connection error, a GATT characteristic, a write error and write-result
 * bytes. Any other kind calls the read-error handler with a Throwable.
 */
package com.rendatia.januslock;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.Observable;

import kotlin.jvm.functions.Function1;

public final class MainActivityFunction implements Function1 {
    public final MainActivity activity;
    public final int kind;

    public MainActivityFunction(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 1 and 6 both take byte arrays, and 2, 3, 5 and the default all take Throwables. A
        // mixed-up kind among these casts without error and calls the wrong handler.
        switch (this.kind) {
            case 0:
                return MainActivity.subscribeToNotifications(this.activity, (Observable) obj);
            case 1:
                return MainActivity.handleNotificationBytes(this.activity, (byte[]) obj);
            case 2:
                return MainActivity.onSetupNotificationError(this.activity, (Throwable) obj);
            case 3:
                return MainActivity.onConnectionError(this.activity, (Throwable) obj);
            case 4:
                return MainActivity.onCharacteristicReceived(this.activity, (BluetoothGattCharacteristic) obj);
            case 5:
                return MainActivity.onWriteError(this.activity, (Throwable) obj);
            case 6:
                return MainActivity.handleWriteResult(this.activity, (byte[]) obj);
            default:
                return MainActivity.onReadError(this.activity, (Throwable) obj);
        }
    }
}
