/*
 * Holds the required string argument "request" for its navigation destination and moves it in and
 * out of a Bundle or a SavedStateHandle under that key. Each reading function throws
 * IllegalArgumentException when the key is absent or maps to null, so a built instance never
 * carries a null request.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class EditAccessNameFragmentArgs(
    val request: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("request", this.request)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("request", this.request)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditAccessNameFragmentArgs {
            bundle.setClassLoader(EditAccessNameFragmentArgs::class.java.classLoader)
            // Declared nullable since getString returns null for a stored null or for a non-String
            // value; the next check rejects both.
            val __request : String?
            if (bundle.containsKey("request")) {
                __request = bundle.getString("request")
                if (__request == null) {
                    throw IllegalArgumentException("Argument \"request\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"request\" is missing and does not have an android:defaultValue")
            }
            return EditAccessNameFragmentArgs(__request)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EditAccessNameFragmentArgs {
            val __request : String?
            if (savedStateHandle.contains("request")) {
                __request = savedStateHandle["request"]
                if (__request == null) {
                    throw IllegalArgumentException("Argument \"request\" is marked as non-null but was passed a null value")
                }
            } else {
                // Absence is rejected because no default value exists for this argument.
                throw IllegalArgumentException("Required argument \"request\" is missing and does not have an android:defaultValue")
            }
            return EditAccessNameFragmentArgs(__request)
        }
    }
}
