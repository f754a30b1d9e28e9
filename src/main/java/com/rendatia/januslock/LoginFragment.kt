/*
 * Shows a login form, checks the email and password locally, then sends them to the auth service
 * from a coroutine on the main dispatcher. On a successful response the returned tokens and user
 * names are stored in the hosting MainActivity's prefs, and the fragment moves to the first-time
 * login screen. On an error response or an exception it shows an error dialog instead. The
 * progress dialog is shown before the request and hidden in finally, so it closes on every
 * outcome. The code casts activity to MainActivity without a check before the request starts.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.rendatia.januslock.service.Auth
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoginFragment : Fragment() {

    /**
     * Both fields are bound in onCreateView, so login must not run before the view exists.
     */
    private lateinit var etEmail: EditText
    private lateinit var etPassword: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        view.findViewById<Button>(R.id.btnLogin).setOnClickListener { login() }
        // The forgot-password button navigates straight by action id and passes no arguments.
        view.findViewById<Button>(R.id.btnForgotPasword).setOnClickListener(
            Navigation.createNavigateOnClickListener(
            R.id.action_loginFragment_to_forgotPasswordLandingFragment,
            null
        ))
        etEmail = view.findViewById<EditText>(R.id.etEmail)
        etPassword = view.findViewById<EditText>(R.id.etPassword)

        return  view
    }

    private fun login(){

        val email = etEmail.text.trim().toString()
        if(!Utils.isEmailValid(email)){
            Utils.showAlertDialog (requireContext(), "", getString(R.string.dialog_please_enter_a_valid_email_address))
            return
        }
        if (email.isNullOrBlank()){
            Utils.showAlertDialog(requireContext(),"",getString(R.string.dialog_email_account_name_cannot_be_empty))
            return
        }

        // Trimming makes a password of only spaces count as blank, and leading or trailing spaces
        // are not sent.
        val password = etPassword.text.trim().toString()
        if(password.isNullOrBlank()){
            Utils.showAlertDialog (requireContext(), "", getString(R.string.dialog_password_cannot_be_empty))
            return
        }

        (activity as MainActivity).showDialog()

        // Running on Dispatchers.Main lets await suspend without blocking the thread, and the
        // dialog and navigation calls afterwards run on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                var response = Auth.getInstance(null).service.login(
                    email, password,
                    "password",
                    "CLIENT_ID_PLACEHOLDER",
                    "CLIENT_SECRET_PLACEHOLDER"
                ).await()

                if(response.isSuccessful){
                    // A null body makes !! throw, and the catch below shows the generic error. The
                    // safe casts that follow skip the prefs writes if the fragment was detached
                    // while waiting.
                    var loginResponse = response.body()!!
                    (activity as? MainActivity)?.prefs?.put("currentUser",loginResponse.username)
                    (activity as? MainActivity)?.prefs?.put("accessToken",loginResponse.accessToken)
                    (activity as? MainActivity)?.prefs?.put("refreshToken",loginResponse.refreshToken)
                    (activity as? MainActivity)?.prefs?.put("expiresIn", loginResponse.expiresIn)
                    (activity as? MainActivity)?.prefs?.put("username",loginResponse.username)
                    (activity as? MainActivity)?.prefs?.put("firstname",loginResponse.firstname)

                    // The isAdded check skips navigation when the fragment was detached while the
                    // request was pending.
                    if (isAdded) findNavController().navigate(R.id.action_loginFragment_to_firstTimeLoginFragment)

                }else {
                    (activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())
                }

            }catch (exception: Exception){
                // The dialog is chosen by exception type: NoNetworkException gives the no-internet
                // message, and any other exception gives the generic one. Nothing is shown if
                // activity is null.
                activity?.runOnUiThread(if(exception is NetworkInterceptor.NoNetworkException){ ::showNoInternetError }else{ ::showGenericError })

            }finally {
                (activity as? MainActivity)?.hideDialog()
            }
        }

    }

    private fun showNoInternetError(){
        Utils.showAlertDialog(requireActivity(), getString(R.string.label_error), getString(R.string.error_no_internet))

    }

    private fun showGenericError(){
        Utils.showAlertDialog (requireActivity(), getString(R.string.label_error), getString(R.string.dialog_ops_something_went_wrong))

    }

}
