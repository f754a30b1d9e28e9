/*
 * Carries the access-right configuration screen's arguments and converts them to and from a Bundle
 * or a SavedStateHandle under the same five keys. The to- methods write every field, including
 * nulls, and the from- methods read those same keys back, so a renamed key must change in all four
 * places. lockId must be present and non-null. username, token and mode must be present but may
 * hold null. A missing fingerprintId becomes 0.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * lockId is the only non-null string; fingerprintId defaults to 0, the same fallback used when
 * reading.
 */
data class AccessRightConfigFragmentArgs(
  val lockId: String,
  val username: String?,
  val token: String?,
  val mode: String?,
  val fingerprintId: Int = 0
) : NavArgs {
  fun toBundle(): Bundle {
    // A null string is still stored under its key, so the key exists and fromBundle's presence
    // check passes for it.
    val result = Bundle()
    result.putString("lockId", this.lockId)
    result.putString("username", this.username)
    result.putString("token", this.token)
    result.putString("mode", this.mode)
    result.putInt("fingerprintId", this.fingerprintId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("lockId", this.lockId)
    result.set("username", this.username)
    result.set("token", this.token)
    result.set("mode", this.mode)
    result.set("fingerprintId", this.fingerprintId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AccessRightConfigFragmentArgs {
      // Sets the class loader on the bundle before any value is read from it.
      bundle.setClassLoader(AccessRightConfigFragmentArgs::class.java.classLoader)
      // lockId fails on either a missing key or a stored null, each with its own message.
      val __lockId : String?
      if (bundle.containsKey("lockId")) {
        __lockId = bundle.getString("lockId")
        if (__lockId == null) {
          throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lockId\" is missing and does not have an android:defaultValue")
      }
      // For the nullable strings only the key must exist; a stored null is accepted, so a bundle
      // written with username = null reads back unchanged.
      val __username : String?
      if (bundle.containsKey("username")) {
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
      // A bundle holding only the four string keys yields fingerprintId = 0.
      val __fingerprintId : Int
      if (bundle.containsKey("fingerprintId")) {
        __fingerprintId = bundle.getInt("fingerprintId")
      } else {
        __fingerprintId = 0
      }
      return AccessRightConfigFragmentArgs(__lockId, __username, __token, __mode, __fingerprintId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AccessRightConfigFragmentArgs {
      val __lockId : String?
      if (savedStateHandle.contains("lockId")) {
        __lockId = savedStateHandle["lockId"]
        if (__lockId == null) {
          throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lockId\" is missing and does not have an android:defaultValue")
      }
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
      // Read as Int? because the handle can hold null under this key; a null here is rejected,
      // whereas Bundle.getInt would return 0.
      val __fingerprintId : Int?
      if (savedStateHandle.contains("fingerprintId")) {
        __fingerprintId = savedStateHandle["fingerprintId"]
        if (__fingerprintId == null) {
          throw IllegalArgumentException("Argument \"fingerprintId\" of type integer does not support null values")
        }
      } else {
        __fingerprintId = 0
      }
      return AccessRightConfigFragmentArgs(__lockId, __username, __token, __mode, __fingerprintId)
    }
  }
}
