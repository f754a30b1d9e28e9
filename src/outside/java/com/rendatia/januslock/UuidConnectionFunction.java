/*
 * Function1 that takes an RxBleConnection and passes it, together with the stored UUID, to
 * setupNotificationFor. That method is called on BluetoothDevice.BleKeypad for kind 0 and on
 * MainActivity for any other kind.
 */
package com.rendatia.januslock;

import com.polidea.rxandroidble2.RxBleConnection;

import java.util.UUID;

import kotlin.jvm.functions.Function1;

public final class UuidConnectionFunction implements Function1 {
    /**
     * The UUID is fixed at construction, so each instance always sets up notification for the same
     * UUID.
     */
    public final UUID serviceUuid;
    public final int kind;

    public UuidConnectionFunction(UUID uuid, int kind) {
        this.kind = kind;
        this.serviceUuid = uuid;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (kind) {
            case 0:
                return BluetoothDevice.BleKeypad.setupNotificationFor(serviceUuid, (RxBleConnection) p0);
            default:
                return MainActivity.setupNotificationFor(serviceUuid, (RxBleConnection) p0);
        }
    }
}
