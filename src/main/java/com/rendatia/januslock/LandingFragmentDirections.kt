/*
 * Offers the two argument-free actions from the landing screen: one to the register landing screen
 * and one to the login landing screen.
 */
package com.rendatia.januslock

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class LandingFragmentDirections private constructor() {
    companion object {
        fun actionLandingFragmentToRegisterLandingFragment():
                NavDirections = ActionOnlyNavDirections(R.id.action_landingFragment_to_registerLandingFragment)

        fun actionLandingFragmentToLoginLandingFragment():
                NavDirections = ActionOnlyNavDirections(R.id.action_landingFragment_to_loginLandingFragment)
    }
}
