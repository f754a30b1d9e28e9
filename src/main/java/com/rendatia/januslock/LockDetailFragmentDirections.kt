/*
 * Builds the navigation requests that leave the lock detail screen for four destinations. Each
 * nested data class keeps its constructor values and, when asked, copies them into a new Bundle
 * under fixed string keys, along with a resource action id. The companion functions are the entry
 * points, and each returns an instance typed only as NavDirections. The keys must match what each
 * destination reads back; for example, LockSettingFragmentArgs reads "lockId".
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

@Suppress("UnnecessaryVariable")
public class LockDetailFragmentDirections private constructor() {
    public data class ActionLockDetailFragmentToAddAccessRightLandingFragment(
        val lockId: String = ""
    ) : NavDirections {
        /**
         * The getter builds a new Bundle on every access, so changes made to a returned Bundle are
         * not seen by later reads.
         */
        public override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("lockId", this.lockId)
            return result
        }

        public override val actionId: Int =
                R.id.action_lockDetailFragment_to_addAccessRightLandingFragment
    }

    /**
     * The default empty lockId means a caller that omits it still sends the key, with "" as its
     * value.
     */
    public data class ActionLockDetailFragmentToLockSettingFragment(val lockId: String = "") :
            NavDirections {
        public override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("lockId", this.lockId)
            return result
        }

        public override val actionId: Int =
                R.id.action_lockDetailFragment_to_lockSettingFragment
    }

    /**
     * Only lockId is required. The three nullable strings are still written with putString when
     * they are null, so their keys are present with null values.
     */
    public data class ActionLockDetailFragmentToAccessRightConfigFragment(
        val lockId: String,
        val username: String?,
        val token: String?,
        val mode: String?,
        val fingerprintId: Int = 0
    ) : NavDirections {
        public override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("lockId", this.lockId)
            result.putString("username", this.username)
            result.putString("token", this.token)
            result.putString("mode", this.mode)
            // fingerprintId is stored as an Int, so the receiving side must read it with getInt;
            // it defaults to 0.
            result.putInt("fingerprintId", this.fingerprintId)
            return result
        }

        public override val actionId: Int =
                R.id.action_lockDetailFragment_to_accessRightConfigFragment
    }

    /**
     * This class follows the same single-lockId pattern as the lock setting action, but uses its
     * own action id.
     */
    public data class ActionLockDetailFragmentToUnlockHistoryFragment(val lockId: String = "") :
            NavDirections {
        public override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("lockId", this.lockId)
            return result
        }

        public override val actionId: Int =
                R.id.action_lockDetailFragment_to_unlockHistoryFragment
    }

    /**
     * Because these are data classes, two calls with equal arguments produce objects that compare
     * equal.
     */
    public companion object {
        public fun actionLockDetailFragmentToAddAccessRightLandingFragment(lockId: String = ""):
                NavDirections =
                ActionLockDetailFragmentToAddAccessRightLandingFragment(lockId)

        public fun actionLockDetailFragmentToLockSettingFragment(lockId: String = ""): NavDirections
                = ActionLockDetailFragmentToLockSettingFragment(lockId)

        /**
         * The arguments are forwarded by position. Three of them are String?, so swapping their
         * order would still compile but would send the values under the wrong keys.
         */
        public fun actionLockDetailFragmentToAccessRightConfigFragment(
            lockId: String,
            username: String?,
            token: String?,
            mode: String?,
            fingerprintId: Int = 0
        ): NavDirections = ActionLockDetailFragmentToAccessRightConfigFragment(
                lockId, username,
                token, mode, fingerprintId
        )

        public fun actionLockDetailFragmentToUnlockHistoryFragment(lockId: String = ""):
                NavDirections =
                ActionLockDetailFragmentToUnlockHistoryFragment(lockId)
    }
}
