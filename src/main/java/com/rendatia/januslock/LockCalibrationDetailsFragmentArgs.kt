/*
 * Carries one lock id string between navigation destinations under the key "lockId", converting it
 * to and from a Bundle or a SavedStateHandle. Both readers treat an absent key as the empty string
 * but throw when the key is present with a null value, so toBundle followed by fromBundle gives
 * back an equal instance.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LockCalibrationDetailsFragmentArgs(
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
        fun fromBundle(bundle: Bundle): LockCalibrationDetailsFragmentArgs {
            // Points the bundle at this class's class loader before any value is read from it.
            bundle.classLoader = LockCalibrationDetailsFragmentArgs::class.java.classLoader
            val __lockId : String?
            if (bundle.containsKey("lockId")) {
                __lockId = bundle.getString("lockId")
                // A present but null value throws instead of falling back, so putString("lockId",
                // null) fails while an empty bundle yields lockId "".
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
                }
            } else {
                __lockId = ""
            }
            return LockCalibrationDetailsFragmentArgs(__lockId)
        }
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                LockCalibrationDetailsFragmentArgs {
            val __lockId : String?
            if (savedStateHandle.contains("lockId")) {
                // Follows the same rule as fromBundle: a missing key gives "" and an explicit null
                // throws.
                __lockId = savedStateHandle["lockId"]
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null " +
                            "but was passed a null value")
                }
            } else {
                __lockId = ""
            }
            return LockCalibrationDetailsFragmentArgs(__lockId)
        }
    }
}
