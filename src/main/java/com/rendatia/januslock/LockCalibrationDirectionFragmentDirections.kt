/*
 * Builds the navigation action from the calibration direction screen to the pair-new-lock-done
 * screen. The action carries the lock name, image file name and battery level, packing them into a
 * new Bundle each time its arguments are read. The private constructor leaves the companion
 * factory as the way to obtain the action. The lock id is not forwarded.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class LockCalibrationDirectionFragmentDirections private constructor() {
    data class ActionLockCalibrationDirectionFragmentToPairNewLockDoneFragment(
        val lockname: String?,
        val imageFilename: String?,
        val batteryLevel: Int
    ) : NavDirections {
        /**
         * Resource id of the action that navigation looks up when these directions are followed.
         */
        override val actionId: Int = R.id.action_lockCalibrationDirectionFragment_to_pairNewLockDoneFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The strings are nullable and put as they are, so a null name is stored as a null
                // value under its key rather than left out.
                result.putString("lockname", this.lockname)
                result.putString("imageFilename", this.imageFilename)
                result.putInt("batteryLevel", this.batteryLevel)
                return result
            }
    }

    companion object {
        /**
         * Returns the action typed as NavDirections.
         */
        fun actionLockCalibrationDirectionFragmentToPairNewLockDoneFragment(
            lockname: String?,
            imageFilename: String?,
            batteryLevel: Int
        ): NavDirections =
                ActionLockCalibrationDirectionFragmentToPairNewLockDoneFragment(lockname,
                imageFilename, batteryLevel)
    }
}
