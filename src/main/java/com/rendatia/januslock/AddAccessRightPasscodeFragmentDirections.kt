/*
 * Builds the navigation action leading to the access-right done destination, packing username,
 * token, mode, lockId and the fingerprint flag into a Bundle under keys matching the property
 * names. The companion function is the entry point and returns the data class typed as
 * NavDirections.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class AddAccessRightPasscodeFragmentDirections private constructor() {
    data class ActionAddAccessRightPasscodeFragmentToAccessRightDoneFragment(
        val username: String?,
        val token: String?,
        val mode: String?,
        val lockId: String,
        val isFingerprintMode: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_addAccessRightPasscodeFragment_to_accessRightDoneFragment

        /**
         * Built anew on each read; the nullable strings are stored as null entries rather than
         * left out, and isFingerprintMode defaults to false when not passed.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("username", this.username)
                result.putString("token", this.token)
                result.putString("mode", this.mode)
                result.putString("lockId", this.lockId)
                result.putBoolean("isFingerprintMode", this.isFingerprintMode)
                return result
            }
    }

    companion object {
        fun actionAddAccessRightPasscodeFragmentToAccessRightDoneFragment(
            username: String?,
            token: String?,
            mode: String?,
            lockId: String,
            isFingerprintMode: Boolean = false
        ): NavDirections =
                ActionAddAccessRightPasscodeFragmentToAccessRightDoneFragment(username, token, mode,
                lockId, isFingerprintMode)
    }
}
