/*
 * Builds the navigation action from the forgot-password landing screen to the input screen. That
 * action carries the entered email, which the input screen's args class reads back under the same
 * "email" key.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class ForgotPasswordLandingFragmentDirections private constructor() {
    /**
     * The action id is fixed, and the email is its only payload.
     */
    data class ActionForgotPasswordLandingFragmentToForgotPasswordInputFragment(
            val email: String
    ) : NavDirections {
        override val actionId: Int =
                R.id.action_forgotPasswordLandingFragment_to_forgotPasswordInputFragment

        override val arguments: Bundle
            get() {
                // A new Bundle is built on each read, so changes a caller makes to it never reach
                // this object.
                val result = Bundle()
                result.putString("email", this.email)
                return result
            }
    }

    companion object {
        fun actionForgotPasswordLandingFragmentToForgotPasswordInputFragment(
                email: String
        ): NavDirections = ActionForgotPasswordLandingFragmentToForgotPasswordInputFragment(email)
    }
}
