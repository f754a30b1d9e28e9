package com.rendatia.januslock

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

class RegisterDoneFragment : Fragment() {
    /**
     * Displays a successful registration message and remains paused at this Fragment until the
     * user either hits Back or presses the Go To Login button.
     */
    private lateinit var btnLogin: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    companion object {
        @JvmStatic
        fun onBackKeyPressed(
            frag: RegisterDoneFragment,
            view: View,
            keyCode: Int,
            keyEvent: KeyEvent,
        ): Boolean {
            // Acts only on key release, so one press pops once. The key-down event returns false.
            if (keyEvent.action == KeyEvent.ACTION_UP &&
                keyCode == KeyEvent.KEYCODE_BACK
            ) {
                // Pops back to landingFragment and keeps it (non-inclusive), which drops the
                // registration screens in between.
                frag.findNavController().popBackStack(R.id.landingFragment, false)
                return true
            }
            return false
        }

        @JvmStatic
        fun navigateToLogin(frag: RegisterDoneFragment, v: View) {
            frag.findNavController()
                .navigate(R.id.action_registerDoneFragment_to_loginFragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_register_done, container, false)

        // The view has to be focusable and focused, or the key listener gets no back key events.
        v.isFocusableInTouchMode = true
        v.requestFocus()

        // Listen back key
        v.setOnKeyListener { view, keyCode, keyEvent -> onBackKeyPressed(this, view, keyCode, keyEvent) }

        btnLogin = v.findViewById(R.id.btnLogin)

        // Login button goes to the login screen
        btnLogin.setOnClickListener { navigateToLogin(this, it) }

        return v
    }
}
