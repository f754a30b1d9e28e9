/*
 * Gives the password screen a typed way to request its one navigation action, to the done screen,
 * with no arguments.
 */
package com.rendatia.januslock

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class RegisterPasswordFragmentDirections private constructor() {
  companion object {
    fun actionRegisterPasswordFragmentToRegisterDoneFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_registerPasswordFragment_to_registerDoneFragment)
  }
}
