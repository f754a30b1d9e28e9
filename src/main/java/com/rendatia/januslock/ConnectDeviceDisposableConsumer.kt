/*
 * No-op Disposable Consumer; it receives the subscription's disposable on subscribe and keeps no
 * reference to it.
 */
package com.rendatia.januslock

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

private object ConnectDeviceDisposableConsumer : Consumer<Disposable> {
    override fun accept(disposable: Disposable) { }
}
