/*
 * Defines two navigation actions out of the calibration screen, and each action pairs a fixed
 * action id with the arguments it passes on. Callers get the actions through companion factory
 * functions that return the NavDirections type. The private constructor keeps the outer class
 * itself from being instantiated. The details action passes only lockId, while the direction
 * action needs four values.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class LockCalibrationFragmentDirections private constructor() {
    data class ActionLockCalibrationFragmentToLockCalibrationDetailsFragment(
        val lockId: String = ""
    ) : NavDirections {
        override val actionId: Int =
                R.id.action_LockCalibrationFragment_to_lockCalibrationDetailsFragment

        /**
         * The getter builds a new Bundle on every access, so a caller that changes the returned
         * Bundle does not change the action.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("lockId", this.lockId)
                return result
            }
    }

    /**
     * As a data class, two actions with the same four values are equal; the action id takes no
     * part in that comparison.
     */
    data class ActionLockCalibrationFragmentToLockCalibrationDirectionFragment(
        val lockId: String,
        val lockname: String,
        val imageFilename: String,
        val batteryLevel: Int
    ) : NavDirections {
        override val actionId: Int =
                R.id.action_LockCalibrationFragment_to_lockCalibrationDirectionFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("lockId", this.lockId)
                result.putString("lockname", this.lockname)
                result.putString("imageFilename", this.imageFilename)
                // batteryLevel is written with putInt, so the destination must read it back as an
                // Int under this exact key.
                result.putInt("batteryLevel", this.batteryLevel)
                return result
            }
    }

    companion object {
        /**
         * Calling this with no argument sends lockId "", which matches the readers' fallback for a
         * missing key.
         */
        public fun actionLockCalibrationFragmentToLockCalibrationDetailsFragment(lockId: String =
                ""): NavDirections = ActionLockCalibrationFragmentToLockCalibrationDetailsFragment(lockId)

        public fun actionLockCalibrationFragmentToLockCalibrationDirectionFragment(
            lockId: String,
            lockname: String,
            imageFilename: String,
            batteryLevel: Int
        ): NavDirections = ActionLockCalibrationFragmentToLockCalibrationDirectionFragment(lockId,
                lockname, imageFilename, batteryLevel)
    }
}
