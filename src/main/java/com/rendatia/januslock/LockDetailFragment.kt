/*
 * Shows one lock from the signed-in user's profile and sends the user's commands for it to
 * MainActivity, which reports each outcome back through the FragmentListener callbacks below.
 * onCreate reads the lock id from the navigation arguments. onCreateView binds the views, wires
 * the listeners and starts watchProfile. On each profile emission, watchProfile re-parses the
 * JSON, selects the lock, hands it to MainActivity.setLock, works out admin rights and redraws the
 * screen. Command handlers show MainActivity's progress dialog, and the matching callback hides
 * it; several failure callbacks refetch the profile so the controls return to the stored state.
 * Two nested adapters draw the unlock summaries and the access tokens.
 */
package com.rendatia.januslock

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.databinding.AccessRightAdminBinding
import com.rendatia.januslock.databinding.AccessRightBinding
import com.rendatia.januslock.databinding.FragmentLockDetailBinding
import com.rendatia.januslock.databinding.UnlockHistorySummaryBinding
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.ui.main.ProfileViewModel
import com.rendatia.januslock.utilities.InjectorUtils
import com.rendatia.januslock.utilities.OnItemClickListener
import com.rendatia.januslock.utilities.Utils
import com.rendatia.januslock.utilities.addOnItemClickListener
import com.facebook.FacebookSdk
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Fragment for a single lock. It registers itself with MainActivity as the receiver of lock events
 * while started, so every command it issues through MainActivity ends in one of the lockDid*
 * overrides.
 */
class LockDetailFragment : Fragment(), MainActivity.FragmentListener {
    /**
     * Backing field for the view binding, filled in onCreateView. The binding getter below throws
     * if it is read while this is null, so it may only be used between view creation and teardown.
     */
    private var _binding: FragmentLockDetailBinding? = null
    private val binding get() = _binding!!
    /**
     * Shared with UnlockHistoryAdapter by reference. The observer clears and refills this same
     * list and then notifies the adapter, so it must never be reassigned after the adapter is
     * built.
     */
    private lateinit var unlockHistories: MutableList<ProfileResponse.UnlockSummary>
    /**
     * Read by the access-right item click listener by position. It is refilled from lock.tokens on
     * each profile emission, in the same order the AccessRightAdapter shows.
     */
    private lateinit var accessRights: MutableList<ProfileResponse.Token>
    /**
     * True when the lock owner's username equals the profile's username. It decides which sections
     * are shown, whether access rows can be edited and whether remove buttons appear.
     */
    private var isAdmin = false
    /**
     * Assigned only when the observer finds a lock whose _id matches lockId. Code reading it
     * before the first match would hit an uninitialised lateinit.
     */
    private lateinit var lock: ProfileResponse.Lock
    lateinit var lockId: String
    lateinit var viewModel: ProfileViewModel
    /**
     * Set from lockDidStartGetHistory until the download finishes or a command fails. While it is
     * set, lockDidCommandFail suppresses its retry toast.
     */
    private var isDownloadingHistory = false
    /**
     * Posted to the UI thread by bluetoothNotAvailable, because that callback may not arrive on
     * the main thread.
     */
    private fun showBluetoothError(errorMessage: String) {
        Utils.showAlertDialog(requireContext(), getString(R.string.label_error), errorMessage)
    }
    private fun onUnpairClick(view: View) {
        // Runs only after the user confirms. The progress dialog is shown first, and the unpair
        // call then runs in a coroutine on the main dispatcher.
        fun onUnpairConfirmed() {
            (activity as MainActivity).showDialog()
            GlobalScope.launch (Dispatchers.Main){
                unpairLock()
            }
        }

        fun onUnpairCancelled() {

        }
        // The cancel callback is the empty onUnpairCancelled, so declining just closes the dialog
        // with no side effects.
        Utils.showAlertDialog(requireActivity(), getString(R.string.dialog_confirm), getString(R.string.dialog_confirm_to_unpair_this_lock), { onUnpairConfirmed() }, { onUnpairCancelled() })
    }

    /** Unpairs through MainActivity.unPair, which answers with lockDidUnpair or lockDidUnpairFail. */
    private fun unpairLock() = (activity as MainActivity).unPair()

    private fun onUpdateClick(view: View) {
        // Confirming shows a warning not to close the app during the firmware update; only the
        // confirm button starts it.
        Utils.showAlertDialog(requireActivity(), getString(R.string.dialog_confirm), getString(R.string.dfu_please_do_not_close_the_app_while_updating_the_firmware), { onUpdateConfirmed() },
            { onUpdateCancelled() })
    }
    /**
     * Shows the progress dialog and then asks MainActivity to enter DFU. The lockDidEnterDfu
     * override here only forwards to super, so nothing in this fragment hides that dialog.
     */
    private fun onUpdateConfirmed() {
        (activity as MainActivity).showDialog()
        (activity as MainActivity).enterDfu()
    }

    private fun onUpdateCancelled() {

    }
    /**
     * The large unlock tile. Its container is disabled by the observer when the lock is a normal
     * handle, so a disabled container delivers no click.
     */
    private fun onUnlockNowClick(view: View) {
        (activity as MainActivity).showDialog()
        (activity as MainActivity).unlock()
    }
    /**
     * Small unlock tile shown in place of the large one for one hardware branch. It issues the
     * same unlock command as onUnlockNowClick.
     */
    private fun onUnlockSmallNowClick(view: View) {
        (activity as MainActivity).showDialog()
        (activity as MainActivity).unlock()
    }
    /**
     * Small lock tile. Its result arrives in lockDidLock or lockDidLockFail.
     */
    private fun onLockNowClick(view: View) {
        (activity as MainActivity).showDialog()
        (activity as MainActivity).lock()
    }
    private fun onCloseClick(view: View) {
        // Receives the root view rather than the button; the nav controller is found by walking up
        // from whichever view is passed.
        view.findNavController().popBackStack()
    }
    private fun onUnlockHistoryClick(view: View) {
        // Navigation happens only when at least one summary is loaded. For non-admins the list is
        // never filled, so taps do nothing.
        if (unlockHistories.size > 0) {
            val action = LockDetailFragmentDirections.actionLockDetailFragmentToUnlockHistoryFragment(lockId)
            findNavController().navigate(action)
        }
    }
    private fun onUnlockHistoryContainerClick(view: View) {
        // Same guard as onUnlockHistoryClick, for taps on the surrounding container.
        if (unlockHistories.size > 0) {
            val action = LockDetailFragmentDirections.actionLockDetailFragmentToUnlockHistoryFragment(lockId)
            findNavController().navigate(action)
        }
    }
    private fun onNormalHandleChanged(view: View, checked: Boolean) {
        // isActivated is used as an "accept user input" flag. The code sets it false while the
        // switch is changed programmatically, so checked-change events raised then send no command
        // to the lock.
        if (swNormalHandle.isActivated) {
            (activity as MainActivity).showDialog()
            (activity as MainActivity).setNormalLock(checked)
        }
    }
    private fun onLockSoundChanged(view: View, checked: Boolean) {
        // Same isActivated guard as the normal-handle switch, so only user toggles reach
        // MainActivity.setLockSound.
        if (swLockSound.isActivated) {
            (activity as MainActivity).showDialog()
            (activity as MainActivity).setLockSound(checked)
        }
    }
    private fun onLockSettingClick(view: View) {
        // Passes only the lock id; the settings screen must look the lock up again itself.
        val action = LockDetailFragmentDirections.actionLockDetailFragmentToLockSettingFragment(lockId)
        findNavController().navigate(action)
    }
    private fun onAddAccessClick(view: View) {
        val action = LockDetailFragmentDirections.actionLockDetailFragmentToAddAccessRightLandingFragment(lockId)
        findNavController().navigate(action)
    }

