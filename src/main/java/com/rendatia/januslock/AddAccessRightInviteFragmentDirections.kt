/*
 * Builds the navigation action from the invite screen to the access-right config screen, carrying
 * lockId, username, token, mode and fingerprintId. The private constructor leaves the companion
 * factory as the entry point. The factory wraps its arguments in a data class, whose arguments
 * getter builds a fresh Bundle on every read.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class AddAccessRightInviteFragmentDirections private constructor() {
  data class ActionAddAccessRightInviteFragmentToAccessRightConfigFragment(
    val lockId: String,
    val username: String?,
    val token: String?,
    val mode: String?,
    val fingerprintId: Int = 0
  ) : NavDirections {
    /**
     * The navigation controller resolves this action id to the destination.
     */
    public override val actionId: Int =
        R.id.action_addAccessRightInviteFragment_to_accessRightConfigFragment

    public override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putString("lockId", this.lockId)
        // Null strings are still written under their keys, so the receiving side finds each key
        // present with a null value.
        result.putString("username", this.username)
        result.putString("token", this.token)
        result.putString("mode", this.mode)
        // fingerprintId is 0 unless the caller supplies it, and the invite fragment never does.
        result.putInt("fingerprintId", this.fingerprintId)
        return result
      }
  }

  public companion object {
    public fun actionAddAccessRightInviteFragmentToAccessRightConfigFragment(
      lockId: String,
      username: String?,
      token: String?,
      mode: String?,
      fingerprintId: Int = 0
    ): NavDirections = ActionAddAccessRightInviteFragmentToAccessRightConfigFragment(lockId,
        username, token, mode, fingerprintId)
  }
}
