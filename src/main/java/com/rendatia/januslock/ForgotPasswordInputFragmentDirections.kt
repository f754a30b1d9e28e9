/*
 * Supplies the argument-free navigation action from the forgot-password input screen to the done
 * screen, through a companion factory only.
 */
package com.rendatia.januslock

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class ForgotPasswordInputFragmentDirections private constructor() {
    companion object {
        fun actionForgotPasswordInputFragmentToForgotPasswordDoneFragment():
                NavDirections = ActionOnlyNavDirections(R.id.action_forgotPasswordInputFragment_to_forgotPasswordDoneFragment)
    }
}
