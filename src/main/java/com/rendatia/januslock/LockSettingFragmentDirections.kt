/*
 * Builds navigation directions from the lock settings screen to two calibration destinations, each
 * pairing a fixed action id with a Bundle of its arguments. The outer class has a private
 * constructor, so callers use the companion factory methods. Each read of arguments builds a new
 * Bundle from the current property values.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class LockSettingFragmentDirections private constructor() {
  public data class ActionLockSettingFragmentToLockCalibrationDirectionL700(
    public val isPairingProcess: Boolean,
    public val lockName: String,
    public val lockId: String = ""
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_lockSettingFragment_to_lockCalibrationDirectionL700

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // lockId defaults to an empty string, so the Bundle holds this key even when the caller
        // leaves it out.
        result.putString("lockId", this.lockId)
        result.putBoolean("isPairingProcess", this.isPairingProcess)
        result.putString("lockName", this.lockName)
        return result
      }
  }

  public data class ActionLockSettingFragmentToLockCalibrationFragment(
    public val lockId: String = ""
  ) : NavDirections {
    public override val actionId: Int = R.id.action_lockSettingFragment_to_LockCalibrationFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("lockId", this.lockId)
        return result
      }
  }

  public companion object {
    public fun actionLockSettingFragmentToLockCalibrationDirectionL700(
      isPairingProcess: Boolean,
      lockName: String,
      lockId: String = ""
    ): NavDirections = ActionLockSettingFragmentToLockCalibrationDirectionL700(isPairingProcess,
        lockName, lockId)

    /**
     * The return type is the NavDirections interface, so the caller gets only actionId and
     * arguments and not the data class.
     */
    public fun actionLockSettingFragmentToLockCalibrationFragment(lockId: String = ""): NavDirections
        = ActionLockSettingFragmentToLockCalibrationFragment(lockId)
  }
}
