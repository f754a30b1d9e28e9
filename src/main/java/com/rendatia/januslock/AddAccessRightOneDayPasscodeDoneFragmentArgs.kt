/*
 * Carries the done screen's two required strings, date and totp, and converts them to and from a
 * Bundle. toBundle and fromBundle use the same keys, so one reverses the other. fromBundle rejects
 * a missing or null value for either key with IllegalArgumentException.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavArgs

data class AddAccessRightOneDayPasscodeDoneFragmentArgs(
  val date: String,
  val totp: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("date", this.date)
    result.putString("totp", this.totp)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AddAccessRightOneDayPasscodeDoneFragmentArgs {
      // Sets the class loader before any value is read back out of the bundle.
      bundle.setClassLoader(AddAccessRightOneDayPasscodeDoneFragmentArgs::class.java.classLoader)
      val __date : String?
      if (bundle.containsKey("date")) {
        __date = bundle.getString("date")
        if (__date == null) {
          throw IllegalArgumentException("Argument \"date\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"date\" is missing and does not have an android:defaultValue")
      }
      val __totp : String?
      if (bundle.containsKey("totp")) {
        __totp = bundle.getString("totp")
        if (__totp == null) {
          throw IllegalArgumentException("Argument \"totp\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"totp\" is missing and does not have an android:defaultValue")
      }
      // For example, a bundle with date "" and totp "123456" yields args with an empty date, which
      // the fragment shows as the ten-minute case.
      return AddAccessRightOneDayPasscodeDoneFragmentArgs(__date, __totp)
    }
  }
}
