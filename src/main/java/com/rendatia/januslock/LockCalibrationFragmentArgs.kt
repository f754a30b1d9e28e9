/*
 * Wraps one lock identifier as a screen's navigation argument and converts it to and from a Bundle
 * or a SavedStateHandle under the key "lockId". Both readers fall back to the empty string when
 * the key is absent but throw when the key is present with a null value. Writing with toBundle and
 * reading back with fromBundle gives an equal instance.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LockCalibrationFragmentArgs(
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
        fun fromBundle(bundle: Bundle): LockCalibrationFragmentArgs {
            // The class loader is set before any read, so that values in the Bundle can be
            // unparceled with this app's classes.
            bundle.setClassLoader(LockCalibrationFragmentArgs::class.java.classLoader)
            val __lockId : String?
            if (bundle.containsKey("lockId")) {
                __lockId = bundle.getString("lockId")
                // A key present but null is an error, not a default: putString("lockId", null)
                // throws here, while an empty Bundle yields lockId "".
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
                }
            } else {
                __lockId = ""
            }
            return LockCalibrationFragmentArgs(__lockId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                LockCalibrationFragmentArgs {
            val __lockId : String?
            if (savedStateHandle.contains("lockId")) {
                __lockId = savedStateHandle["lockId"]
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but " +
                            "was passed a null value")
                }
            } else {
                // An absent key gives the same "" default as the constructor, so both readers
                // agree on missing input.
                __lockId = ""
            }
            return LockCalibrationFragmentArgs(__lockId)
        }
    }
}
