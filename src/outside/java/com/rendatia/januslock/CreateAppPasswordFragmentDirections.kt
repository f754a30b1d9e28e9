/*
 * Supplies the single navigation action onward to the password confirmation fragment; it takes no
 * arguments, so ActionOnlyNavDirections carries just the action id.
 */
package com.rendatia.januslock

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class CreateAppPasswordFragmentDirections private constructor() {
    companion object {
        fun actionCreateAppPasswordFragmentToCreateAppPasswordConfirmFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_createAppPasswordFragment_to_createAppPasswordConfirmFragment)
    }
}
