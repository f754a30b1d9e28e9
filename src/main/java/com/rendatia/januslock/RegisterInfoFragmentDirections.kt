/*
 * Describes the move from the info step to the password step, carrying the email, first name and
 * last name as non-null strings in a Bundle.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class RegisterInfoFragmentDirections private constructor() {
  data class ActionRegisterInfoFragmentToRegisterPasswordFragment(
    val email: String,
    val firstname: String,
    val lastname: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_registerInfoFragment_to_registerPasswordFragment

    /**
     * A new Bundle is made on each read, keyed by the literal names "email", "firstname" and
     * "lastname".
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("email", this.email)
        result.putString("firstname", this.firstname)
        result.putString("lastname", this.lastname)
        return result
      }
  }

  companion object {
    fun actionRegisterInfoFragmentToRegisterPasswordFragment(
      email: String,
      firstname: String,
      lastname: String
    ): NavDirections = ActionRegisterInfoFragmentToRegisterPasswordFragment(
        email = email,
        firstname = firstname,
        lastname = lastname
    )
  }
}
