/*
 * A settings screen that shows the user's name, email and language and a protection switch, with
 * close, copy-email, change-language, logout and delete-account actions. onCreateView inflates the
 * layout, wires the buttons and binds the view fields. onActivityCreated then observes the profile
 * from ProfileViewModel, parses its JSON with Gson and fills in the name and email. onStart syncs
 * the switch from the "protection" shared preferences. The language, logout and switch actions
 * cast the host activity to MainActivity.
 */
package com.rendatia.januslock

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.ui.main.ProfileViewModel
import com.rendatia.januslock.utilities.InjectorUtils
import com.rendatia.januslock.utilities.Locales
import com.rendatia.januslock.utilities.Utils
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SettingFragment : Fragment() {

    /**
     * These are bound in onCreateView, so onActivityCreated and onStart must run after it or the
     * lateinit access throws.
     */
    private lateinit var tvUsername: TextView
    private lateinit var tvEmail: TextView
    private lateinit var tvLanguage: TextView
    private lateinit var swPasswordProtect: Switch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        view.findViewById<Button>(R.id.btnClose).setOnClickListener {
            view.findNavController().popBackStack()
        }
        view.findViewById<Button>(R.id.btnCopy).setOnClickListener {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The copied text is whatever tvEmail shows, which the profile observer sets to the
            // user's username.
            val clip = ClipData.newPlainText("email", tvEmail.text.toString())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, getString(R.string.message_copied_to_clipboard), Toast.LENGTH_SHORT).show()
        }
        // The list is read once per view creation and is reused both to build the dialog rows and
        // to look up the tapped entry.
        val languages = Locales.languages()
        view.findViewById<Button>(R.id.btnChangeLanguage).setOnClickListener {

            AlertDialog.Builder(requireContext()).apply {
                // which is the tapped row index into the same array, so index 1 stores
                // languages[1]; the activity is then recreated so the new setting takes effect.
                setItems(languages) { _, which ->
                    Locales.setLanguage(requireContext(), languages[which])
                    (activity as MainActivity).recreate()
                }
            }.create().show()
        }


        view.findViewById<Button>(R.id.btnLogout).setOnClickListener {

            // Only the positive button does anything (logout through MainActivity); the negative
            // callback just lets the dialog close.
            Utils.showAlertDialog(
                    requireContext(),
                    getString(R.string.cta_confirm),
                    getString(R.string.dialog_confirm_to_logout),
                    positiveCallback = {
                        (activity as MainActivity).logout()
                    },
                    negativeCallback = {  }
            )
        }

        view.findViewById<Button>(R.id.btnDeleteAccount).setOnClickListener {
            showDeleteAccountDialog()
        }

        tvUsername = view.findViewById<TextView>(R.id.tvUsername)
        tvEmail = view.findViewById<TextView>(R.id.tvEmail)
        tvLanguage = view.findViewById<TextView>(R.id.tvLanguage)
        swPasswordProtect = view.findViewById<Switch>(R.id.swPasswordProtect)
        swPasswordProtect.setOnCheckedChangeListener { _, isChecked ->
            // The switch is deactivated while its state is set from code, so only user changes get through
            if(swPasswordProtect.isActivated){
                (activity as MainActivity).configureAppProtection(isChecked)
            }

        }

        // The label shows the language currently stored by Locales.
        tvLanguage.text = Locales.getLanguage(requireContext())

        return view
    }

    private fun showDeleteAccountDialog() {
        // The content view is passed only as the parent for layout params; the dialog view is not
        // attached to it because attachToRoot is false.
        val viewGroup = activity?.findViewById<View>(android.R.id.content) as ViewGroup
        val dialogView =
                LayoutInflater.from(activity).inflate(R.layout.dialog_delete_account, viewGroup, false)
        val builder = AlertDialog.Builder(activity, R.style.WarningDialog)
        builder.setTitle(getString(R.string.label_warning))
        builder.setMessage(getString(R.string.dialog_are_you_sure_you_want_to_delete_your_account))
        builder.setView(dialogView)
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.cta_delete)) { _, _ ->
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    val response = Webservice.getInstance(null).service.deleteAccount().await()
                    if (response.isSuccessful) {
                        // If the body is null this throws and lands in the generic error branch
                        // below instead of logging out.
                        response.body()!!
                        (activity as? MainActivity)?.logout()
                    } else {
                        (activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())
                    }
                } catch (e: Exception) {
                    // A NoNetworkException gets the no-internet message and every other exception
                    // gets the generic one; with no activity attached, nothing is shown.
                    when (e) {
                        is NetworkInterceptor.NoNetworkException -> {
                            activity?.runOnUiThread {
                                Utils.showAlertDialog(
                                        requireActivity(),
                                        getString(R.string.label_error),
                                        getString(R.string.error_no_internet)
                                )
                            }
                        }
                        else -> activity?.runOnUiThread {
                            Utils.showAlertDialog(
                                    requireActivity(),
                                    getString(R.string.label_error),
                                    getString(R.string.dialog_ops_something_went_wrong)
                            )
                        }
                    }
                }
            }


        }
        builder.setNegativeButton(getString(R.string.cta_cancel)) { _, _ ->
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
        // AlertDialog creates its buttons during show(), so the button must be fetched after
        // show() or it would be null.
        val confirmButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        confirmButton.isEnabled = false
        val etConfirmDelete = dialogView.findViewById<EditText>(R.id.etConfirmDelete)
        // The delete button is only enabled once the user has typed YES
        etConfirmDelete.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The check is a case-sensitive substring test: "yes" keeps the button disabled,
                // while "YESTERDAY" or "NOT YES" enable it.
                confirmButton.isEnabled = s.toString().trim().contains("YES")
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The current user id is read with "" as its default and handed to the view model factory.
        val prefs = Prefs.getInstance(null)
        // Observing with viewLifecycleOwner stops updates once the fragment's view is destroyed,
        // so the lateinit views are only touched while they exist.
        ViewModelProviders.of(
                this,
                InjectorUtils.provideProfileViewModelFactory(requireContext(), prefs["currentUser", ""])
        ).get(ProfileViewModel::class.java).getProfile().observe(viewLifecycleOwner, { profile: Profile? ->
            Log.d("janusLog", "profile: " + profile?.data)

            val gson = GsonBuilder().setPrettyPrinting().create()

            // Gson returns null for null input, so when there is no profile data the let block
            // below is skipped and the fields keep their old text.
            val profileRes = gson.fromJson(profile?.data, ProfileResponse::class.java)
            Log.d("janusLog", "profile: " + profileRes)

            profileRes?.let {
                // Missing name parts become empty strings. For example, first "Ann" and last null
                // gives "Ann ", while both null give " ".
                tvUsername.text =
                        (it.user?.name?.first ?: "") + " " + (it.user?.name?.last ?: "")

                // The blank " " case trims to empty, so the username is shown instead.
                if (tvUsername.text.trim().isEmpty()) {
                    tvUsername.text = it.user?.username
                }

                tvEmail.text = it.user?.username
            }
        })
    }

    override fun onStart() {
        super.onStart()

            // A missing "code" entry defaults to "", which counts as no protection.
            val savedPassword =
                requireActivity().getSharedPreferences("protection", Context.MODE_PRIVATE).getString("code", "")!!
            // Because this runs on every start, the switch is re-synced each time the screen
            // returns. An empty code unchecks it and any stored code checks it. Activated is
            // restored to true afterwards so that later user taps reach configureAppProtection.
            if (savedPassword.isEmpty()) {
                swPasswordProtect.isActivated = false
                swPasswordProtect.setChecked(false)
                swPasswordProtect.isActivated = true
            } else {
                swPasswordProtect.isActivated = false
                swPasswordProtect.setChecked(true)
                swPasswordProtect.isActivated = true
            }

    }

}
