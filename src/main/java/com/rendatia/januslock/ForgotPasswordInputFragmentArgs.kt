/*
 * Carries the one required email argument for the forgot-password input screen and converts it to
 * and from a Bundle or a SavedStateHandle, both under the key "email". The two factories reject a
 * missing key or a stored null with IllegalArgumentException, so any instance they return holds a
 * non-null email.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ForgotPasswordInputFragmentArgs(
        val email: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("email", this.email)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("email", this.email)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ForgotPasswordInputFragmentArgs {
            // Sets the class loader before any key is read, so the bundle uses this app's classes
            // when it unpacks its contents.
            bundle.setClassLoader(ForgotPasswordInputFragmentArgs::class.java.classLoader)
            val __email : String?
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")
                // A key that is present but holds null fails here with its own message, separate
                // from the missing-key case below.
                if (__email == null) {
                    throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            return ForgotPasswordInputFragmentArgs(__email)
        }
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ForgotPasswordInputFragmentArgs {
            // Runs the same two checks as fromBundle, but reads from the saved-state map, so no
            // class loader step is needed.
            val __email : String?
            if (savedStateHandle.contains("email")) {
                __email = savedStateHandle["email"]
                if (__email == null) {
                    throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            return ForgotPasswordInputFragmentArgs(__email)
        }
    }
}
