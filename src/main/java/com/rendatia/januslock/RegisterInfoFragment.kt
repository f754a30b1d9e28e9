/*
 * Collects email, first name and last name for sign-up, checks them when Next is pressed, and on
 * success navigates to the password step carrying all three values. The text fields are bound in
 * onCreateView, so validation can only run once the view exists, which tying it to the button
 * click ensures.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.rendatia.januslock.utilities.Utils

class RegisterInfoFragment : Fragment() {
  private lateinit var etEmail: EditText

  private lateinit var etFirstname: EditText

  private lateinit var etLastname: EditText

  private fun validateInput() {
    val email = etEmail.text.trim().toString()
    if (!Utils.isEmailValid(email)) {
      Utils.showAlertDialog(requireContext(), "",
          getString(R.string.dialog_please_enter_a_valid_email_address))
      return
    }

    val firstname = etFirstname.text.trim().toString()
    if (firstname.isBlank()) {
      Utils.showAlertDialog(requireContext(), "",
          getString(R.string.dialog_please_enter_your_first_name))
      return
    }
    val lastname = etLastname.text.trim().toString()
    val action = RegisterInfoFragmentDirections.
        actionRegisterInfoFragmentToRegisterPasswordFragment(email, firstname, lastname)
    findNavController().navigate(action)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    val view = inflater.inflate(R.layout.fragment_register_info,
        container, false)

    val btnNext: Button = view.findViewById(R.id.btnNext)
    btnNext.setOnClickListener(::onNextClick)
    etEmail = view.findViewById(R.id.etEmail)
    etFirstname = view.findViewById(R.id.etFirstname)
    etLastname = view.findViewById(R.id.etLastname)
    return view
  }

  private fun onNextClick(view: View) {
    validateInput()
  }
}
