/*
 * Shows the confirmation screen after an access right is created or edited, then renders that
 * right's card from a freshly loaded profile. onCreate reads the navigation arguments and parses
 * the token argument from JSON into a GrantAccessRightResponse. onCreateView picks the title,
 * description and copy button from mode, username and fingerprint flag. onViewCreated builds the
 * ProfileViewModel, observes it and triggers a fetch; each profile emission is parsed, and the
 * token whose lock and tokenId match is drawn by updateCard. The Done button and the back key both
 * pop back to lock detail.
 */
package com.rendatia.januslock

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.rendatia.januslock.databinding.FragmentAccessRightDoneBinding
import com.rendatia.januslock.service.responses.GrantAccessRightResponse
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.ui.main.ProfileViewModel
import com.rendatia.januslock.utilities.InjectorUtils
import com.google.gson.GsonBuilder
import java.text.DateFormat
import java.text.SimpleDateFormat

class AccessRightDoneFragment : Fragment(), MainActivity.FragmentListener {

    private var _binding: FragmentAccessRightDoneBinding? = null

    /**
     * Non-null view of _binding; it throws NullPointerException if read before onCreateView
     * assigns it.
     */
    private val binding get() = _binding!!

    private val args: AccessRightDoneFragmentArgs by navArgs()

    private lateinit var btnDone: Button
    private lateinit var btnCopy: Button
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private var username: String? = null
    private var lockId: String? = null
    private var mode: String? = null
    /**
     * Stays null when the token argument is absent or blank; its tokenId selects which profile
     * token is drawn and its passcode is what Copy puts on the clipboard.
     */
    private var token: GrantAccessRightResponse? = null
    private var isFingerprintMode: Boolean = false

    private lateinit var viewModel: ProfileViewModel

