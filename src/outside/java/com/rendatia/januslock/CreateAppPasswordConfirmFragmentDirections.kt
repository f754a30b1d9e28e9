/*
 * Supplies one navigation action without arguments, toward the main fragment, wrapped as
 * ActionOnlyNavDirections so only the action id is carried.
 */
package com.rendatia.januslock

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class CreateAppPasswordConfirmFragmentDirections private constructor() {
    companion object {
        fun actionCreateAppPasswordConfirmFragmentToMainFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_createAppPasswordConfirmFragment_to_mainFragment)
    }
}
