/*
 * Holds the single lockId navigation argument and converts it to and from a Bundle and a
 * SavedStateHandle, both keyed "lockId". Reading from either source follows the same rule: a
 * missing key falls back to the empty-string default, while a key present with a null value is
 * rejected.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * lockId defaults to "" when no argument is supplied.
 */
data class AddAccessRightLandingFragmentArgs(
  val lockId: String = ""
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("lockId", this.lockId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("lockId", this.lockId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AddAccessRightLandingFragmentArgs {
      // The bundle's class loader is set to this class's loader before any value is read.
      bundle.setClassLoader(AddAccessRightLandingFragmentArgs::class.java.classLoader)
      val __lockId : String
      // A present key with a null value throws, so only an absent key yields "".
      if (bundle.containsKey("lockId")) {
        __lockId = bundle.getString("lockId") ?: throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
      } else {
        __lockId = ""
      }
      return AddAccessRightLandingFragmentArgs(__lockId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AddAccessRightLandingFragmentArgs {
      val __lockId : String?
      if (savedStateHandle.contains("lockId")) {
        // The value is read as a nullable String so that a stored null can be detected and
        // rejected.
        __lockId = savedStateHandle["lockId"]
        if (__lockId == null) {
          throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value")
        }
      } else {
        __lockId = ""
      }
      return AddAccessRightLandingFragmentArgs(__lockId)
    }
  }
}
