/*
 * Builds the sign-up landing screen: the social sign-in buttons hand off to the host MainActivity,
 * the email field works as a button leading to the info step, and a link opens the privacy policy
 * in a browser. Each resume also checks shared preferences for a WeChat code and passes it on to
 * the activity.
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

class RegisterLandingFragment : Fragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    val view = inflater.inflate(R.layout.fragment_register_landing, container, false)
    val etEmail: EditText = view.findViewById(R.id.etEmail)

    // Looked up as nullable so a layout without one of these buttons simply leaves it unwired.
    val btnLoginWithWechat: Button? = view.findViewById(R.id.btnLoginWithWechat)
    val btnLoginWithFacebook: Button? = view.findViewById(R.id.btnLoginWithFacebook)
    val btnLoginWithGoogle: Button? = view.findViewById(R.id.btnLoginWithGoogle)
    btnLoginWithWechat?.setOnClickListener(::onWechatLoginClick)
    btnLoginWithFacebook?.setOnClickListener(::onFacebookLoginClick)
    btnLoginWithGoogle?.setOnClickListener(::onGoogleLoginClick)

    // With focus disabled, the first tap fires the click listener instead of focusing the field
    // and raising the keyboard.
    etEmail.isFocusable = false

    etEmail.setOnClickListener(Navigation.createNavigateOnClickListener(R.id
        .action_registerLandingFragment_to_registerInfoFragment, null))

    val tvPrivacyLink: TextView = view.findViewById(R.id.tvPrivacyLink)
    tvPrivacyLink.text = "Privacy Policy"
    tvPrivacyLink.setOnClickListener(::onPrivacyLinkClick)
    return view
  }

  /**
   * Needs the fragment to be hosted by MainActivity; the cast throws otherwise.
   */
  fun onFacebookLoginClick(view: View) {
    (activity as MainActivity).facebookLogin()
  }

  fun onWechatLoginClick(view: View) {
    (activity as MainActivity).wechatLogin()
  }

  fun onGoogleLoginClick(view: View) {
    (activity as MainActivity).googleLogin()
  }

  override fun onResume() {
    super.onResume()
    // Returning from WeChat ...
    val wechatPreferences = requireActivity().getSharedPreferences("wechat", Context.MODE_PRIVATE)
    val code : String? = wechatPreferences.getString("code", "")
    // Cleared before handling, so a code is passed on at most once, and later resumes find nothing
    // and do nothing.
    wechatPreferences.edit().clear().apply()

    if (!code.isNullOrEmpty()) {
      (activity as MainActivity).handleWechatSignInResult(code)
    }
  }

  fun onPrivacyLinkClick(view: View) {
    val intent = Intent(Intent.ACTION_VIEW,
        Uri.parse("https://www.vendor.example/legal/privacy-policy"))
    startActivity(intent)
  }
}
