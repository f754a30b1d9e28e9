/*
 * Shows and edits the settings of the one lock whose id arrives as a navigation argument, by
 * reading it from the current user's profile and sending changes through the hosting MainActivity.
 * When the user flips a switch, the fragment shows the activity's dialog and calls the matching
 * setter, and the activity later reports back through the FragmentListener callbacks. Those
 * callbacks either set the switch from the reported lock state or fetch the profile again, and
 * each profile update resets every switch from the stored lock. Every change the code makes to a
 * switch is wrapped in isActivated false and then true, so a listener sends a command only for a
 * user's change. The fragment registers as listener in onStart and unregisters in onDetach, and
 * the host activity must be a MainActivity.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.ui.main.ProfileViewModel
import com.rendatia.januslock.utilities.InjectorUtils
import com.rendatia.januslock.utilities.Utils
import com.google.gson.GsonBuilder

class LockSettingFragment() : Fragment(), MainActivity.FragmentListener {


    /**
     * Set in onCreate from the navigation arguments, before any view exists; profile updates and
     * both calibration routes use it to pick or name this lock.
     */
    private lateinit var lockId:String
    /**
     * Assigned only when the observed profile has a lock whose _id equals lockId. A profile update
     * without it is skipped, so the screen keeps what it last showed.
     */
    private lateinit var lock: ProfileResponse.Lock

    /**
     * On each switch, isActivated serves as a flag meaning "a check change here is the user's".
     * The code clears it around its own isChecked writes so the listener does not send a command
     * back to the lock.
     */
    private lateinit var swLockSound: Switch
    private lateinit var swAutoLock: Switch
    private lateinit var swBreakInAlarm: Switch
    private lateinit var btnCalibrate: Button
    private lateinit var btnClose: Button
    private lateinit var btnSmartLockCalibration:Button
    private lateinit var swUnlatch:Switch
    private lateinit var swButtonEnabled:Switch

    /**
     * These rows are visible only for the L700 hardware model and are hidden for every other
     * model.
     */
    private lateinit var containerUnlatch:ConstraintLayout
    private lateinit var containerSmartLockCalibration:ConstraintLayout
    private lateinit var containerButtonEnabled:ConstraintLayout

    private lateinit var viewModel: ProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navArgs delegate reads the fragment's arguments bundle, so lockId is ready before
        // onCreateView and watchProfile use it.
        val args: LockSettingFragmentArgs by navArgs()
        lockId = args.lockId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_lock_setting, container, false)
        btnClose = view.findViewById<Button>(R.id.btnClose)
        btnClose.setOnClickListener { v: View ->
            findNavController().popBackStack()
        }

        swLockSound = view.findViewById<Switch>(R.id.swLockSound)
        // The listener sends a command only while isActivated is true; the showDialog call is
        // later matched by hideDialog in the lockDidSetLockSound callbacks.
        swLockSound.setOnCheckedChangeListener { buttonView, isChecked ->
            if(swLockSound.isActivated) {
                (activity as MainActivity).showDialog()
                (activity as MainActivity).setLockSound(isChecked)
            }
        }

        swAutoLock = view.findViewById<Switch>(R.id.swAutoLock)
        swAutoLock.setOnCheckedChangeListener { buttonView, isChecked ->
            if(lock.info.isCalibrated!!){
                if(swAutoLock.isActivated) {
                    (activity as MainActivity).showDialog()
                    (activity as MainActivity).setAutoLock(isChecked)
                }

            } else if(swAutoLock.isActivated){
                // For an uncalibrated lock the switch goes back to the stored auto-lock value with
                // the flag cleared, so the revert does not run this listener's command branch, and
                // then the user is told to calibrate.
                swAutoLock.isActivated = false
                swAutoLock.isChecked = lock.info.isAutoLock!!
                swAutoLock.isActivated = true
                Utils.showAlertDialog(requireContext(),
                    getString(R.string.label_error),
                    getString(R.string.dialog_please_calibrate_the_lock_first)
                )
            }



        }

        swBreakInAlarm = view.findViewById<Switch>(R.id.swBreakInAlarm)
        swBreakInAlarm.setOnCheckedChangeListener { buttonView, isChecked ->
            if(lock.info.isCalibrated!!){
                if(swBreakInAlarm.isActivated) {
                    (activity as MainActivity).showDialog()
                    (activity as MainActivity).setBreakInAlarm(isChecked)
                }

            } else if(swBreakInAlarm.isActivated){
                swBreakInAlarm.isActivated = false
                swBreakInAlarm.isChecked = lock.info.isBreakInAlarmOn!!
                swBreakInAlarm.isActivated = true
                Utils.showAlertDialog(requireContext(),
                    getString(R.string.label_error),
                    getString(R.string.dialog_please_calibrate_the_lock_first)
                )
            }

        }

        btnCalibrate = view.findViewById<Button>(R.id.btnCalibrate)
        btnCalibrate.setOnClickListener {
            // Clearing the flags before leaving keeps check changes that happen while this screen
            // is not in front from sending commands; onStart sets the flags again.
            swLockSound.isActivated = false
            swAutoLock.isActivated = false
            swBreakInAlarm.isActivated = false

            val action = LockSettingFragmentDirections.actionLockSettingFragmentToLockCalibrationFragment(lockId)
            findNavController().navigate(action)
        }

        swUnlatch = view.findViewById(R.id.swUnlatch)
        swUnlatch.setOnCheckedChangeListener { buttonView, isChecked ->
            if(swUnlatch.isActivated){
                (activity as MainActivity).showDialog()
                (activity as MainActivity).setUnlatch(isChecked)
            }
        }

        swButtonEnabled = view.findViewById(R.id.swButtonEnabled)
        swButtonEnabled.setOnCheckedChangeListener { buttonView, isChecked ->
            if(swButtonEnabled.isActivated){
                (activity as MainActivity).showDialog()
                (activity as MainActivity).setButtonEnabled(isChecked)
            }
        }

        btnSmartLockCalibration = view.findViewById<Button>(R.id.btnSmartLockCalibration)

        btnSmartLockCalibration.setOnClickListener {
            // Needs lock to be assigned, because it reads the alias from it. It passes false, the
            // alias and lockId to the L700 calibration destination.
            val action = LockSettingFragmentDirections.actionLockSettingFragmentToLockCalibrationDirectionL700(
                false,
                lock.info.alias,
                lockId
            )
            findNavController().navigate(action)
        }

        containerUnlatch = view.findViewById(R.id.containerUnlatch)
        containerSmartLockCalibration = view.findViewById(R.id.containerSmartLockCalibration)
        containerButtonEnabled = view.findViewById(R.id.containerButtonEnabled)

        (activity as MainActivity).lock

        // Called last so that every switch and container the observer writes to has already been
        // found.
        watchProfile(view)
        return view
    }

    /**
     * Balances setFragmentListener in onStart, so the activity stops sending lock callbacks to
     * this fragment.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as MainActivity).unregisterFragmentListener(this)
    }


    /**
     * Observes the current user's profile for the view's lifetime. Each update that lists this lock
     * re-reads it and resyncs every switch without triggering commands.
     */
    fun watchProfile(view: View){
        val prefs = Prefs.getInstance(null)
        // The view model is scoped to this fragment. Its factory gets the context and the current
        // user read from Prefs, so the profile it serves is that user's.
        viewModel = ViewModelProviders
            .of(
                this,
                InjectorUtils.provideProfileViewModelFactory(requireContext(),
                    prefs.get<String>("currentUser", "")
                )
            ).get(ProfileViewModel::class.java)
        val profileObserver = Observer<Profile?>{ profile ->
            Log.d("janusLog", "lockSettingFragment: ${profile?.data}")
            // Gson parses the profile's raw JSON data into a ProfileResponse on every update.
            val profileData = GsonBuilder().setPrettyPrinting().create().fromJson(profile?.data, ProfileResponse::class.java)
            Log.d("janusLog", "lockSettingFragment: ${profileData}")
            // Stops at the first lock whose _id matches. With two entries sharing the id, the
            // earlier one wins.
            for(lockItem in profileData.locks){
                if(lockItem._id == lockId) {
                    lock = lockItem
                    break
                }
            }
            // If no lock matches, the update is dropped before anything is touched, so lock and
            // the switches keep their last values.
            if (profileData.locks.none { it._id == lockId }) return@Observer

            (activity as MainActivity).setLock(lock)
            // Each switch is set with its flag cleared, so syncing from the profile does not send
            // the same value back to the lock.
            swLockSound.isActivated = false
            swLockSound.isChecked = lock.info.isLockSoundOn
            swLockSound.isActivated = true

            swAutoLock.isActivated = false
            swAutoLock.isChecked = lock.info.isAutoLock!!
            swAutoLock.isActivated = true

            swBreakInAlarm.isActivated = false
            swBreakInAlarm.isChecked = lock.info.isBreakInAlarmOn!!
            swBreakInAlarm.isActivated = true

            swUnlatch.isActivated = false
            swUnlatch.isChecked = lock.info.isUnlatchOn!!
            swUnlatch.isActivated = true

            swButtonEnabled.isActivated = false
            swButtonEnabled.isChecked = lock.info.isButtonEnabled!!
            swButtonEnabled.isActivated = true

            // Only the exact string "L700" shows the unlatch, smart-lock calibration and button
            // rows, and any other model hides all three.
            if(lock.info.hardwareModel == "L700"){
                containerUnlatch.visibility = View.VISIBLE
                containerSmartLockCalibration.visibility = View.VISIBLE
                containerButtonEnabled.visibility = View.VISIBLE
            } else{
                containerUnlatch.visibility = View.GONE
                containerSmartLockCalibration.visibility = View.GONE
                containerButtonEnabled.visibility = View.GONE
            }

        }

        // Tied to the view's lifecycle, so the observer goes away with the view and is added again
        // when the view is rebuilt.
        viewModel.profile.observe(viewLifecycleOwner, profileObserver)
    }


    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setFragmentListener(this)
        // These flags turn on user-driven commands once the screen is started, after any clearing
        // done by the calibrate button.
        swLockSound.isActivated = true
        swAutoLock.isActivated = true
        swBreakInAlarm.isActivated = true
        swUnlatch.isActivated = true
        swButtonEnabled.isActivated = true
        // Each start reloads the profile, so the observer resyncs the switches with the stored
        // lock state.
        viewModel.fetchProfile()
    }

    override fun lockDidSync(lock: Lock) {
        super.lockDidSync(lock)
        (activity as MainActivity).hideDialog()
        // A sync result closes the dialog and reloads the profile, which redraws the switches
        // through the observer.
        viewModel.fetchProfile()
    }

    override fun bluetoothNotAvailable(errorMessage: String) {
        super.bluetoothNotAvailable(errorMessage)
        // The reload returns the switches to the stored state. The alert goes through
        // runOnUiThread so that it is shown on the main thread, and it is skipped if the fragment
        // has no activity.
        viewModel.fetchProfile()
        activity?.runOnUiThread(Runnable {
            Utils.showAlertDialog(requireContext(),
                getString(R.string.label_error),
                errorMessage)
        })
    }

    override fun lockDidSetAutoLock(lock: Lock) {
        super.lockDidSetAutoLock(lock)
        // A success sets the switch from the state the lock reported, not from the tap that sent
        // the command.
        swAutoLock.isActivated = false
        swAutoLock.isChecked = lock.isAutoLock!!
        swAutoLock.isActivated = true
        (activity as MainActivity).hideDialog()
    }

    override fun lockDidSetBreakInAlarm(lock: Lock) {
        super.lockDidSetBreakInAlarm(lock)
        swBreakInAlarm.isActivated = false
        swBreakInAlarm.isChecked = lock.isBreakInAlarmOn!!
        swBreakInAlarm.isActivated = true
        (activity as MainActivity).hideDialog()
    }

    override fun lockDidSetLockSound(lock: Lock) {
        super.lockDidSetLockSound(lock)
        swLockSound.isActivated = false
        swLockSound.isChecked = lock.isLockSoundOn!!
        swLockSound.isActivated = true
        (activity as MainActivity).hideDialog()
    }

    override fun lockDidSetAutoLockFail(lock: Lock) {
        super.lockDidSetAutoLockFail(lock)
        // For auto-lock, break-in alarm and lock sound, a failure undoes the tap by reloading the
        // profile and letting the observer reset the switch.
        viewModel.fetchProfile()
        (activity as MainActivity).hideDialog()
        Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
    }

    override fun lockDidSetBreakInAlarmFail(lock: Lock) {
        super.lockDidSetBreakInAlarmFail(lock)
        viewModel.fetchProfile()
        (activity as MainActivity).hideDialog()
        Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
    }

    override fun lockDidSetLockSoundFail(lock: Lock) {
        super.lockDidSetLockSoundFail(lock)
        viewModel.fetchProfile()
        (activity as MainActivity).hideDialog()
        Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
    }

    override fun lockDidSetUnlatch(lock: Lock) {
        super.lockDidSetUnlatch(lock)
        swUnlatch.isActivated = false
        swUnlatch.isChecked = lock.isUnlatchOn!!
        swUnlatch.isActivated = true
        (activity as MainActivity).hideDialog()
    }

    override fun lockDidSetUnlatchFail(lock: Lock) {
        super.lockDidSetUnlatchFail(lock)
        // For unlatch and button-enabled, a failure instead resets the switch right away from the
        // lock object passed in, with no profile reload.
        swUnlatch.isActivated = false
        swUnlatch.isChecked = lock.isUnlatchOn!!
        swUnlatch.isActivated = true
        (activity as MainActivity).hideDialog()
        Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
    }

    override fun lockDidSetButtonEnabled(lock: Lock) {
        super.lockDidSetButtonEnabled(lock)
        swButtonEnabled.isActivated = false
        swButtonEnabled.isChecked = lock.isButtonEnabled!!
        swButtonEnabled.isActivated = true
        (activity as MainActivity).hideDialog()
    }

    override fun lockDidSetButtonEnabledFail(lock: Lock) {
        super.lockDidSetButtonEnabledFail(lock)
        swButtonEnabled.isActivated = false
        swButtonEnabled.isChecked = lock.isButtonEnabled!!
        swButtonEnabled.isActivated = true
        (activity as MainActivity).hideDialog()
        Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
    }

    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)
        // The profile is always reloaded. The dialog is closed and the toast shown only while a
        // dialog is up, so a failure with no command waiting makes no toast.
        viewModel.fetchProfile()
        if (activity != null) {
            (activity as MainActivity).apply {
                if(this.isDialogShowing()){
                    this.hideDialog()
                    Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
