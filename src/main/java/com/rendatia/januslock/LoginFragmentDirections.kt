/*
 * Supplies argument-free navigation directions for the two actions leaving the login screen. Each
 * factory wraps only the action id in ActionOnlyNavDirections.
 */
package com.rendatia.januslock

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class LoginFragmentDirections private constructor() {
  companion object {
    public fun actionLoginFragmentToFirstTimeLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_firstTimeLoginFragment)

    public fun actionLoginFragmentToForgotPasswordLandingFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_forgotPasswordLandingFragment)
  }
}
