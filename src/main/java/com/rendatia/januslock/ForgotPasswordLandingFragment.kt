/*
 * Reads an email and, on Next, sends a password-reset request through the Auth service. On success
 * it navigates to the input screen and passes that email along. A blank entry shows an alert
 * instead of sending anything. While the request runs, the activity's progress dialog is shown,
 * and the finally block always hides it. A failed response hands its error body text to
 * MainActivity, and exceptions pick either a no-internet dialog or a generic error dialog. etEmail
 * is only assigned in onCreateView, so validation must not run before the view exists.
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
import com.rendatia.januslock.service.Auth
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ForgotPasswordLandingFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private lateinit var etEmail: EditText

    companion object {
        /**
         * Static entry used by the Next button's listener; it forwards to the instance's private
         * validateInput.
         */
        fun onNextClicked(frag: ForgotPasswordLandingFragment, v: View) {
            frag.validateInput()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_forgot_password_landing, container, false)

        view.findViewById<Button>(R.id.btnNext).setOnClickListener { onNextClicked(this, it) }

        etEmail = view.findViewById(R.id.etEmail)

        return view
    }

    private fun validateInput() {
        // The text is trimmed before the blank check, so input of only spaces counts as empty and
        // shows the alert.
        val email = etEmail.text.trim().toString()
        if (email.isNotBlank()) {

            (activity as MainActivity).showDialog()

            // Runs on the main dispatcher, so dialog and navigation calls can touch views
            // directly. GlobalScope does not end with the fragment, which is why later steps check
            // isAdded and use safe casts on activity.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    val response = Auth.getInstance(null).service.forgotPassword(email).await()
                    if (response.isSuccessful) {
                        val body = response.body()!!
                        val action =
                            ForgotPasswordLandingFragmentDirections.actionForgotPasswordLandingFragmentToForgotPasswordInputFragment(email)
                        // Navigates only if the fragment is still attached when the response
                        // arrives, because findNavController would fail on a detached fragment.
                        if (isAdded) findNavController().navigate(action)
                    } else {
                        (activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())
                    }
                } catch (e: Exception) {
                    // The interceptor's no-network exception gets the no-internet dialog. Every
                    // other exception, including one thrown by a !! on a null body, gets the
                    // generic error dialog.
                    if (e is NetworkInterceptor.NoNetworkException) {
                        activity?.runOnUiThread { showNoInternetDialog(this@ForgotPasswordLandingFragment) }
                    } else {
                        activity?.runOnUiThread { showErrorDialog(this@ForgotPasswordLandingFragment) }
                    }
                } finally {
                    (activity as? MainActivity)?.hideDialog()
                }
            }
        } else {
            Utils.showAlertDialog(
                requireContext(),
                "",
                getString(R.string.dialog_please_enter_a_valid_email_address)
            )
        }
    }

    private fun showNoInternetDialog(fragment: ForgotPasswordLandingFragment) {
        Utils.showAlertDialog(
            fragment.requireActivity(),
            fragment.getString(R.string.label_error), fragment.getString(R.string.error_no_internet)
        )
    }


    private fun showErrorDialog(fragment: ForgotPasswordLandingFragment) {
        Utils.showAlertDialog(
            fragment.requireActivity(),
            fragment.getString(R.string.label_error), fragment.getString(R.string.dialog_ops_something_went_wrong)
        )
    }

}
