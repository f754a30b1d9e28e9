/*
 * Carries the single navigation argument, lockname, for the avatar pairing screen, and converts it
 * to and from a Bundle or a SavedStateHandle. Both readers require the key to be present but
 * accept a null value stored under it.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PairNewLockAvatarFragmentArgs(
        val lockname: String?
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Writes the key even when lockname is null, so fromBundle finds it again instead of
        // throwing.
        result.putString("lockname", this.lockname)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("lockname", this.lockname)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PairNewLockAvatarFragmentArgs {
            // Sets the class loader before reading, so unparcelled values resolve against this
            // app's classes.
            bundle.setClassLoader(PairNewLockAvatarFragmentArgs::class.java.classLoader)
            val __lockname : String?
            if (bundle.containsKey("lockname")) {
                __lockname = bundle.getString("lockname")
            } else {
                throw IllegalArgumentException("Required argument \"lockname\" is missing and does not have an android:defaultValue")
            }
            return PairNewLockAvatarFragmentArgs(__lockname)
        }
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PairNewLockAvatarFragmentArgs {
            val __lockname : String?
            if (savedStateHandle.contains("lockname")) {
                __lockname = savedStateHandle["lockname"]
            } else {
                throw IllegalArgumentException("Required argument \"lockname\" is missing and does not have an android:defaultValue")
            }
            return PairNewLockAvatarFragmentArgs(__lockname)
        }
    }
}
