/*
 * Provides the navigation action from the registration-done screen to the login screen; it carries
 * no arguments.
 */
package com.rendatia.januslock

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class RegisterDoneFragmentDirections private constructor() {
  companion object {
    fun actionRegisterDoneFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerDoneFragment_to_loginFragment)
  }
}
