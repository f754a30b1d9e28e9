/*
 * A no-argument function object whose invocation does nothing and returns Unit.
 */
package com.rendatia.januslock

import kotlin.Unit

object DoNothing : Function0<Unit> {
    override fun invoke() {

    }
}
