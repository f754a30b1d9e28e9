/*
 * Holds the single lockId argument and converts it to and from a Bundle or a SavedStateHandle
 * under the key "lockId". When the key is missing, reading falls back to "", the same default as
 * the constructor. When the key is present but holds null, reading throws
 * IllegalArgumentException. Writing with toBundle and reading back with fromBundle gives an equal
 * instance, because this is a data class with one field.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AddAccessRightInviteFragmentArgs(
  public val lockId: String = ""
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("lockId", this.lockId)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("lockId", this.lockId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): AddAccessRightInviteFragmentArgs {
      // Sets the class loader so that bundle contents are unparcelled with this app's loader.
      bundle.setClassLoader(AddAccessRightInviteFragmentArgs::class.java.classLoader)
      val __lockId : String?
      if (bundle.containsKey("lockId")) {
        __lockId = bundle.getString("lockId")
        if (__lockId == null) {
          throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
        }
      } else {
        // A bundle without the key gives "", matching the constructor default.
        __lockId = ""
      }
      return AddAccessRightInviteFragmentArgs(__lockId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        AddAccessRightInviteFragmentArgs {
      val __lockId : String?
      if (savedStateHandle.contains("lockId")) {
        __lockId = savedStateHandle["lockId"]
        if (__lockId == null) {
          throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value")
        }
      } else {
        __lockId = ""
      }
      return AddAccessRightInviteFragmentArgs(__lockId)
    }
  }
}