    /**
     * Fills the access-right card from one profile token: icon, label, status text and opacity,
     * weekday text, time window, date range and single-use badge, and always hides the remove
     * button.
     */
    private fun updateCard(token: ProfileResponse.Token) {
        // Returns a string label for exactly all days, exactly Mon–Fri or exactly Sat–Sun;
        // otherwise it joins abbreviations, e.g. Mon, Wed, Sun gives "Mon,Wed,Sun", and no days
        // set gives an empty string.
        fun WeekdayDescripton(weekday: ProfileResponse.Weekday): String {
            if (weekday.monday && weekday.tuesday && weekday.wednesday && weekday.thursday && weekday.friday && weekday.saturday && weekday.sunday) {
                return getString(R.string.label_everyday)
            }

            if (weekday.monday && weekday.tuesday && weekday.wednesday && weekday.thursday && weekday.friday && !weekday.saturday && !weekday.sunday) {
                return getString(R.string.label_weekday)
            }

            if (!weekday.monday && !weekday.tuesday && !weekday.wednesday && !weekday.thursday && !weekday.friday && weekday.saturday && weekday.sunday) {
                return getString(R.string.label_weekend)
            }

            var weekdays = ""
            if (weekday.monday) {
                weekdays += "Mon,"
            }
            if (weekday.tuesday) {
                weekdays += "Tue,"
            }
            if (weekday.wednesday) {
                weekdays += "Wed,"
            }
            if (weekday.thursday) {
                weekdays += "Thu,"
            }
            if (weekday.friday) {
                weekdays += "Fri,"
            }
            if (weekday.saturday) {
                weekdays += "Sat,"
            }
            if (weekday.sunday) {
                // Sunday is appended without a comma because it is always last, so the trim below
                // only matters when Sunday is unset.
                weekdays += "Sun"
            }

            // Drop the trailing separator
            if (weekdays.endsWith(",")) {
                // Example: "Mon,Tue," has its last comma at index 7, leaving "Mon,Tue".
                weekdays = weekdays.substring(0, weekdays.lastIndexOf(","))
            }

            return weekdays
        }

        val fingerprintId = token.fingerprintId
        // Icon priority: a positive fingerprintId wins, then any non-null passcode (even a blank
        // one), otherwise the mobile icon.
        if (fingerprintId != null && fingerprintId > 0) {
            binding.accessRight.ivAccessType.setImageResource(R.mipmap.icn_fingerprint)
        } else {
            if (token.passcode != null) {
                binding.accessRight.ivAccessType.setImageResource(R.mipmap.icn_passcode)
            } else {
                binding.accessRight.ivAccessType.setImageResource(R.mipmap.icn_mobile)
            }
        }

        val passcode = token.passcode
        if (!passcode.isNullOrBlank()) {
            binding.accessRight.tvAccessUsername?.text = token.passcode

            // Synced means ready at full opacity; activated but not synced means pending sync at
            // full opacity; neither means pending activation, dimmed to half.
            if (token.passcodeSynced) {
                // Ready to use
                binding.accessRight.tvAccessInfo.text = getString(R.string.lock_ready_to_use)
                binding.accessRight.root.alpha = 1f
            } else {
                if (token.passcodeActivated) {
                    // Pending to SYNC
                    binding.accessRight.tvAccessInfo.text =
                        getString(R.string.lock_pending_to_sync)
                    binding.accessRight.root.alpha = 1f
                } else {
                    // Pending to Activate
                    binding.accessRight.tvAccessInfo.text =
                        getString(R.string.lock_pending_to_activate)
                    binding.accessRight.root.alpha = 0.5f
                }
            }
        } else {
            // Without a passcode the card shows the username argument, and tvAccessInfo is left as
            // it was.
            binding.accessRight.tvAccessUsername?.text = username
        }

        // Checked after the status branch, so a pending removal overrides both the status text and
        // the opacity whether or not a passcode exists.
        if (token.passcodeToBeRemoved) {
            // Pending to REMOVE
            binding.accessRight.tvAccessInfo.text = getString(R.string.lock_to_be_removed)
            binding.accessRight.root.alpha = 0.5f
        }

        binding.accessRight.tvAccessWeekday.text = WeekdayDescripton(token.info.weekday)
        val info = token.info

        val tvAccessTime = binding.accessRight.tvAccessTime
        // Reset to hidden on every call and shown only when both ends are non-blank, e.g. "09:00"
        // and "17:00" display as "09:00-17:00".
        tvAccessTime.visibility = View.GONE
        val timeValidFrom = info.timeValidFrom
        if (!timeValidFrom.isNullOrBlank()) {
            val timeValidTo = info.timeValidTo
            if (!timeValidTo.isNullOrBlank()) {
                tvAccessTime.visibility = View.VISIBLE
                tvAccessTime.text = "${info.timeValidFrom}-${info.timeValidTo}"
            }
        }

        val tvAccessDate = binding.accessRight.tvAccessDate
        tvAccessDate.visibility = View.GONE
        val dateValidFrom = info.dateValidFrom
        if (!dateValidFrom.isNullOrBlank()) {
            val dateValidTo = info.dateValidTo
            if (!dateValidTo.isNullOrBlank()) {
                // API dates in year-month-day form are reparsed and shown as day, short month name
                // and year, joined with " - "; parse throws ParseException on text that does not
                // match the pattern.
                var dfapi: DateFormat = SimpleDateFormat("yyyy-MM-dd")
                val dateFrom = dfapi.parse(info.dateValidFrom)
                val dateTo = dfapi.parse(info.dateValidTo)

                dfapi = SimpleDateFormat("dd MMM yyyy")
                tvAccessDate.visibility = View.VISIBLE
                tvAccessDate.text = "${dfapi.format(dateFrom)} - ${dfapi.format(dateTo)}"
            }
        }

        val tvAccessSingle = binding.accessRight.tvAccessSingle
        tvAccessSingle.visibility = View.GONE

        val remainingUnlockCount = info.remainingUnlockCount
        // The single-use badge appears only when exactly one unlock remains; null or any other
        // count keeps it hidden.
        if (remainingUnlockCount == 1) {
            tvAccessSingle.visibility = View.VISIBLE
        }

        binding.accessRight.btnRemove.visibility = View.GONE
    }

    private fun onDoneClick(view: View) {
        // Pops everything above lockDetailFragment; false keeps lock detail itself on the stack so
        // it becomes the visible screen.
        findNavController().popBackStack(R.id.lockDetailFragment, false)
    }

    private fun onCopyClick(view: View) {
        val clipboard: ClipboardManager =
            context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the passcode of the parsed grant response; with a null token or passcode the clip
        // text is null.
        val clip = ClipData.newPlainText("passcode", token?.passcode)
        clipboard.setPrimaryClip(clip)

        Toast.makeText(context, getString(R.string.message_copied_to_clipboard), Toast.LENGTH_SHORT)
            .show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as MainActivity).fetchProfile()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        username = args.username
        lockId = args.lockId
        mode = args.mode
        isFingerprintMode = args.isFingerprintMode

