/*
 * Carries the three required string arguments of the password screen. toBundle and
 * toSavedStateHandle write them under the keys "email", "firstname" and "lastname", and fromBundle
 * and fromSavedStateHandle read them back from the same keys, so the keys must match on both
 * sides. Both readers reject a missing key or a null value with IllegalArgumentException. As a
 * result, an instance built by either reader always holds three non-null strings.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class RegisterPasswordFragmentArgs(
  val email: String,
  val firstname: String,
  val lastname: String
) : NavArgs {
  /**
   * Produces the fragment argument form that navArgs() later turns back into an instance through
   * fromBundle.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("email", this.email)
    result.putString("firstname", this.firstname)
    result.putString("lastname", this.lastname)
    return result
  }

  /**
   * Counterpart of fromSavedStateHandle, using the same three keys.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("email", this.email)
    result.set("firstname", this.firstname)
    result.set("lastname", this.lastname)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RegisterPasswordFragmentArgs {
      // Sets the class loader before any read, so that the Bundle unparcels its contents with this
      // app's classes.
      bundle.setClassLoader(RegisterPasswordFragmentArgs::class.java.classLoader)
      val __email : String?
      if (bundle.containsKey("email")) {
        __email = bundle.getString("email")
        if (__email == null) {
          throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      val __firstname : String?
      if (bundle.containsKey("firstname")) {
        __firstname = bundle.getString("firstname")
        if (__firstname == null) {
          throw IllegalArgumentException("Argument \"firstname\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"firstname\" is missing and does not have an android:defaultValue")
      }
      val __lastname : String?
      if (bundle.containsKey("lastname")) {
        __lastname = bundle.getString("lastname")
        if (__lastname == null) {
          throw IllegalArgumentException("Argument \"lastname\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lastname\" is missing and does not have an android:defaultValue")
      }
      // Reached only when all three checks pass, which run in the order email, firstname,
      // lastname; the first failure throws and stops the rest.
      return RegisterPasswordFragmentArgs(__email, __firstname, __lastname)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RegisterPasswordFragmentArgs {
      // Same checks as fromBundle, but read from a SavedStateHandle, whose generic get takes its
      // String type from the declared variable.
      val __email : String?
      if (savedStateHandle.contains("email")) {
        __email = savedStateHandle["email"]
        if (__email == null) {
          throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      val __firstname : String?
      if (savedStateHandle.contains("firstname")) {
        __firstname = savedStateHandle["firstname"]
        if (__firstname == null) {
          throw IllegalArgumentException("Argument \"firstname\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"firstname\" is missing and does not have an android:defaultValue")
      }
      val __lastname : String?
      if (savedStateHandle.contains("lastname")) {
        __lastname = savedStateHandle["lastname"]
        if (__lastname == null) {
          throw IllegalArgumentException("Argument \"lastname\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lastname\" is missing and does not have an android:defaultValue")
      }
      return RegisterPasswordFragmentArgs(__email, __firstname, __lastname)
    }
  }
}
