/*
 * Carries the three navigation arguments for the L700 lock-direction calibration screen and
 * converts them to and from a Bundle or a SavedStateHandle under the keys "lockId",
 * "isPairingProcess" and "lockName". The two from methods apply the same rules: isPairingProcess
 * and lockName must be present, lockName must not be null, and a missing lockId becomes the empty
 * string. A key that is present but holds null throws IllegalArgumentException rather than falling
 * back to the default.
 */
package com.rendatia.januslock

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * The constructor order is isPairingProcess, lockName, lockId, and both factories pass the values
 * in that order. lockId defaults to "" so callers may leave it out.
 */
data class LockCalibrationDirectionL700FragmentArgs(
  val isPairingProcess: Boolean,
  val lockName: String,
  val lockId: String = ""
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    // The key strings written here must match the ones read in fromBundle, or reading the Bundle
    // back fails with a missing-argument error.
    result.putString("lockId", this.lockId)
    result.putBoolean("isPairingProcess", this.isPairingProcess)
    result.putString("lockName", this.lockName)
    return result
  }


  @SuppressLint("RestrictedApi")
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    // These keys mirror toBundle, so fromSavedStateHandle can read the same three names.
    result.set("lockId", this.lockId)
    result.set("isPairingProcess", this.isPairingProcess)
    result.set("lockName", this.lockName)
    return result
  }

  public companion object {
    @JvmStatic
    @Suppress("CAST_NEVER_SUCCEEDS")
    public fun fromBundle(bundle: Bundle): LockCalibrationDirectionL700FragmentArgs {
      // Setting the class loader lets the Bundle unparcel its values with this app's loader before
      // any get call.
      bundle.setClassLoader(LockCalibrationDirectionL700FragmentArgs::class.java.classLoader)
      val __lockId : String?
      if (bundle.containsKey("lockId")) {
        __lockId = bundle.getString("lockId")
        if (__lockId == null) {
          throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
        }
      } else {
        // An absent lockId gets the same "" default as the constructor. For example, a Bundle
        // holding only isPairingProcess=true and lockName="Front" gives lockId "".
        __lockId = ""
      }
      val __isPairingProcess : Boolean
      if (bundle.containsKey("isPairingProcess")) {
        // getBoolean returns false for an absent key, so presence is checked first to tell a
        // missing argument from a real false.
        __isPairingProcess = bundle.getBoolean("isPairingProcess")
      } else {
        throw IllegalArgumentException("Required argument \"isPairingProcess\" is missing and does not have an android:defaultValue")
      }
      val __lockName : String?
      if (bundle.containsKey("lockName")) {
        __lockName = bundle.getString("lockName")
        if (__lockName == null) {
          throw IllegalArgumentException("Argument \"lockName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lockName\" is missing and does not have an android:defaultValue")
      }
      return LockCalibrationDirectionL700FragmentArgs(__isPairingProcess, __lockName, __lockId)
    }

    @JvmStatic
    @Suppress("CAST_NEVER_SUCCEEDS")
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        LockCalibrationDirectionL700FragmentArgs {
      val __lockId : String?
      if (savedStateHandle.contains("lockId")) {
        __lockId = savedStateHandle["lockId"]
        if (__lockId == null) {
          throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value")
        }
      } else {
        __lockId = ""
      }
      val __isPairingProcess : Boolean?
      if (savedStateHandle.contains("isPairingProcess")) {
        // A SavedStateHandle holds a boxed Boolean that can be null, so the variable is nullable
        // and null is rejected explicitly.
        __isPairingProcess = savedStateHandle["isPairingProcess"]
        if (__isPairingProcess == null) {
          throw IllegalArgumentException("Argument \"isPairingProcess\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isPairingProcess\" is missing and does not have an android:defaultValue")
      }
      val __lockName : String?
      if (savedStateHandle.contains("lockName")) {
        __lockName = savedStateHandle["lockName"]
        if (__lockName == null) {
          throw IllegalArgumentException("Argument \"lockName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lockName\" is missing and does not have an android:defaultValue")
      }
      return LockCalibrationDirectionL700FragmentArgs(__isPairingProcess, __lockName, __lockId)
    }
  }
}
