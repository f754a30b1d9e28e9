/*
 * Supplies a fragment's arguments bundle as a Function0, throwing IllegalStateException when the
 * fragment has no arguments.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class RequiredArgumentsProducer(
    private val fragment: Fragment
) : Function0<Bundle> {
    override fun invoke(): Bundle {
        val result = fragment.arguments
        if (result != null) {
            return result
        }

        throw IllegalStateException("Fragment " + fragment + " has null arguments")
    }
}
