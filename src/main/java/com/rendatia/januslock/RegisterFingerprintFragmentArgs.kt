/*
 * Holds the lockId and isPairingKeypad navigation arguments and converts them to and from a Bundle
 * or SavedStateHandle under the same key names. In both directions an absent key falls back to ""
 * or false. A key that is present but holds null is rejected with IllegalArgumentException.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class RegisterFingerprintFragmentArgs(
  val lockId: String = "",
  val isPairingKeypad: Boolean = false,
) : NavArgs {
  /**
   * These key strings must match the ones read in fromBundle, or a round trip loses the values.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("lockId", this.lockId)
    result.putBoolean("isPairingKeypad", this.isPairingKeypad)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("lockId", this.lockId)
    result.set("isPairingKeypad", this.isPairingKeypad)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RegisterFingerprintFragmentArgs {
      // The class loader is set before any value is read from the bundle.
      bundle.setClassLoader(RegisterFingerprintFragmentArgs::class.java.getClassLoader())
      val __lockId : String
      if (bundle.containsKey("lockId")) {
        // A bundle with no "lockId" gives "", but a "lockId" key mapped to null throws instead.
        __lockId = bundle.getString("lockId") ?: throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
      } else {
        __lockId = ""
      }
      val __isPairingKeypad : Boolean
      if (bundle.containsKey("isPairingKeypad")) {
        // getBoolean returns false when the stored value is not a boolean, so this path cannot
        // throw.
        __isPairingKeypad = bundle.getBoolean("isPairingKeypad")
      } else {
        __isPairingKeypad = false
      }
      return RegisterFingerprintFragmentArgs(__lockId, __isPairingKeypad)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RegisterFingerprintFragmentArgs {
      val __lockId : String?
      if (savedStateHandle.contains("lockId")) {
        // The handle lookup can return null even though contains() was true, which is why the
        // explicit check follows.
        __lockId = savedStateHandle["lockId"]
        if (__lockId == null) {
          throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value")
        }
      } else {
        __lockId = ""
      }
      val __isPairingKeypad : Boolean?
      if (savedStateHandle.contains("isPairingKeypad")) {
        __isPairingKeypad = savedStateHandle["isPairingKeypad"]
        if (__isPairingKeypad == null) {
          // Unlike the Bundle path, a present null boolean is rejected here rather than read as
          // false.
          throw IllegalArgumentException("Argument \"isPairingKeypad\" of type boolean does not support null values")
        }
      } else {
        __isPairingKeypad = false
      }
      // Both locals are smart-cast to non-null types here, because every null case has already
      // thrown or been replaced by a default.
      return RegisterFingerprintFragmentArgs(__lockId, __isPairingKeypad)
    }
  }
}
