package com.rendatia.januslock

import kotlin.Unit

/**
 * Holds no state, so one shared instance serves every caller.
 */
object AccessRightConfigFragmentOnCreateViewLambda : Function0<Unit> {
    override fun invoke() {

    }
}
