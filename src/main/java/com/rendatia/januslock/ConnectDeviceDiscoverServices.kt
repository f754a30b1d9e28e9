/*
 * Maps an RxAndroidBle connection to its GATT service discovery, returned as a Single.
 */
package com.rendatia.januslock

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices

import io.reactivex.Single
import io.reactivex.functions.Function

private object ConnectDeviceDiscoverServices : Function<RxBleConnection, Single<RxBleDeviceServices>> {
    override fun apply(connection: RxBleConnection): Single<RxBleDeviceServices> {
        // The Single emits the discovered services, so a later step can look up characteristics.
        return connection.discoverServices()
    }
}
