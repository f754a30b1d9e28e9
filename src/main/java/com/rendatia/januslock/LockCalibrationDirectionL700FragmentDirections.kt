/*
 * Defines the navigation action from the L700 direction calibration screen to the pair-done
 * screen. The companion factory wraps lockname, imageFilename and batteryLevel in a NavDirections,
 * and its actionId selects the destination. Its arguments property packs the three values into a
 * Bundle.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

/**
 * The private constructor leaves the companion factory as the only entry point.
 */
class LockCalibrationDirectionL700FragmentDirections private constructor() {
  data class ActionLockCalibrationDirectionL700ToPairNewLockDoneFragment(
    public val lockname: String?,
    public val imageFilename: String?,
    public val batteryLevel: Int
  ) : NavDirections {
    public override val actionId: Int = R.id.action_lockCalibrationDirectionL700_to_pairNewLockDoneFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        // A new Bundle is built on every read of arguments. A null lockname or imageFilename is
        // stored as null, not left out.
        val result = Bundle()
        result.putString("lockname", this.lockname)
        result.putString("imageFilename", this.imageFilename)
        result.putInt("batteryLevel", this.batteryLevel)
        return result
      }
  }

  public companion object {
    public fun actionLockCalibrationDirectionL700ToPairNewLockDoneFragment(
      lockname: String?,
      imageFilename: String?,
      batteryLevel: Int
    ): NavDirections = ActionLockCalibrationDirectionL700ToPairNewLockDoneFragment(lockname,
        imageFilename, batteryLevel)
  }
}