        // Edit mode in onCreateView and onProfileLoaded dereference token with !!, so they rely on
        // a non-blank token argument having been parsed here.
        args.token?.let {
            if (!it.isBlank()) {
                token =
                    GsonBuilder().setPrettyPrinting().create().fromJson(
                        args.token,
                        GrantAccessRightResponse::class.java
                    )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAccessRightDoneBinding.inflate(inflater, container, false)

        // The root must be focusable and focused to receive key events; the listener consumes only
        // the back key's release and routes it to lock detail like Done, returning false for every
        // other key.
        binding.root.isFocusableInTouchMode = true;
        binding.root.requestFocus();
        binding.root.setOnKeyListener { view, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                findNavController().popBackStack(R.id.lockDetailFragment, false)
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        btnDone = binding.btnDone
        btnDone.setOnClickListener { view: View ->
            onDoneClick(
                view
            )
        }

        btnCopy = binding.btnCopy
        btnCopy.setOnClickListener { view: View ->
            onCopyClick(
                view
            )
        }

        tvTitle = binding.tvTitle
        tvDesc = binding.tvDesc

        // In create mode a username means an invited user, a fingerprint flag means a registered
        // finger, and otherwise a new passcode, the only case where Copy is shown; edit mode
        // clears the description, hides Copy and picks the title from passcode and fingerprint
        // flag; any other mode keeps the layout's text.
        if (mode == AccessRightConfigFragment.MODE_CREATE) {
            if (username != null) {
                tvTitle.text = getString(R.string.label_access_right)
                tvDesc.text = getString(R.string.invite_this_user_can_access_to_the_lock_now)
                btnCopy.visibility = View.GONE
            } else {
                if (isFingerprintMode) {
                    tvTitle.text = getString(R.string.label_fingerprint_registered)
                    tvDesc.text =
                        getString(R.string.label_you_can_now_unlock_with_the_finger_just_registered)
                    btnCopy.visibility = View.GONE
                } else {
                    tvTitle.text = getString(R.string.label_passcode_created)
                    tvDesc.text =
                        getString(R.string.invite_anyone_with_this_code_can_access_to_this_lock_at_assigned_time)
                    btnCopy.visibility = View.VISIBLE
                }
            }

        } else if (mode == AccessRightConfigFragment.MODE_EDIT) {
            // Edit mode
            tvDesc.text = ""
            btnCopy.visibility = View.GONE

            val passcode = token!!.passcode
            if (!passcode.isNullOrBlank()) {
                if (isFingerprintMode) {
                    tvTitle.text = getString(R.string.invite_access_right_modified)
                } else {
                    tvTitle.text = getString(R.string.invite_passcode_modified)
                }
            } else {
                tvTitle.text = getString(R.string.invite_access_right_modified)
            }
        }

        token ?: return binding.root

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()

        (activity as MainActivity).unregisterFragmentListener(this)
    }

    override fun onStart() {
        super.onStart()

        (activity as MainActivity).setFragmentListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // watchProfile must run first because it assigns the lateinit viewModel; calling
        // fetchProfile before it would throw UninitializedPropertyAccessException.
        watchProfile()
        viewModel.fetchProfile()
    }

    private fun onProfileLoaded(profile: com.rendatia.januslock.Profile?) {
        Log.d("janusLog", "AccessRightDoneFragment: ${profile?.data}")

        // Gson returns null for null JSON input, so a missing profile ends at the early return
        // below.
        var profileResponse =
            GsonBuilder().setPrettyPrinting().create().fromJson<ProfileResponse>(profile?.data, ProfileResponse::class.java)

        Log.d("janusLog", "AccessRightDoneFragment: ${profileResponse}")
        profileResponse ?: return

        // Finds the lock whose _id equals lockId, then every token with the grant's tokenId; each
        // match redraws the card, so the last match wins, and no match leaves the card untouched.
        for (l in profileResponse.locks) {
            if (l._id == lockId) {
                for (t in l.tokens) {
                    if (t.tokenId == token!!.tokenId) {
                        updateCard(t)
                    }
                }
            }
        }
    }

    fun watchProfile() {
        // The view model is scoped to this fragment and its factory is given the "currentUser"
        // preference, defaulting to an empty string when unset.
        viewModel = ViewModelProviders.of(
            this,
            InjectorUtils.provideProfileViewModelFactory(
                requireContext(),
                com.rendatia.januslock.Prefs.getInstance(null).get<String>("currentUser", "")
            )
        )[ProfileViewModel::class.java]

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed; every
        // emission re-runs the card search and redraw.
        viewModel.profile.observe(viewLifecycleOwner, Observer { profile ->
            onProfileLoaded(profile)
        })
    }
}
