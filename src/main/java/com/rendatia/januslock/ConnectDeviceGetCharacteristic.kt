/*
 * Looks up one characteristic by a fixed UUID in the services that discovery returned.
 */
package com.rendatia.januslock

import android.bluetooth.BluetoothGattCharacteristic

import com.polidea.rxandroidble2.RxBleDeviceServices

import io.reactivex.Single
import io.reactivex.functions.Function

import java.util.UUID

private object ConnectDeviceGetCharacteristic : Function<RxBleDeviceServices, Single<BluetoothGattCharacteristic>> {
    override fun apply(services: RxBleDeviceServices): Single<BluetoothGattCharacteristic> {
        // The UUID is hard-coded, so every call looks up the same characteristic, whatever the
        // services hold.
        return services.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"))
    }
}
