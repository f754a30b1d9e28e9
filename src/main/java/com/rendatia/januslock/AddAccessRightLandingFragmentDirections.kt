/*
 * Builds navigation requests that lead from the add-access-right landing screen to five
 * destinations. Each nested data class implements NavDirections by pairing a fixed action id from
 * the generated R class with a Bundle holding its constructor values. The companion functions only
 * construct these classes, so callers pass the result straight to navigation. The Bundle keys are
 * literal strings, so they must match the argument names each destination reads.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

/**
 * The private constructor stops instances of the outer class, which only groups the nested classes
 * and companion.
 */
public class AddAccessRightLandingFragmentDirections private constructor() {
  public data class ActionAddAccessRightLandingFragmentToAddAccessRightInviteFragment(
    public val lockId: String = ""
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_addAccessRightLandingFragment_to_addAccessRightInviteFragment

    override val arguments: Bundle
      get() {
        // A new Bundle is built on every read of arguments, so changing one returned Bundle does
        // not affect later reads.
        val result = Bundle()
        result.putString("lockId", this.lockId)
        return result
      }
  }

  /**
   * lockId must be supplied, while username, token and mode may be null and are stored as null
   * under their keys.
   */
  public data class ActionAddAccessRightLandingFragmentToAccessRightConfigFragment(
    public val lockId: String,
    public val username: String?,
    public val token: String?,
    public val mode: String?,
    public val fingerprintId: Int = 0
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_addAccessRightLandingFragment_to_accessRightConfigFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("lockId", this.lockId)
        result.putString("username", this.username)
        result.putString("token", this.token)
        result.putString("mode", this.mode)
        // fingerprintId is stored as an Int and is 0 when the caller omits it, so the receiver
        // must read it with an Int getter.
        result.putInt("fingerprintId", this.fingerprintId)
        return result
      }
  }

  public data class ActionAddAccessRightLandingFragmentToRegisterFingerprintFragment(
    public val lockId: String = "",
    public val isPairingKeypad: Boolean = false
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_addAccessRightLandingFragment_to_registerFingerprintFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("lockId", this.lockId)
        // The flag is stored as a Boolean and is false unless the caller sets it.
        result.putBoolean("isPairingKeypad", this.isPairingKeypad)
        return result
      }
  }

  public data class ActionAddAccessRightLandingFragmentToAddAccessRightOneDayPasscodeFragment(
    public val lockId: String = ""
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_addAccessRightLandingFragment_to_addAccessRightOneDayPasscodeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("lockId", this.lockId)
        return result
      }
  }

  /**
   * Unlike the other actions, this one carries no lockId, and date and totp have no defaults.
   */
  public data class ActionAddAccessRightLandingFragmentToAddAccessRightOneDayPasscodeDoneFragment(
    public val date: String,
    public val totp: String
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_addAccessRightLandingFragment_to_addAccessRightOneDayPasscodeDoneFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("date", this.date)
        result.putString("totp", this.totp)
        return result
      }
  }

  /**
   * Each function returns the NavDirections interface, so callers see only actionId and arguments
   * and not the data-class fields.
   */
  public companion object {
    public fun actionAddAccessRightLandingFragmentToAddAccessRightInviteFragment(
      lockId: String = ""
    ): NavDirections =
        ActionAddAccessRightLandingFragmentToAddAccessRightInviteFragment(lockId)

    public fun actionAddAccessRightLandingFragmentToAccessRightConfigFragment(
      lockId: String,
      username: String?,
      token: String?,
      mode: String?,
      fingerprintId: Int = 0
    ): NavDirections =
        ActionAddAccessRightLandingFragmentToAccessRightConfigFragment(lockId, username, token, mode,
            fingerprintId)

    /**
     * Omitted arguments take the same defaults as the data class constructor.
     */
    public fun actionAddAccessRightLandingFragmentToRegisterFingerprintFragment(
      lockId: String = "",
      isPairingKeypad: Boolean = false
    ): NavDirections =
        ActionAddAccessRightLandingFragmentToRegisterFingerprintFragment(lockId, isPairingKeypad)

    public fun actionAddAccessRightLandingFragmentToAddAccessRightOneDayPasscodeFragment(
      lockId: String = ""
    ): NavDirections =
        ActionAddAccessRightLandingFragmentToAddAccessRightOneDayPasscodeFragment(lockId)

    public fun actionAddAccessRightLandingFragmentToAddAccessRightOneDayPasscodeDoneFragment(
      date: String,
      totp: String
    ): NavDirections =
        ActionAddAccessRightLandingFragmentToAddAccessRightOneDayPasscodeDoneFragment(date, totp)
  }
}
