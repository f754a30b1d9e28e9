/*
 * Supplies a fragment's arguments Bundle each time it is invoked.
 */
package com.rendatia.januslock

import android.os.Bundle

import androidx.fragment.app.Fragment

class NavArgumentsProducer(private val fragment: Fragment) :
    Function0<Bundle> {
    override fun invoke(): Bundle {
        val result = fragment.arguments
        if (result != null) {
            return result
        } else {
            // Null arguments become an IllegalStateException, so callers always receive a non-null
            // Bundle.
            throw IllegalStateException("Fragment " + fragment + " has null arguments")
        }
    }
}