    /**
     * View references copied out of the binding in onCreateView. They are lateinit, so any
     * callback touching them before onCreateView has run would throw.
     */
    private lateinit var progressBarDownloadingHistory: ProgressBar
    private lateinit var unlockHistoryContainer: ConstraintLayout
    private lateinit var unlockContainer: ConstraintLayout
    private lateinit var unlockSmallContainer: ConstraintLayout
    private lateinit var lockSmallContainer: ConstraintLayout
    private lateinit var divider2: View
    private lateinit var useAsNormalHandlecontainer: ConstraintLayout
    private lateinit var lockSoundContainer: ConstraintLayout
    private lateinit var lockSettingContainer: ConstraintLayout
    private lateinit var divider3: View
    private lateinit var lockInfoContainer: ConstraintLayout
    private lateinit var divider4: View
    private lateinit var ivProfile: ImageView
    private lateinit var tvLockAlias: TextView
    private lateinit var ivBattery: ImageView
    private lateinit var tvBattery: TextView
    private lateinit var tvNoUnlockHistory: TextView
    private lateinit var btnUnlockHistory: Button
    private lateinit var swNormalHandle: Switch
    private lateinit var swLockSound: Switch
    private lateinit var btnLockSetting: Button
    private lateinit var btnAddAccess: Button
    private lateinit var btnUnpair: Button
    private lateinit var btnUpdate: Button
    private lateinit var btnClose: Button
    private lateinit var tvLockName: TextView
    private lateinit var tvLockSerial: TextView
    private lateinit var tvLockVersion: TextView
    private lateinit var viewManagerUnlockHistory: RecyclerView.LayoutManager
    /**
     * Rebuilt inside the observer on each profile emission, unlike the unlock-history adapter,
     * which is built once.
     */
    private lateinit var viewAdapterUnlockHistory: RecyclerView.Adapter<*>
    private lateinit var recyclerViewUnlockHistory: RecyclerView
    private lateinit var viewManagerAccessRight: RecyclerView.LayoutManager
    private lateinit var viewAdapterAccessRight: RecyclerView.Adapter<*>
    private lateinit var recyclerViewAccessRight: RecyclerView
    private lateinit var tvUnlockNow: TextView
    private lateinit var ivUnlockNow: ImageView
    private lateinit var tvUnlockSmallNow: TextView
    private lateinit var ivUnlockSmallNow: ImageView
    private lateinit var ivLockSmallNow: ImageView
    private lateinit var tvLockSmallNow: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so lockId is ready before onCreateView, the navigation actions and the
        // profile observer use it.
        lockId = this.navArgs<LockDetailFragmentArgs>().value.lockId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentLockDetailBinding.inflate(inflater, container, false)
        val root: View = binding.root
        unlockHistoryContainer = binding.unlockHistoryContainer
        unlockContainer = binding.unlockContainer
        tvUnlockNow = binding.tvUnlockNow
        ivUnlockNow = binding.ivUnlockNow
        unlockSmallContainer = binding.unlockSmallContainer
        tvUnlockSmallNow = binding.tvUnlockSmallNow
        ivUnlockSmallNow = binding.ivUnlockSmallNow
        lockSmallContainer = binding.lockSmallContainer
        tvLockSmallNow = binding.tvLockSmallNow
        ivLockSmallNow = binding.ivLockSmallNow
        divider2 = binding.divider2
        useAsNormalHandlecontainer = binding.useAsNormalHandlecontainer
        lockSoundContainer = binding.lockSoundContainer
        lockSettingContainer = binding.lockSettingContainer
        divider3 = binding.divider3
        lockInfoContainer = binding.lockInfoContainer
        divider4 = binding.divider4
        ivProfile = binding.ivProfile
        tvLockAlias = binding.tvLockAlias
        ivBattery = binding.ivBattery
        tvBattery = binding.tvBattery
        btnUnlockHistory = binding.btnUnlockHistory
        swNormalHandle = binding.swNormalHandle
        swLockSound = binding.swLockSound
        btnLockSetting = binding.btnLockSetting
        btnAddAccess = binding.btnAddAccess
        btnUnpair = binding.btnUnpair
        btnUpdate = binding.btnUpdate
        tvLockName = binding.tvLockName
        tvLockSerial = binding.tvLockSerial
        tvLockVersion = binding.tvLockVersion
        btnClose = binding.btnClose
        progressBarDownloadingHistory = binding.progressBarDownloadingHistory
        tvNoUnlockHistory = binding.tvNoUnlockHistory
        // Hidden until the observer knows whether the admin's summary list is empty.
        tvNoUnlockHistory.visibility = View.GONE
        recyclerViewUnlockHistory = binding.recyclerUnlockHistory
        recyclerViewAccessRight = binding.recyclerViewAccessRight

