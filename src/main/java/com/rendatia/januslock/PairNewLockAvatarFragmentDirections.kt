/*
 * Builds the three navigation actions that lead away from the lock avatar screen: to direction
 * calibration, to the L700 calibration, or to the pairing-done screen. Each companion factory
 * wraps its parameters in a data class that implements NavDirections. Each class carries the
 * action's id and packs its fields into a Bundle under fixed string keys. The receiving
 * destination reads these keys back, so the key spellings must match its argument names, including
 * the case difference between "lockname" and "lockName".
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class PairNewLockAvatarFragmentDirections private constructor() {
  companion object {
    fun actionPairNewLockAvatarFragmentToLockCalibrationDirectionFragment(
      lockId: String,
      lockname: String,
      imageFilename: String,
      batteryLevel: Int,
    ): NavDirections = ActionPairNewLockAvatarFragmentToLockCalibrationDirectionFragment(lockId,
        lockname, imageFilename, batteryLevel)

    /**
     * lockId defaults to an empty string, so callers that leave it out still send a "lockId"
     * entry, holding "".
     */
    fun actionPairNewLockAvatarFragmentToLockCalibrationDirectionL700(isPairingProcess: Boolean,
        lockName: String, lockId: String = ""): NavDirections =
        ActionPairNewLockAvatarFragmentToLockCalibrationDirectionL700(isPairingProcess, lockName,
        lockId)

    /**
     * Both strings may be null; batteryLevel is required.
     */
    fun actionPairNewLockAvatarFragmentToPairNewLockDoneFragment(lockname: String?,
        imageFilename: String?, batteryLevel: Int): NavDirections =
        ActionPairNewLockAvatarFragmentToPairNewLockDoneFragment(lockname, imageFilename,
        batteryLevel)
  }

  data class ActionPairNewLockAvatarFragmentToLockCalibrationDirectionFragment(
    val lockId: String,
    val lockname: String,
    val imageFilename: String,
    val batteryLevel: Int,
  ) : NavDirections {
    override val actionId: Int = R.id.action_pairNewLockAvatarFragment_to_lockCalibrationDirectionFragment

    override val arguments: Bundle
      get() {
        // A new Bundle is built on every read of arguments, so changing a returned Bundle does not
        // change this action's fields.
        val result = Bundle()
        result.putString("lockId", this.lockId)
        result.putString("lockname", this.lockname)
        result.putString("imageFilename", this.imageFilename)
        result.putInt("batteryLevel", this.batteryLevel)
        return result
      }
  }

  data class ActionPairNewLockAvatarFragmentToLockCalibrationDirectionL700(
    val isPairingProcess: Boolean,
    val lockName: String,
    val lockId: String = "",
  ) : NavDirections {
    override val actionId: Int = R.id.action_pairNewLockAvatarFragment_to_lockCalibrationDirectionL700

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // lockId is always written, even when it still holds the empty default.
        result.putString("lockId", this.lockId)
        result.putBoolean("isPairingProcess", this.isPairingProcess)
        result.putString("lockName", this.lockName)
        return result
      }
  }

  data class ActionPairNewLockAvatarFragmentToPairNewLockDoneFragment(
    val lockname: String?,
    val imageFilename: String?,
    val batteryLevel: Int,
  ) : NavDirections {
    override val actionId: Int = R.id.action_pairNewLockAvatarFragment_to_pairNewLockDoneFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // putString accepts null, so a null lockname or imageFilename is stored under its key
        // rather than left out.
        result.putString("lockname", this.lockname)
        result.putString("imageFilename", this.imageFilename)
        result.putInt("batteryLevel", this.batteryLevel)
        return result
      }
  }
}
