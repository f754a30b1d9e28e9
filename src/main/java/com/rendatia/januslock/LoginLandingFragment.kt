/*
 * Presents the login entry screen and sends each choice elsewhere. The WeChat, Facebook and Google
 * buttons call sign-in methods on the host MainActivity, a tap on the email field navigates to the
 * email login screen, and the privacy link opens a browser. On each resume the fragment reads a
 * WeChat auth code stored in the "wechat" shared preferences, clears that store, and passes any
 * non-empty code to MainActivity to finish sign-in.
 */
package com.rendatia.januslock

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

class LoginLandingFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_login_landing, container, false)

        val txtEmail = view.findViewById<EditText>(R.id.etEmail)
        val btnWechatLogin = view.findViewById<Button>(R.id.btnLoginWithWechat)
        val btnFacebookLogin = view.findViewById<Button>(R.id.btnLoginWithFacebook)
        val btnGoogleLogin = view.findViewById<Button>(R.id.btnLoginWithGoogle)

        // Each handler casts the host activity to MainActivity, so a click throws
        // ClassCastException if another activity hosts this fragment.
        btnWechatLogin?.setOnClickListener { _ ->
            (activity as MainActivity).wechatLogin()
        }

        btnFacebookLogin?.setOnClickListener { _ ->
            (activity as MainActivity).facebookLogin()
        }

        btnGoogleLogin?.setOnClickListener { _ ->
            (activity as MainActivity).googleLogin()
        }

        // With focus disabled the keyboard never opens, and a tap only runs the navigation
        // listener.
        txtEmail.isFocusable = false
        txtEmail.setOnClickListener(
            Navigation.createNavigateOnClickListener(
            R.id.action_loginLandingFragment_to_loginFragment, null ))
        val txtPrivacyPolicy = view.findViewById<TextView>(R.id.tvPrivacyLink)
        txtPrivacyPolicy.text = "Privacy Policy"
        txtPrivacyPolicy.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.doorapp.example/legal/privacy-policy"))
            startActivity(browserIntent)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Consume a pending WeChat auth code stored in preferences
        val sharedPreferences = requireActivity().getSharedPreferences("wechat", Context.MODE_PRIVATE)
        val wechatCode = sharedPreferences.getString("code", "")
        // The whole preferences file is cleared before the code is handled, so a stored code is
        // delivered at most once. A missing key reads as empty and is skipped.
        sharedPreferences.edit().clear().apply()
        if (!wechatCode.isNullOrEmpty()) {
            (activity as MainActivity).handleWechatSignInResult(wechatCode)
        }
    }

}
