/*
 * Builds the navigation actions that leave the access-right configuration screen. Each one pairs
 * an action id with the arguments it carries. Callers get a NavDirections from the companion
 * factory functions, and the navigation controller then reads actionId and arguments from it.
 * Argument keys are string literals that must match the keys the destination reads back, as
 * AccessRightDoneFragmentArgs.fromBundle does for the done screen.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

/**
 * The private constructor means this class is never instantiated; it only groups the nested
 * direction classes and their companion factories.
 */
class AccessRightConfigFragmentDirections private constructor() {
  data class ActionAccessRightConfigFragmentToAccessRightDoneFragment(
    public val username: String?,
    public val token: String?,
    public val mode: String?,
    public val lockId: String,
    public val isFingerprintMode: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_accessRightConfigFragment_to_accessRightDoneFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        // A fresh Bundle is built on every read of arguments, so changing a returned Bundle has no
        // effect on later reads.
        val result = Bundle()
        // A null username is still written under its key, and the receiving fromBundle needs that
        // key to be present even though the value may be null.
        result.putString("username", this.username)
        result.putString("token", this.token)
        result.putString("mode", this.mode)
        result.putString("lockId", this.lockId)
        // The flag is always written, even when it is false, so the destination never has to fall
        // back to its default.
        result.putBoolean("isFingerprintMode", this.isFingerprintMode)
        return result
      }
  }

  data class ActionAccessRightConfigFragmentToAddAccessRightPasscodeFragment(
    public val request: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_accessRightConfigFragment_to_addAccessRightPasscodeFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putString("request", this.request)
        return result
      }
  }

  data class ActionAccessRightConfigFragmentToEditAccessNameFragment(
    public val request: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_accessRightConfigFragment_to_editAccessNameFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putString("request", this.request)
        return result
      }
  }

  /**
   * The factories return the NavDirections interface rather than the concrete data classes, so
   * callers depend only on actionId and arguments.
   */
  companion object {
    public fun actionAccessRightConfigFragmentToAccessRightDoneFragment(
      username: String?,
      token: String?,
      mode: String?,
      lockId: String,
      isFingerprintMode: Boolean = false
    ): NavDirections =
        ActionAccessRightConfigFragmentToAccessRightDoneFragment(username, token, mode, lockId,
            isFingerprintMode)

    public fun actionAccessRightConfigFragmentToAddAccessRightPasscodeFragment(request: String):
        NavDirections = ActionAccessRightConfigFragmentToAddAccessRightPasscodeFragment(request)

    public fun actionAccessRightConfigFragmentToEditAccessNameFragment(request: String):
        NavDirections = ActionAccessRightConfigFragmentToEditAccessNameFragment(request)
  }
}
