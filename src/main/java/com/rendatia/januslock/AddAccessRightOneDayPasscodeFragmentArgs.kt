/*
 * Holds the one navigation argument, lockId, for the passcode screen, and converts it to and from
 * a Bundle or SavedStateHandle under the key "lockId". A missing key falls back to the constructor
 * default, while a key that is present with a null value is rejected with
 * IllegalArgumentException.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AddAccessRightOneDayPasscodeFragmentArgs(
        val lockId: String = ""
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // This key must match the one read in fromBundle and fromSavedStateHandle, or the value is
        // silently replaced by the default.
        result.putString("lockId", this.lockId)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("lockId", this.lockId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddAccessRightOneDayPasscodeFragmentArgs {
            // Sets the class loader so the bundle can be unparcelled with this app's classes.
            bundle.setClassLoader(AddAccessRightOneDayPasscodeFragmentArgs::class.java.classLoader)
            val __lockId : String?
            if (bundle.containsKey("lockId")) {
                __lockId = bundle.getString("lockId")
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
                                    }
            } else {
                __lockId = ""
            }
            return AddAccessRightOneDayPasscodeFragmentArgs(__lockId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                AddAccessRightOneDayPasscodeFragmentArgs {
            val __lockId : String?
            if (savedStateHandle.contains("lockId")) {
                __lockId = savedStateHandle["lockId"]
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value")
                                    }
            } else {
                __lockId = ""
            }
            return AddAccessRightOneDayPasscodeFragmentArgs(__lockId)
        }
    }
}
