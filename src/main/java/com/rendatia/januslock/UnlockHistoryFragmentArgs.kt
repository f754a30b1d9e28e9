/*
 * Holds the lockId navigation argument for UnlockHistoryFragment and converts it to and from a
 * Bundle or a SavedStateHandle under the key "lockId". Both readers turn an absent key into "" and
 * reject a key that is present with a null value.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * The default "" is used whenever no lockId was supplied.
 */
data class UnlockHistoryFragmentArgs(
    val lockId: String = ""
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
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
        fun fromBundle(bundle: Bundle): UnlockHistoryFragmentArgs {
            // The bundle unparcels with this app's class loader before any value is read.
            bundle.setClassLoader(UnlockHistoryFragmentArgs::class.java.classLoader)
            val __lockId : String?
            if (bundle.containsKey("lockId")) {
                __lockId = bundle.getString("lockId")
                // A key that is present but null throws IllegalArgumentException, unlike an absent
                // key, which becomes "".
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
                }
            } else {
                __lockId = ""
            }
            return UnlockHistoryFragmentArgs(
                    lockId = __lockId
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UnlockHistoryFragmentArgs {
            val __lockId : String?
            if (savedStateHandle.contains("lockId")) {
                // The value is read as String? so that a stored null can be caught by the check
                // below.
                __lockId = savedStateHandle["lockId"]
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value")
                }
            } else {
                __lockId = ""
            }
            return UnlockHistoryFragmentArgs(
                    lockId = __lockId
            )
        }
    }
}