        unlockContainer.setOnClickListener { onUnlockNowClick(it) }
        unlockSmallContainer.setOnClickListener { onUnlockSmallNowClick(it) }
        lockSmallContainer.setOnClickListener { onLockNowClick(it) }
        // Passes root instead of the clicked button; either works for finding the nav controller.
        btnClose.setOnClickListener { onCloseClick(root) }
        unlockHistoryContainer.setOnClickListener { onUnlockHistoryContainerClick(it) }
        btnUnlockHistory.setOnClickListener { onUnlockHistoryClick(it) }
        // The checked-change listener fires for programmatic changes too, which is why the
        // handlers check isActivated.
        swNormalHandle.setOnCheckedChangeListener { buttonView, isChecked -> onNormalHandleChanged(buttonView, isChecked) }
        swLockSound.setOnCheckedChangeListener { buttonView, isChecked -> onLockSoundChanged(buttonView, isChecked) }
        btnLockSetting.setOnClickListener { onLockSettingClick(it) }
        btnAddAccess.setOnClickListener { onAddAccessClick(it) }
        btnUnpair.setOnClickListener { onUnpairClick(it) }
        btnUpdate.setOnClickListener { onUpdateClick(it) }



        // use a linear layout manager
        unlockHistories = mutableListOf()
        // The adapter wraps the list just created, so later in-place edits to unlockHistories are
        // what it displays.
        viewAdapterUnlockHistory = UnlockHistoryAdapter(unlockHistories)
        // A horizontal, non-reversed strip of summary items.
        viewManagerUnlockHistory = LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false)

        recyclerViewUnlockHistory.apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManagerUnlockHistory

            // specify the adapter
            adapter = viewAdapterUnlockHistory
        }
        // This decoration overrides nothing, so it adds no offsets or drawing.
        recyclerViewUnlockHistory.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        // Any tap on a summary opens the full history screen; the tapped position is ignored.
        recyclerViewUnlockHistory.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                val action = LockDetailFragmentDirections.actionLockDetailFragmentToUnlockHistoryFragment(lockId)
                findNavController().navigate(action)
            }
        })


        accessRights = mutableListOf()
        recyclerViewAccessRight.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                // Indexes accessRights directly, which matches the adapter only because both refer
                // to the same list in the same order.
                val token = accessRights[position]
                // Only an admin can open the editor, and never for token id 1 or a token already
                // marked for removal. The token is passed as a JSON string along with MODE_EDIT.
                if (token.tokenId!= 1 && !token.passcodeToBeRemoved && isAdmin) {
                    val action = LockDetailFragmentDirections.actionLockDetailFragmentToAccessRightConfigFragment(lockId, null, Gson().toJson(token), AccessRightConfigFragment.MODE_EDIT)
                    findNavController().navigate(action)
                }
            }
        })
        // Starts hidden; the firmware check in the observer reveals it only when a newer version
        // is bundled.
        btnUpdate.visibility = View.INVISIBLE
        progressBarDownloadingHistory.visibility = View.INVISIBLE
        (activity as MainActivity).setDeviceAddress("")
        // Called here, not in onCreate, because the observer is tied to viewLifecycleOwner and
        // updates views that exist only after inflation.
        watchProfile(root)
        return root
    }

    /**
     * Registered on every start, so lock events are routed here whenever this screen is started.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setFragmentListener(this)
    }

    /**
     * Unregistered only at detach, not at stop. Callbacks can therefore still arrive while the
     * fragment is stopped but attached.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as MainActivity).unregisterFragmentListener(this)
    }

    fun watchProfile(view: View) {
        val preference = Prefs.getInstance(null)
        val username = preference.get("currentUser", "")
        // The view model factory is built for the user name stored under "currentUser", so the
        // observed profile belongs to that user.
        val factory = InjectorUtils.provideProfileViewModelFactory(requireContext(), username)
        // Scoped to this fragment, so the same ProfileViewModel instance is returned across
        // configuration changes while the fragment lives.
        viewModel = ViewModelProviders.of(this, factory).get(ProfileViewModel::class.java)
        // The observer runs on each profile emission while the view lifecycle is active. Each run
        // rebuilds the whole screen from scratch rather than patching it.
        viewModel.getProfile().observe(viewLifecycleOwner, Observer { profile ->
            val profileResponse = GsonBuilder().setPrettyPrinting().create().fromJson(profile?.data, ProfileResponse::class.java)
            // Linear search for the lock with the navigation id; the first match wins and ends the
            // loop.
            for (lock in profileResponse.locks) {
                if (lock._id == lockId) {
                    this.lock = lock
                    break
                }
            }
            // Stops this emission when the profile holds no such lock, before the lateinit lock
            // field is read or views are touched.
            if (profileResponse.locks.none { it._id == lockId }) return@Observer
            (activity as MainActivity).setLock(lock)
            // With a null lockOwner the left side is null, so isAdmin is false whenever the
            // profile username is non-null.
            isAdmin = lock.lockOwner?.username == profile.username

            // Maps the stored image name to a bundled icon. Any unknown or missing name falls back
            // to the house icon.
            val imageResource = when (lock.info.image) {
                "profileicn_04bike" -> R.mipmap.profileicn_04bike
                "profileicn_01house" -> R.mipmap.profileicn_01house
                "profileicn_02aprtm" -> R.mipmap.profileicn_02aprtm
                "profileicn_03aprtm" -> R.mipmap.profileicn_03aprtm
                "profileicn_05key" -> R.mipmap.profileicn_05key
                else -> R.mipmap.profileicn_01house
            }
            ivProfile.setImageResource(imageResource)

            var alias = lock.info.alias
            // A null or empty alias falls back to the lock's name.
            if (alias.isNullOrEmpty()) {
                alias = lock.info.name
            }
            tvLockAlias.text = alias

            // Checked from the highest band down. For example, 60 fails > 75 and passes > 50,
            // giving icn_batt_75; 11 gives icn_batt_25; 10 or less gives icn_batt_low.
            val batteryResource = if (lock.info.batteryLevel > 75) {
                R.mipmap.icn_batt_full
            }
            else if (lock.info.batteryLevel > 50) {
                R.mipmap.icn_batt_75
            }
            else if (lock.info.batteryLevel > 25) {
                R.mipmap.icn_batt_50
            }
            else if (lock.info.batteryLevel > 10) {
                R.mipmap.icn_batt_25
            }
            else {
                R.mipmap.icn_batt_low
            }
            ivBattery.setImageResource(batteryResource)
            tvBattery.text = lock.info.batteryLevel.toString() + "%"

            // deactivate the switch while setting it so the listener does not send a command
            swNormalHandle.isActivated = false
            swNormalHandle.isChecked = lock.info.isNormalLock
            swNormalHandle.isActivated = true

            // In normal-handle mode the unlock tile is disabled and greyed out. A colour matrix
            // with saturation 0 turns the icon to greyscale, and null removes the filter again.
            unlockContainer.isEnabled = !lock.info.isNormalLock
            if (unlockContainer.isEnabled) {
                tvUnlockNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorTextBlue))
                ivUnlockNow.colorFilter = null
            }
            else {
                tvUnlockNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.com_facebook_button_background_color_disabled))
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                val filter = ColorMatrixColorFilter(matrix)
                ivUnlockNow.colorFilter = filter
            }

            // Same enable and grey-out rule for the small unlock tile.
            unlockSmallContainer.isEnabled = !lock.info.isNormalLock
            if (unlockSmallContainer.isEnabled) {
                tvUnlockSmallNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorTextBlue))
                ivUnlockSmallNow.colorFilter = null
            }
            else {
                tvUnlockSmallNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.com_facebook_button_background_color_disabled))
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                val filter = ColorMatrixColorFilter(matrix)
                ivUnlockSmallNow.colorFilter = filter
            }

            // Same rule for the small lock tile, whose enabled text colour is red rather than
            // blue.
            lockSmallContainer.isEnabled = !lock.info.isNormalLock
            if (lockSmallContainer.isEnabled) {
                tvLockSmallNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorTextRed))
                ivLockSmallNow.colorFilter = null
            }
            else {
                tvLockSmallNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.com_facebook_button_background_color_disabled))
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                val filter = ColorMatrixColorFilter(matrix)
                ivLockSmallNow.colorFilter = filter
            }

            swLockSound.isActivated = false
            swLockSound.isChecked = lock.info.isLockSoundOn
            swLockSound.isActivated = true

            // Admins get the unlock summary list refilled from the lock; a null summary list
            // leaves it empty. Non-admins instead have the history, handle, sound, settings, info
            // and add-access sections hidden.
            if (isAdmin) {
                unlockHistories.clear()
                if (lock.info.unlockSummary != null) {
                    for (summary in lock.info.unlockSummary) {
                        unlockHistories.add(summary)
                    }
                }
                // An empty list shows the "no history" text. The button becomes INVISIBLE rather
                // than GONE, so it keeps its space in the layout.
                if (unlockHistories.size == 0) {
                    tvNoUnlockHistory.visibility = View.VISIBLE
                    btnUnlockHistory.visibility = View.INVISIBLE
                }
                else {
                    tvNoUnlockHistory.visibility = View.GONE
                    btnUnlockHistory.visibility = View.VISIBLE
                }
                viewAdapterUnlockHistory.notifyDataSetChanged()
            }
            else {
                // These GONE settings are not reversed anywhere in the observer's non-admin path.
                // The try block below, however, sets the sound, settings and unlock containers
                // again.
                unlockHistoryContainer.visibility = View.GONE
                divider2.visibility = View.GONE
                useAsNormalHandlecontainer.visibility = View.GONE
                lockSoundContainer.visibility = View.GONE
                lockSettingContainer.visibility = View.GONE
                divider3.visibility = View.GONE
                lockInfoContainer.visibility = View.GONE
                divider4.visibility = View.GONE
                btnAddAccess.visibility = View.GONE
            }

            accessRights.clear()
            // A null tokens list leaves accessRights empty, and the adapter then shows no rows.
            if (lock.tokens != null) {
                for (token in lock.tokens) {
                    accessRights.add(token)
                }
            }
            // A fresh adapter is created on each emission so it captures the current isAdmin and
            // lock id, which its rows use for remove buttons and backend calls.
            viewAdapterAccessRight = AccessRightAdapter(requireActivity(), accessRights, isAdmin, lock._id, view)
            viewManagerAccessRight = LinearLayoutManager(context)

            recyclerViewAccessRight.apply {
                setHasFixedSize(true)
                layoutManager = viewManagerAccessRight
                adapter = viewAdapterAccessRight
            }

            tvLockName.text = lock.info.name
            tvLockSerial.text = lock.info.serial
            tvLockVersion.text = lock.info.firmwareVersion

            // Picks the layout variant and bundled firmware file for the lock's hardware model,
            // then decides whether to show the update button. Any exception here is only logged,
            // and the button keeps its earlier visibility.
            try {
                // raw resource holding the latest firmware version for this hardware model
                var versionFile = "lock_version_h02"
                // Baseline before the model branches: the handle row for admins, sound and
                // settings hidden, the large unlock tile shown, and the small lock and unlock
                // tiles hidden. The branches below only override parts of this.
                if (isAdmin) {
                    useAsNormalHandlecontainer.visibility = View.VISIBLE
                }
                lockSoundContainer.visibility = View.GONE
                lockSettingContainer.visibility = View.GONE
                unlockContainer.visibility = View.VISIBLE
                unlockSmallContainer.visibility = View.GONE
                lockSmallContainer.visibility = View.GONE
                if (lock.info.hardwareModel == "") {
                    versionFile = "lock_version_h03"
                    if (isAdmin) {
                        val versionParts = lock.info.firmwareVersion.split(*charArrayOf())
                        // The version is combined as major * 10000 + minor, as in the firmware
                        // check below. The sound row is shown to admins once that value reaches
                        // 200.
                        if (versionParts[0].toInt() * 10000 + versionParts[1].toInt() >= 200) {
                            lockSoundContainer.visibility = View.VISIBLE
                        }
                    }
                }
                else if (lock.info.hardwareModel == "") {
                    // This branch hides the handle and sound rows and shows lock settings to
                    // admins.
                    versionFile = "lock_version_l100"
                    useAsNormalHandlecontainer.visibility = View.GONE
                    lockSoundContainer.visibility = View.GONE
                    if (isAdmin) {
                        lockSettingContainer.visibility = View.VISIBLE
                    }
                }
                else if (lock.info.hardwareModel == "") {
                    // This branch hides the handle and settings rows and shows the sound row to
                    // admins.
                    versionFile = "lock_version_l200"
                    useAsNormalHandlecontainer.visibility = View.GONE
                    lockSettingContainer.visibility = View.GONE
                    if (isAdmin) {
                        lockSoundContainer.visibility = View.VISIBLE
                    }
                }
                else if (lock.info.hardwareModel == "") {
                    versionFile = "lock_version_l300"
                    useAsNormalHandlecontainer.visibility = View.GONE
                    lockSettingContainer.visibility = View.GONE
                    if (isAdmin) {
                        lockSoundContainer.visibility = View.VISIBLE
                    }
                }
                else if (lock.info.hardwareModel == "") {
                    // Only this branch swaps the large unlock tile for the pair of small unlock
                    // and lock tiles. INVISIBLE keeps the large tile's space in the layout.
                    versionFile = "lock_version_l700"
                    useAsNormalHandlecontainer.visibility = View.GONE
                    if (isAdmin) {
                        lockSettingContainer.visibility = View.VISIBLE
                    }
                    unlockContainer.visibility = View.INVISIBLE
                    unlockSmallContainer.visibility = View.VISIBLE
                    lockSmallContainer.visibility = View.VISIBLE
                }
                // The raw resource is looked up by name at runtime. A name with no resource yields
                // id 0, and openRawResource then throws, which lands in the catch below.
                val inputStream = resources.openRawResource(resources.getIdentifier(versionFile, "raw", (activity as MainActivity).packageName))
                // Reads the whole bundled version file into one buffer sized by available().
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputStream.close()
                // Newlines are removed before splitting, so a trailing line break does not end up
                // in the minor part.
                val latestParts = String(buffer, Charsets.UTF_8).replace("\n", "").split(*charArrayOf())
                // versions are compared as major * 10000 + minor
                val latestVersion = latestParts[0].toInt() * 10000 + latestParts[1].toInt()
                val currentParts = lock.info.firmwareVersion.split(*charArrayOf())
                // For example, a bundled 2.3 gives 20003 and an installed 2.1 gives 20001, so the
                // update button is shown. Equal or newer installed firmware hides it.
                if (latestVersion > currentParts[0].toInt() * 10000 + currentParts[1].toInt()) {
                    btnUpdate.visibility = View.VISIBLE
                }
                else {
                    btnUpdate.visibility = View.INVISIBLE
                }
            }
            catch (e: Exception) {
                // Only exceptions with a message are logged; the rest are dropped silently.
                e.message?.let { Log.e("LockDetailFragment", it) }
            }
        })
    }


    override fun onDeviceFound(data: BleDeviceData) {
        super.onDeviceFound(data)
    }

    override fun lockDidCalibrateDoorClosedAndLocked(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndLocked(lock)
    }

    override fun lockDidCalibrateDoorClosedAndLockedFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndLockedFail(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlocked(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlocked(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlockedFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedFail(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlockedLossen(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedLossen(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock)
    }

    override fun lockDidCalibrateDoorLocked(lock: Lock) {
        super.lockDidCalibrateDoorLocked(lock)
    }

    override fun lockDidCalibrateDoorLockedFail(lock: Lock) {
        super.lockDidCalibrateDoorLockedFail(lock)
    }

    override fun lockDidCalibrateDoorSlightlyOpen(lock: Lock) {
        super.lockDidCalibrateDoorSlightlyOpen(lock)
    }

    override fun lockDidCalibrateDoorSlightlyOpenFail(lock: Lock) {
        super.lockDidCalibrateDoorSlightlyOpenFail(lock)
    }

    override fun lockDidCalibrateDoorUnlocked(lock: Lock) {
        super.lockDidCalibrateDoorUnlocked(lock)
    }

    override fun lockDidCalibrateDoorUnlockedFail(lock: Lock) {
        super.lockDidCalibrateDoorUnlockedFail(lock)
    }

    override fun lockDidCalibrateDoorUnlockedLossen(lock: Lock) {
        super.lockDidCalibrateDoorUnlockedLossen(lock)
    }

    override fun lockDidCalibrateDoorUnlockedLossenFail(lock: Lock) {
        super.lockDidCalibrateDoorUnlockedLossenFail(lock)
    }

    /**
     * Refetching the profile redraws the switches and tiles from stored state, undoing a toggle
     * the lock did not apply. The retry toast appears only if the progress dialog was up and no
     * history download was running.
     */
    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)
        viewModel.fetchProfile()
        if (activity != null) {
            if ((activity as MainActivity).isDialogShowing()) {
                (activity as MainActivity).hideDialog()
                if (!isDownloadingHistory) {
                    Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
                }

            }

        }
        // Reset on every command failure, so an interrupted history download does not leave the
        // progress bar spinning.
        isDownloadingHistory = false
        progressBarDownloadingHistory.visibility = View.INVISIBLE
    }

    override fun lockDidEnterDfu(lock: Lock) {
        super.lockDidEnterDfu(lock)
    }

    /**
     * End of a history download: clears the flag set in lockDidStartGetHistory, hides the progress
     * bar and closes the dialog.
     */
    override fun lockDidGetHistory(lock: Lock) {
        super.lockDidGetHistory(lock)
        isDownloadingHistory = false
        progressBarDownloadingHistory.visibility = View.INVISIBLE
        (activity as MainActivity).hideDialog()

    }

    override fun lockDidHandshaked(lock: Lock) {
        super.lockDidHandshaked(lock)
        // Refetching after a handshake makes the observer redraw the screen from the updated
        // profile.
        viewModel.fetchProfile()
    }

    override fun lockDidLock(lock: Lock) {
        super.lockDidLock(lock)
        (activity as MainActivity).hideDialog()
        // This uses the battery level reported with the lock event, not the profile value. At 10
        // or below the toast is replaced by a low-battery alert.
        if (lock.batteryLevel > 10) {
            Toast.makeText(activity, getString(R.string.label_locked), Toast.LENGTH_SHORT).show()
        }
        else {
            Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_locked_your_lock_battery_is_low))
        }
        // Plays the default notification sound and vibrates for 500 ms. Any failure, such as a
        // missing ringtone or vibrator, is printed and ignored, so the lock result is still shown.
        try {
            val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(FacebookSdk.getApplicationContext(), notification)
            r.play()
            val v = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            v.vibrate(500)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun lockDidLockFail(lock: Lock) {
        super.lockDidLockFail(lock)
        (activity as MainActivity).hideDialog()
        // Hides the dialog and reports the failure in an alert, not a toast.
        Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_unlock_failed))
    }

    override fun lockDidPair(lock: Lock) {
        super.lockDidPair(lock)
    }

    override fun lockDidPairFail(lock: Lock, errorMessage: String?) {
        super.lockDidPairFail(lock, errorMessage)
    }

    override fun lockDidPairKeypad(lock: Lock) {
        super.lockDidPairKeypad(lock)
    }

    override fun lockDidPairKeypadFail(lock: Lock) {
        super.lockDidPairKeypadFail(lock)
    }

    override fun lockDidRegisterFingerPrintFail(lock: Lock, errorCode: Int) {
        super.lockDidRegisterFingerPrintFail(lock, errorCode)
    }

    override fun lockDidRegisterFingerprint(lock: Lock, id: Int) {
        super.lockDidRegisterFingerprint(lock, id)
    }

    override fun lockDidRemoveFingerprint(lock: Lock) {
        super.lockDidRemoveFingerprint(lock)
    }

    override fun lockDidRemoveFingerprintFail(lock: Lock) {
        super.lockDidRemoveFingerprintFail(lock)
    }

    override fun lockDidRemovePasscode(lock: Lock) {
        super.lockDidRemovePasscode(lock)
    }

    override fun lockDidRemovePasscodeFail(lock: Lock) {
        super.lockDidRemovePasscodeFail(lock)
    }

    override fun lockDidSetAdminPasscode(lock: Lock) {
        super.lockDidSetAdminPasscode(lock)
        (activity as MainActivity).hideDialog()
        // The success text is a literal rather than a string resource.
        Toast.makeText(activity, "Admin passcode updated!", Toast.LENGTH_SHORT).show()
    }

    override fun lockDidSetAdminPasscodeFail(lock: Lock) {
        super.lockDidSetAdminPasscodeFail(lock)
        (activity as MainActivity).hideDialog()
        Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
    }

    override fun lockDidSetAutoLock(lock: Lock) {
        super.lockDidSetAutoLock(lock)
    }

    override fun lockDidSetAutoLockFail(lock: Lock) {
        super.lockDidSetAutoLockFail(lock)
    }

    override fun lockDidSetBreakInAlarm(lock: Lock) {
        super.lockDidSetBreakInAlarm(lock)
    }

    override fun lockDidSetBreakInAlarmFail(lock: Lock) {
        super.lockDidSetBreakInAlarmFail(lock)
    }

    override fun lockDidSetButtonEnabled(lock: Lock) {
        super.lockDidSetButtonEnabled(lock)
    }

    override fun lockDidSetButtonEnabledFail(lock: Lock) {
        super.lockDidSetButtonEnabledFail(lock)
    }

    override fun lockDidSetLockDirection(lock: Lock) {
        super.lockDidSetLockDirection(lock)
    }

    override fun lockDidSetLockDirectionFail(lock: Lock) {
        super.lockDidSetLockDirectionFail(lock)
    }

    /**
     * Mirrors the sound state reported by the lock into the switch, with isActivated off so the
     * change does not send another command.
     */
    override fun lockDidSetLockSound(lock: Lock) {
        super.lockDidSetLockSound(lock)
        swLockSound.isActivated = false
        swLockSound.isChecked = lock.isLockSoundOn!!
        swLockSound.isActivated = true
        (activity as MainActivity).hideDialog()

    }

    override fun lockDidSetLockSoundFail(lock: Lock) {
        super.lockDidSetLockSoundFail(lock)
        // The switch was already flipped by the user, so the refetch restores it to the stored
        // value.
        viewModel.fetchProfile()
        (activity as MainActivity).hideDialog()
        Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
    }

    /**
     * Applies the confirmed normal-handle state to the switch and the three tiles with the same
     * enable and grey-out rules the observer uses, reading the value from the lock event rather
     * than the profile.
     */
    override fun lockDidSetNormalLock(lock: Lock) {
        super.lockDidSetNormalLock(lock)
        swNormalHandle.isActivated = false
        swNormalHandle.isChecked = lock.isNormalLock
        swNormalHandle.isActivated = true
        unlockContainer.isEnabled = !lock.isNormalLock
        if (unlockContainer.isEnabled) {
            tvUnlockNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorTextBlue))
            ivUnlockNow.colorFilter = null

        }
        else {
            tvUnlockNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.com_facebook_button_background_color_disabled))
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            ivUnlockNow.colorFilter = filter
        }

        unlockSmallContainer.isEnabled = !lock.isNormalLock
        if (unlockSmallContainer.isEnabled) {
            tvUnlockSmallNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorTextBlue))
            ivUnlockSmallNow.colorFilter = null

        }
        else {
            tvUnlockSmallNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.com_facebook_button_background_color_disabled))
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            ivUnlockSmallNow.colorFilter = filter
        }

        lockSmallContainer.isEnabled = !lock.isNormalLock
        if (lockSmallContainer.isEnabled) {
            tvLockSmallNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorTextRed))
            ivLockSmallNow.colorFilter = null

        }
        else {
            tvLockSmallNow.setTextColor(ContextCompat.getColor(requireActivity(), R.color.com_facebook_button_background_color_disabled))
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            ivLockSmallNow.colorFilter = filter
        }
        (activity as MainActivity).hideDialog()
    }

    override fun lockDidSetNormalLockFail(lock: Lock) {
        super.lockDidSetNormalLockFail(lock)
        // Refetch restores the normal-handle switch and the tiles to the stored state after a
        // rejected change.
        viewModel.fetchProfile()
        (activity as MainActivity).hideDialog()
        Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
    }

    override fun lockDidSetUnlatch(lock: Lock) {
        super.lockDidSetUnlatch(lock)
    }

    override fun lockDidSetUnlatchFail(lock: Lock) {
        super.lockDidSetUnlatchFail(lock)
    }

    override fun lockDidStartGetHistory(lock: Lock) {
        super.lockDidStartGetHistory(lock)
        // Marks a history download as running, so a command failure during it closes the dialog
        // without a toast.
        isDownloadingHistory = true
        progressBarDownloadingHistory.visibility = View.VISIBLE
    }

    /**
     * After a sync, the profile is refetched so the access list and lock data reflect what the
     * lock now holds.
     */
    override fun lockDidSync(lock: Lock) {
        super.lockDidSync(lock)
        (activity as MainActivity).hideDialog()
        viewModel.fetchProfile()
    }

    override fun lockDidSyncAllPasscodes(lock: Lock) {
        super.lockDidSyncAllPasscodes(lock)
        (activity as MainActivity).hideDialog()
        viewModel.fetchProfile()
    }

    override fun lockDidUnlock(lock: Lock) {
        super.lockDidUnlock(lock)
        (activity as MainActivity).hideDialog()
        // Same 10 percent threshold as lockDidLock, and the same sound and vibration afterwards.
        if (lock.batteryLevel > 10) {
            Toast.makeText(activity, getString(R.string.label_unlocked), Toast.LENGTH_SHORT).show()
        }
        else {
            Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_unlocked_your_lock_battery_is_low))
        }
        try {
            val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(FacebookSdk.getApplicationContext(), notification)
            r.play()
            val v = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            v.vibrate(500)

        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun lockDidUnlockFail(lock: Lock) {
        super.lockDidUnlockFail(lock)
        (activity as MainActivity).hideDialog()
        Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_unlock_failed))
    }

    override fun lockDidUnpair(lock: Lock) {
        super.lockDidUnpair(lock)
        (activity as MainActivity).hideDialog()
        (activity as MainActivity).fetchProfile()
        findNavController().popBackStack(R.id.mainFragment, false)
    }

    override fun lockDidUnpairFail(lock: Lock) {
        super.lockDidUnpairFail(lock)
        (activity as MainActivity).hideDialog()
        Toast.makeText(activity, getString(R.string.dialog_unpair_failed), Toast.LENGTH_SHORT).show()
    }

    override fun lockDidUnpairKeypad(lock: Lock) {
        super.lockDidUnpairKeypad(lock)
    }

    override fun lockDidUnpairKeypadFail(lock: Lock) {
        super.lockDidUnpairKeypadFail(lock)
    }

    override fun lockDidUpdateFingerprint(lock: Lock) {
        super.lockDidUpdateFingerprint(lock)
    }

    override fun lockDidUpdateFingerprintFail(lock: Lock) {
        super.lockDidUpdateFingerprintFail(lock)
    }

    override fun lockDidUpdatePasscode(lock: Lock) {
        super.lockDidUpdatePasscode(lock)
    }

    override fun lockDidUpdatePasscodeFail(lock: Lock) {
        super.lockDidUpdatePasscodeFail(lock)
    }

    override fun lockIsWaitingForFingerprint(lock: Lock, attempt: Int) {
        super.lockIsWaitingForFingerprint(lock, attempt)
    }

    override fun lockIsWaitingForReleaseFinger(lock: Lock) {
        super.lockIsWaitingForReleaseFinger(lock)
    }

    override fun bluetoothNotAvailable(errorMessage: String) {
        super.bluetoothNotAvailable(errorMessage)
        // Refetches the profile so controls reflect stored state. activity?. skips the alert when
        // the fragment is no longer attached.
        viewModel.fetchProfile()
        activity?.runOnUiThread { showBluetoothError(errorMessage) }
    }



    /**
     * Draws one horizontal item per user summary, with a ball scaled by that user's percentage.
     */
    class UnlockHistoryAdapter(private val unlockHistories: List<ProfileResponse.UnlockSummary>) : RecyclerView.Adapter<UnlockHistoryAdapter.UnlockHistoryViewHolder>() {

        inner class UnlockHistoryViewHolder(private val binding: UnlockHistorySummaryBinding) : RecyclerView.ViewHolder(binding.root) {
            /**
             * Captured once from the inflated layout, so rescaling on rebind starts from the
             * layout width instead of a size left by the previous item.
             */
            private val ballWidth = binding.ball.layoutParams.width

            fun bind(unlockHistory: ProfileResponse.UnlockSummary) {
                binding.tvUsername.text = unlockHistory.username
                // For example, a base width of 100 px and a percentage of 0.4 give 40 px. The
                // height copies the width so the ball keeps equal sides.
                binding.ball.layoutParams.width = (ballWidth.toFloat() * unlockHistory.percentage.toFloat()).toInt()
                binding.ball.layoutParams.height = binding.ball.layoutParams.width
            }
        }

        override fun getItemCount(): Int = unlockHistories.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnlockHistoryViewHolder {
            val binding = UnlockHistorySummaryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return UnlockHistoryViewHolder(binding)
        }

        override fun onBindViewHolder(holder: UnlockHistoryViewHolder, position: Int) = holder.bind(unlockHistories[position])
    }

    /**
     * Lists a lock's tokens. View type 1 uses the admin layout and all others use the editable row
     * with a remove button for admins.
     */
    class AccessRightAdapter(val activity: FragmentActivity,
                             private val accessRights: List<ProfileResponse.Token>,
                             private val isAdmin: Boolean,
                             val lockId: String,
                             val view: View) : RecyclerView.Adapter<AccessRightAdapter.AccessRightViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            // token id 1 is the admin token
            return if (accessRights[position].tokenId == 1) 1 else 0
        }

        /**
         * Holds the generic ViewBinding because the two view types inflate different binding
         * classes.
         */
        inner class AccessRightViewHolder(private val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

            /**
             * Returns a shared label for all seven days, Monday to Friday only, or Saturday and
             * Sunday only. Any other combination is built up day by day.
             */
            private fun weekdayDescription(weekday: ProfileResponse.Weekday): String {
                if (weekday.monday && weekday.tuesday && weekday.wednesday && weekday.thursday && weekday.friday && weekday.saturday && weekday.sunday) {
                    return activity.getString(R.string.label_everyday)
                }
                if (weekday.monday && weekday.tuesday && weekday.wednesday && weekday.thursday && weekday.friday && !weekday.saturday && !weekday.sunday) {
                    return activity.getString(R.string.label_weekday)
                }
                if (!weekday.monday && !weekday.tuesday && !weekday.wednesday && !weekday.thursday && !weekday.friday && weekday.saturday && weekday.sunday) {
                    return activity.getString(R.string.label_weekend)
                }
                var output: String = ""
                if (weekday.monday) {
                    output += ""
                }
                if (weekday.tuesday) {
                    output += ""
                }
                if (weekday.wednesday) {
                    output += ""
                }
                if (weekday.thursday) {
                    output += ""
                }
                if (weekday.friday) {
                    output += ""
                }
                if (weekday.saturday) {
                    output += ""
                }
                if (weekday.sunday) {
                    output += ""
                }
                // When the built text contains a comma, everything from the last comma onward is
                // cut off.
                if (output.contains(",")) output = output.substring(0, output.lastIndexOf(","))
                return output
            }
            private fun showRemoveDialog(token: ProfileResponse.Token, view: View) {
                Utils.showAlertDialog(activity, activity.getString(R.string.dialog_confirm), activity.getString(R.string.dialog_confirm_to_remove_this_access_right), { removeAccessRight(token) }, { onRemoveCancelled() })
            }

            /**
             * Shows the progress dialog, then runs the suspend call in a coroutine on the main
             * dispatcher.
             */
            private fun removeAccessRight(token: ProfileResponse.Token) {
                (activity as MainActivity).showDialog()
                GlobalScope.launch (Dispatchers.Main){
                    deleteToken(token)
                }
            }

            /**
             * Removes the access right on the backend as RemoveAccessRight.kt's removeAccessRight
             * does, then syncs the lock.
             */
            private suspend fun deleteToken(token: ProfileResponse.Token) {
                val mainActivity = activity as MainActivity
                try {
                    // On success the progress dialog is not hidden here; doBackgroundTasks(true)
                    // runs with it still open.
                    val response = Webservice.getInstance(null).service.removeAccessRight(lockId, token.tokenId).await()
                    if (response.isSuccessful) mainActivity.doBackgroundTasks(true)
                    else { mainActivity.hideDialog(); mainActivity.showNetworkError(response.errorBody()!!.string()) }
                } catch (e: Exception) {
                    mainActivity.hideDialog()
                    Utils.showAlertDialog(activity, activity.getString(R.string.label_error), activity.getString(R.string.dialog_ops_something_went_wrong))
                }
            }

            private fun onRemoveCancelled() {

            }
            fun bind(token: ProfileResponse.Token) {
                // Admin token rows use the admin layout, so binding returns here before the cast
                // to AccessRightBinding, which would fail for that layout.
                if (token.tokenId == 1) return
                val tokenBinding = binding as AccessRightBinding
                // Icon priority is a positive fingerprint id, then any non-null passcode, then the
                // mobile icon.
                if (token.fingerprintId != null && token.fingerprintId!! > 0) {
                    tokenBinding.ivAccessType.setImageResource(R.mipmap.icn_fingerprint)
                }
                else if (token.passcode != null) {
                    tokenBinding.ivAccessType.setImageResource(R.mipmap.icn_passcode)
                }
                else {
                    tokenBinding.ivAccessType.setImageResource(R.mipmap.icn_mobile)
                }
                // A non-blank passcode is shown instead of a user name. Synced shows ready at full
                // opacity, activated but unsynced shows pending sync, and otherwise it shows
                // pending activation at half opacity.
                if (token.passcode != null && !token.passcode.isBlank()) {
                    tokenBinding.tvAccessUsername?.text = token.passcode
                    if (token.passcodeSynced) {
                        tokenBinding.tvAccessInfo.text = activity.getString(R.string.lock_ready_to_use)
                        tokenBinding.root.alpha = 1f
                    }
                    else if (token.passcodeActivated) {
                        tokenBinding.tvAccessInfo.text = activity.getString(R.string.lock_pending_to_sync)
                        tokenBinding.root.alpha = 1f
                    }
                    else {
                        tokenBinding.tvAccessInfo.text = activity.getString(R.string.lock_pending_to_activate)
                        tokenBinding.root.alpha = 0.5f
                    }

                }
                else {
                    // fall back from first name to username to e-mail
                    var user = token.user?.name?.first
                    if (user.isNullOrBlank()) user = token.user?.username
                    if (user.isNullOrBlank()) user = token.user?.email
                    tokenBinding.tvAccessUsername?.text = user

                }
                // Checked after the passcode block, so "to be removed" overrides the status text
                // and dims the row whatever the sync state.
                if (token.passcodeToBeRemoved) {
                    tokenBinding.tvAccessInfo.text = activity.getString(R.string.lock_to_be_removed)
                    tokenBinding.root.alpha = 0.5f
                }
                tokenBinding.tvAccessWeekday.text = weekdayDescription(token.info.weekday)
                var tokenInfo = token.info
                // Hidden first on each bind, because holders are reused and could still show an
                // earlier token's time range.
                tokenBinding.tvAccessTime.visibility = View.GONE
                if (tokenInfo.timeValidFrom != null &&
                    !tokenInfo.timeValidFrom.isBlank() &&
                    tokenInfo!!.timeValidTo != null &&
                    !tokenInfo.timeValidTo.isBlank()) {
                    tokenBinding.tvAccessTime.visibility = View.VISIBLE
                    tokenBinding.tvAccessTime.text = tokenInfo.timeValidFrom + "-" + tokenInfo.timeValidTo
                }
                tokenBinding.tvAccessDate.visibility = View.GONE
                // Dates are shown only when both ends are non-blank. They are parsed as yyyy-MM-dd
                // and reformatted as day, short month name in the default locale, and year.
                if (tokenInfo.dateValidFrom != null &&
                    !tokenInfo.dateValidFrom.isBlank() &&
                    tokenInfo!!.dateValidTo != null &&
                    !tokenInfo.dateValidTo.isBlank()) {
                    val inputFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
                    val dateValidFrom: Date? = inputFormat.parse(tokenInfo.dateValidFrom)
                    val dateValidTo: Date? = inputFormat.parse(tokenInfo.dateValidTo)
                    val dateFormatter: DateFormat = SimpleDateFormat("dd MMM yyyy")
                    tokenBinding.tvAccessDate.visibility = View.VISIBLE
                    tokenBinding.tvAccessDate.text = dateFormatter.format(dateValidFrom) + " - " + dateFormatter.format(dateValidTo)
                }

                // Reset on each bind; shown only when exactly one unlock remains.
                tokenBinding.tvAccessSingle.visibility = View.GONE
                if (tokenInfo.remainingUnlockCount == 1) {
                    tokenBinding.tvAccessSingle.visibility = View.VISIBLE
                }

                // The listener is replaced on each bind so a reused holder removes the token it
                // now shows. The button itself is visible only to admins.
                tokenBinding.btnRemove.setOnClickListener { showRemoveDialog(token, it) }
                if (isAdmin) tokenBinding.btnRemove?.visibility = View.VISIBLE
                else tokenBinding.btnRemove?.visibility = View.GONE

            }
        }

        override fun getItemCount(): Int = accessRights.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccessRightViewHolder {
            // create a new view holder, admin tokens use their own layout
            if (viewType == 1) {
                return AccessRightViewHolder(AccessRightAdminBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
            return AccessRightViewHolder(
                AccessRightBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }

        override fun onBindViewHolder(holder: AccessRightViewHolder, position: Int) = holder.bind(accessRights[position])
    }
}
