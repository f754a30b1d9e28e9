/*
 * Packages the arguments for the move from fingerprint registration to access-right configuration:
 * a lock id, an optional username, token and mode, and a fingerprint id, wrapped as NavDirections
 * whose action id and Bundle a NavController consumes.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class RegisterFingerprintFragmentDirections private constructor() {
  data class ActionRegisterFingerprintFragmentToAccessRightConfigFragment(
    val lockId: String,
    val username: String?,
    val token: String?,
    val mode: String?,
    val fingerprintId: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.action_registerFingerprintFragment_to_accessRightConfigFragment

    /**
     * Built fresh on every read; null strings are stored under their keys as null values, and
     * fingerprintId falls back to 0 when the caller leaves it out.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("lockId", this.lockId)
        result.putString("username", this.username)
        result.putString("token", this.token)
        result.putString("mode", this.mode)
        result.putInt("fingerprintId", this.fingerprintId)
        return result
      }
  }

  companion object {
    fun actionRegisterFingerprintFragmentToAccessRightConfigFragment(
      lockId: String,
      username: String?,
      token: String?,
      mode: String?,
      fingerprintId: Int = 0
    ): NavDirections = ActionRegisterFingerprintFragmentToAccessRightConfigFragment(
        lockId = lockId,
        username = username,
        token = token,
        mode = mode,
        fingerprintId = fingerprintId
    )
  }
}
