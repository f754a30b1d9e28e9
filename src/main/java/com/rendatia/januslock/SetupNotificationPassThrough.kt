/*
 * Identity Function over a notification stream, so flattening the nested Observable yields its
 * byte arrays unchanged.
 */
package com.rendatia.januslock

import io.reactivex.Observable
import io.reactivex.functions.Function

private object SetupNotificationPassThrough : Function<Observable<ByteArray>, Observable<ByteArray>> {
    override fun apply(notificationObservable: Observable<ByteArray>): Observable<ByteArray> {
        return notificationObservable
    }
}
