/*
 * Shows the confirmation screen after a password reset and sends the user back to the landing
 * screen, by the login button or by the back key. Both paths pop the back stack down to
 * landingFragment while keeping it, so the reset screens above it are dropped.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

class ForgotPasswordDoneFragment : Fragment() {

    private lateinit var btnLogin: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_forgot_password_done, container, false)


        // The root view must be focusable and focused to get key events; otherwise the back
        // listener below never fires.
        v.isFocusableInTouchMode = true
        v.requestFocus()
        v.setOnKeyListener(View.OnKeyListener(function =
        fun(v: View, keyCode: Int, keyEvent: KeyEvent): Boolean {

            // Acting only on ACTION_UP handles one back press once. Returning true consumes it, so
            // the default back navigation does not also run.
            if (keyEvent.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                findNavController().popBackStack(R.id.landingFragment, false)
                return true

            }

            // Other keys and key-down events fall through to default handling.
            return false

        })
        )

        btnLogin = v.findViewById(R.id.btnLogin)

        btnLogin.setOnClickListener {
            findNavController().popBackStack(R.id.landingFragment, false)
        }

        return v

    }

}
