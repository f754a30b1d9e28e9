/*
 * Builds navigation directions for the two actions leaving the first-time setup screen. Each
 * factory wraps one action id in an ActionOnlyNavDirections, which carries no arguments.
 */
package com.rendatia.januslock

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The private constructor leaves the companion factories as the only entry point.
 */
class FirstTimeLoginFragmentDirections private constructor() {
  companion object {
    fun actionFirstTimeLoginFragmentToMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_firstTimeLoginFragment_to_mainFragment)

    fun actionFirstTimeLoginFragmentToCreateAppPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_firstTimeLoginFragment_to_createAppPasswordFragment)
  }
}
