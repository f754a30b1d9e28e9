/*
 * Collects a password and its confirmation, checks them locally, and then sends a registration
 * request built from the email and names passed in as navigation arguments. onCreate reads those
 * arguments, and onCreateView binds the button and the fields that register() later reads.
 * register() validates on the calling thread, shows the activity's progress dialog, and runs the
 * request in a coroutine on the main dispatcher. On success it navigates to the done screen,
 * otherwise it shows an error, and the dialog is hidden in every outcome.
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

/**
 * This fragment lets the user choose and confirm a password, then submits the registration.
 */
class RegisterPasswordFragment : Fragment() {

    /**
     * Filled from the navigation arguments in onCreate; the email is sent twice, as both email and
     * user.
     */
    private lateinit var email: String
    private lateinit var firstname: String
    private lateinit var lastname: String

    /**
     * Bound in onCreateView, so register() can reach them because it only runs from the button
     * listener set up there.
     */
    private lateinit var etPassword: EditText
    private lateinit var etPasswordConfirm: EditText


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navArgs delegate builds the arguments from the fragment's argument bundle through
        // fromBundle, so a missing or null email, firstname or lastname throws
        // IllegalArgumentException here.
        val args: RegisterPasswordFragmentArgs by navArgs()
        email = args.email
        firstname = args.firstname
        lastname = args.lastname
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_register_password, container, false)

        val btnNext = root.findViewById<Button>(R.id.btnNext)
        btnNext.setOnClickListener {
            register()
        }


        etPassword = root.findViewById(R.id.etPassword)
        etPasswordConfirm = root.findViewById(R.id.etPasswordConfirm)

        return root
    }

    private fun register() {
        // The password is trimmed before any check and is submitted trimmed, so leading and
        // trailing spaces never reach the server.
        val passwd = etPassword.text.trim().toString()
        if (passwd.isNotBlank()) {

            // Length is counted after trimming, so " ab12c " has 5 characters and is rejected.
            if (passwd.length < 6) {
                Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_the_password_must_containt_at_least_6_characters))
                return
            }

            // The confirmation is trimmed the same way, so "abc123 " matches "abc123".
            if (etPasswordConfirm.text.trim().toString() != passwd) {
                Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_your_password_and_confirmation_password_do_not_match))
                return
            }


            (activity as MainActivity).showDialog()
            // Captured so the catch block can reach the fragment's context and strings inside
            // runOnUiThread.
            val ctx = this
            GlobalScope.launch(Dispatchers.Main) {

                try {
                    val service = Auth.getInstance(null).service

                    val deferred =
                        service.register(
                            email = email,
                            user = email,
                            firstname = firstname,
                            lastname = lastname,
                            password = passwd,
                            clientId = "smartlock",
                            clientSecret = "password")

                    // await suspends instead of blocking, so the main dispatcher stays free while
                    // the request is in flight.
                    val response = deferred.await()

                    if (response.isSuccessful)
                    {
                        val body = response.body()!!
                        // Skipped if the fragment was detached while the request ran, because
                        // findNavController would throw on a detached fragment.
                        if (isAdded) findNavController().navigate(R.id.action_registerPasswordFragment_to_registerDoneFragment)
                    }
                    else {
                        (activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())
                    }


                } catch (ex: Exception) {
                    // A NoNetworkException gets the no-internet message, and any other exception
                    // gets the generic one.
                    if (ex !is NetworkInterceptor.NoNetworkException) {
                        activity?.runOnUiThread {
                            Utils.showAlertDialog(ctx.requireActivity(), ctx.getString(R.string.label_error), ctx.getString(R.string.dialog_ops_something_went_wrong))
                        }
                    } else {
                        activity?.runOnUiThread {
                            Utils.showAlertDialog(ctx.requireActivity(), ctx.getString(R.string.label_error), ctx.getString(R.string.error_no_internet))
                        }
                    }
                } finally {
                    (activity as? MainActivity)?.hideDialog()
                }
            }
        }
        else {
            // Reached when the trimmed password is blank, for example when it holds only spaces.
            Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_password_cannot_be_empty))
            return
        }
    }
}
