/*
 * Holds the arguments of the access-right done screen and converts them to and from a Bundle or a
 * SavedStateHandle. toBundle and toSavedStateHandle write all five keys, and fromBundle and
 * fromSavedStateHandle read them back with the same checks. username, token and mode must be
 * present as keys but may hold null. lockId must be present and non-null. isFingerprintMode falls
 * back to false when its key is absent. A read fails with IllegalArgumentException rather than
 * producing a partial object.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class AccessRightDoneFragmentArgs(
  public val username: String?,
  public val token: String?,
  public val mode: String?,
  public val lockId: String,
  public val isFingerprintMode: Boolean = false
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("username", this.username)
    result.putString("token", this.token)
    result.putString("mode", this.mode)
    result.putString("lockId", this.lockId)
    result.putBoolean("isFingerprintMode", this.isFingerprintMode)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("username", this.username)
    result.set("token", this.token)
    result.set("mode", this.mode)
    result.set("lockId", this.lockId)
    result.set("isFingerprintMode", this.isFingerprintMode)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): AccessRightDoneFragmentArgs {
      // The class loader is set before any value is read, so unparcelling uses this class's loader
      // rather than the default one.
      bundle.setClassLoader(AccessRightDoneFragmentArgs::class.java.classLoader)
      val __username : String?
      if (bundle.containsKey("username")) {
        // A key present with a null value is accepted, and only a missing key throws; for example,
        // a Bundle holding "username" mapped to null yields username = null.
        __username = bundle.getString("username")
      } else {
        throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
      }
      val __token : String?
      if (bundle.containsKey("token")) {
        __token = bundle.getString("token")
      } else {
        throw IllegalArgumentException("Required argument \"token\" is missing and does not have an android:defaultValue")
      }
      val __mode : String?
      if (bundle.containsKey("mode")) {
        __mode = bundle.getString("mode")
      } else {
        throw IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue")
      }
      // Declared nullable so the explicit null check can reject a stored null, after which the
      // smart cast lets it pass as the non-null constructor parameter.
      val __lockId : String?
      if (bundle.containsKey("lockId")) {
        __lockId = bundle.getString("lockId")
        if (__lockId == null) {
          throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lockId\" is missing and does not have an android:defaultValue")
      }
      val __isFingerprintMode : Boolean
      if (bundle.containsKey("isFingerprintMode")) {
        // getBoolean yields false if the stored value is not a Boolean, so a wrong type reads the
        // same as false.
        __isFingerprintMode = bundle.getBoolean("isFingerprintMode")
      } else {
        __isFingerprintMode = false
      }
      return AccessRightDoneFragmentArgs(__username, __token, __mode, __lockId, __isFingerprintMode)
    }

    /**
     * Mirrors fromBundle key for key. Each value's type comes from the local variable it is
     * assigned to, and no class loader step is needed.
     */
    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AccessRightDoneFragmentArgs {
      val __username : String?
      if (savedStateHandle.contains("username")) {
        __username = savedStateHandle["username"]
      } else {
        throw IllegalArgumentException("Required argument \"username\" is missing and does not have an android:defaultValue")
      }
      val __token : String?
      if (savedStateHandle.contains("token")) {
        __token = savedStateHandle["token"]
      } else {
        throw IllegalArgumentException("Required argument \"token\" is missing and does not have an android:defaultValue")
      }
      val __mode : String?
      if (savedStateHandle.contains("mode")) {
        __mode = savedStateHandle["mode"]
      } else {
        throw IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue")
      }
      val __lockId : String?
      if (savedStateHandle.contains("lockId")) {
        __lockId = savedStateHandle["lockId"]
        if (__lockId == null) {
          throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lockId\" is missing and does not have an android:defaultValue")
      }
      // Nullable here because the handle lookup can return null. A stored null is rejected, while
      // an absent key gives false; for example, a handle with only username, token, mode and
      // lockId "A" yields isFingerprintMode = false.
      val __isFingerprintMode : Boolean?
      if (savedStateHandle.contains("isFingerprintMode")) {
        __isFingerprintMode = savedStateHandle["isFingerprintMode"]
        if (__isFingerprintMode == null) {
          throw IllegalArgumentException("Argument \"isFingerprintMode\" of type boolean does not support null values")
        }
      } else {
        __isFingerprintMode = false
      }
      return AccessRightDoneFragmentArgs(__username, __token, __mode, __lockId, __isFingerprintMode)
    }
  }
}
