/*
 * Gives the landing-to-info move with no arguments; the landing fragment's email field uses the
 * same action id directly.
 */
package com.rendatia.januslock

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class RegisterLandingFragmentDirections private constructor() {
  companion object {
    fun actionRegisterLandingFragmentToRegisterInfoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerLandingFragment_to_registerInfoFragment)
  }
}
