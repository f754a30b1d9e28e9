/*
 * Holds the lockId argument for the lock setting screen and converts it to and from a Bundle and a
 * SavedStateHandle. When reading, a missing key becomes "", but a key that is present with a null
 * value is rejected.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class LockSettingFragmentArgs(
    val lockId: String = ""
) : NavArgs {
    public fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("lockId", this.lockId)
        return result
    }

    public fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("lockId", this.lockId)
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): LockSettingFragmentArgs {
            // The bundle's class loader is set before any value is read so that its contents
            // unmarshal with this app's loader.
            bundle.classLoader = LockSettingFragmentArgs::class.java.classLoader
            val __lockId : String?
            if (bundle.containsKey("lockId")) {
                __lockId = bundle.getString("lockId")
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
                }
            } else {
                __lockId = ""
            }
            return LockSettingFragmentArgs(__lockId)
        }

        /**
         * Follows the same default and null rule as fromBundle, but for arguments restored through
         * a SavedStateHandle.
         */
        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LockSettingFragmentArgs {
            val __lockId : String?
            if (savedStateHandle.contains("lockId")) {
                __lockId = savedStateHandle["lockId"]
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value")
                }
            } else {
                __lockId = ""
            }
            return LockSettingFragmentArgs(__lockId)
        }
    }
}
