/*
 * Takes a one-time passcode and a new password for the email given in the navigation arguments,
 * checks them locally and sends them to the auth service. onCreate reads the email, and
 * onCreateView binds the three fields and the Next button. register validates the input, then runs
 * the request in a coroutine while the host activity's progress dialog is shown. A successful
 * response moves to the done screen; an error response or exception ends in an alert or a network
 * error message.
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
import androidx.navigation.fragment.navArgs
import com.rendatia.januslock.service.Auth
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ForgotPasswordInputFragment : Fragment() {

    /**
     * Set in onCreate, which runs before any click can reach register.
     */
    lateinit var email: String

    private lateinit var etOneTimePasscode: EditText
    private lateinit var etPassword: EditText
    private lateinit var etPasswordConfirm: EditText


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args: ForgotPasswordInputFragmentArgs by navArgs()
        email = args.email

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_forgot_password_input, container, false)

        v.findViewById<Button>(R.id.btnNext).setOnClickListener { register() }

        etOneTimePasscode = v.findViewById(R.id.etOnetimePasscode)
        etPassword = v.findViewById(R.id.etNewPassword)
        etPasswordConfirm = v.findViewById(R.id.etNewPasswordConfirm)

        return v

    }

    /**
     * Checks in order that the passcode is non-blank, the password is non-blank, it is at least 6
     * characters after trimming, and it equals the confirmation. The first failed check shows an
     * alert and stops. Example: "abc12 " trims to 5 characters and is rejected.
     */
    private fun register() {

        var code = etOneTimePasscode.text.toString().trim()
        if (code.isNotBlank()) {

            var password = etPassword.text.toString().trim()
            if (password.isNotBlank()) {

                if (password.length < 6) {
                    Utils.showAlertDialog(
                        requireContext(),
                        "",
                        getString(R.string.dialog_the_password_must_containt_at_least_6_characters)
                    )
                    return
                }

                var passwordConfirm = etPasswordConfirm.text.toString().trim()
                // Both values are trimmed first, so surrounding spaces alone do not cause a
                // mismatch.
                if (passwordConfirm != password) {
                    Utils.showAlertDialog(
                        requireContext(),
                        "",
                        getString(R.string.dialog_your_password_and_confirmation_password_do_not_match)
                    )
                    return
                }


                (activity as MainActivity).showDialog()
                // Runs on the main dispatcher, so await suspends without blocking and the handling
                // code can touch views directly. GlobalScope is not tied to this fragment's
                // lifecycle.
                GlobalScope.launch(Dispatchers.Main) {
                    // The finally block hides the progress dialog after success, an HTTP error or
                    // an exception alike.
                    try {
                        val response = Auth.getInstance(null)
                            .service
                            .changePassword(email, code, password).await()
                        // A non-successful response passes the error body text to the host
                        // activity. The as? cast skips this if the fragment is no longer attached.
                        if (response.isSuccessful) {
                            val result = response.body()!!

                            // Navigates only while the fragment is still attached, since the
                            // request can finish after the user has left.
                            if (isAdded) findNavController().navigate(R.id.action_forgotPasswordInputFragment_to_forgotPasswordDoneFragment)

                        } else {
                            (activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())
                        }

                    } catch (e: Exception) {
                        // NoNetworkException from the interceptor gets the no-internet message;
                        // any other exception gets the generic error message.
                        if (e !is NetworkInterceptor.NoNetworkException)
                            activity?.runOnUiThread(Runnable {
                                Utils.showAlertDialog(
                                    requireActivity(),
                                    getString(R.string.label_error),
                                    getString(R.string.dialog_ops_something_went_wrong)
                                )
                            })

                        else activity?.runOnUiThread(Runnable {
                            Utils.showAlertDialog(
                                requireActivity(),
                                getString(R.string.label_error),
                                getString(R.string.error_no_internet)
                            )
                        })

                    } finally {
                        (activity as? MainActivity)?.hideDialog()
                    }

                }


            } else
                Utils.showAlertDialog(
                    requireContext(),
                    "",
                    getString(R.string.dialog_password_cannot_be_empty)
                )

        } else
            Utils.showAlertDialog(
                requireContext(),
                "",
                getString(R.string.dialog_password_cannot_be_empty)
            )

    }

}
