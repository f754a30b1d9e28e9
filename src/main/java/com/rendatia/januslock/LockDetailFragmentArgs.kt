/*
 * Holds the lock identifier argument for the lock detail screen and moves it to and from a Bundle
 * or a SavedStateHandle under "lockId". Its rules match the calibration arguments: an absent key
 * becomes "", and a null value under a present key throws.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LockDetailFragmentArgs(
    val lockId: String = ""
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("lockId", this.lockId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("lockId", this.lockId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LockDetailFragmentArgs {
            // The class loader is set first so that parcelled values in this Bundle unpack with
            // the app's classes.
            bundle.setClassLoader(LockDetailFragmentArgs::class.java.classLoader)
            val __lockId : String?
            if (bundle.containsKey("lockId")) {
                __lockId = bundle.getString("lockId")
                // For example, an empty Bundle gives lockId "", but a Bundle holding "lockId"
                // mapped to null throws IllegalArgumentException.
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
                }
            } else {
                __lockId = ""
            }
            return LockDetailFragmentArgs(__lockId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                LockDetailFragmentArgs {
            val __lockId : String?
            if (savedStateHandle.contains("lockId")) {
                // The value is read through the handle's generic get and is then checked for null
                // before construction.
                __lockId = savedStateHandle["lockId"]
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but " +
                            "was passed a null value")
                }
            } else {
                __lockId = ""
            }
            return LockDetailFragmentArgs(__lockId)
        }
    }
}
