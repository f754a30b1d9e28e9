/*
 * Singleton no-argument callback whose invoke does nothing and returns Unit.
 */
package com.rendatia.januslock

object NoOpAction3 : () -> Unit {
    override fun invoke() {
    }
}
