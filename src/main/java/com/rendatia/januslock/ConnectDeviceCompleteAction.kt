/*
 * No-op RxJava Action that ignores completion of the chain it is attached to.
 */
package com.rendatia.januslock

import io.reactivex.functions.Action

private object ConnectDeviceCompleteAction : Action {
    override fun run() { }
}
