/*
 * Supplies, through a companion factory, argument-free NavDirections for the move from the landing
 * screen to email login.
 */
package com.rendatia.januslock

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class LoginLandingFragmentDirections private constructor() {
    companion object {
        fun actionLoginLandingFragmentToLoginFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_loginLandingFragment_to_loginFragment)
        }
    }
}
