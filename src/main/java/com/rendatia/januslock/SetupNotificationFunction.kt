/*
 * Sets up notifications on any connection passed in, for the characteristic whose UUID is given at
 * construction.
 */
package com.rendatia.januslock

import com.polidea.rxandroidble2.RxBleConnection

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.UUID

private class SetupNotificationFunction(private val uuid: UUID) : Function<RxBleConnection, Observable<Observable<ByteArray>>> {
    override fun apply(connection: RxBleConnection): Observable<Observable<ByteArray>> {
        // The outer Observable emits the inner byte-array stream once notification setup
        // completes.
        return connection.setupNotification(uuid)
    }
}
