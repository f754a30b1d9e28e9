/*
 * Holds the one non-null argument of the naming screen: the placeholder name that
 * PairNewLockNameFragment shows as the input hint. It moves that value into and out of a Bundle or
 * a SavedStateHandle under the key "lockNamePlaceholder". Both readers throw
 * IllegalArgumentException when the key is absent or maps to null, so every instance they return
 * has a non-null placeholder.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PairNewLockNameFragmentArgs(
    val lockNamePlaceholder: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("lockNamePlaceholder", this.lockNamePlaceholder)
        return result
    }

    @SuppressWarnings("unchecked")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("lockNamePlaceholder", this.lockNamePlaceholder)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PairNewLockNameFragmentArgs {
            bundle.setClassLoader(PairNewLockNameFragmentArgs::class.java.classLoader)
            val __lockNamePlaceholder : String?
            if (bundle.containsKey("lockNamePlaceholder")) {
                __lockNamePlaceholder = bundle.getString("lockNamePlaceholder")
                // A key that is present but null is an error here, unlike the nullable strings of
                // the done screen, because the field is a non-null String.
                if (__lockNamePlaceholder == null) {
                    throw IllegalArgumentException("Argument \"lockNamePlaceholder\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lockNamePlaceholder\" is missing and does not have an android:defaultValue")
            }
            return PairNewLockNameFragmentArgs(__lockNamePlaceholder)
        }
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                PairNewLockNameFragmentArgs {
            val __lockNamePlaceholder : String?
            if (savedStateHandle.contains("lockNamePlaceholder")) {
                // The indexed getter takes its result type from the declared String? variable, so
                // the null check below is still needed.
                __lockNamePlaceholder = savedStateHandle["lockNamePlaceholder"]
                if (__lockNamePlaceholder == null) {
                    throw IllegalArgumentException("Argument \"lockNamePlaceholder\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lockNamePlaceholder\" is missing and does not have an android:defaultValue")
            }
            return PairNewLockNameFragmentArgs(__lockNamePlaceholder)
        }
    }
}
