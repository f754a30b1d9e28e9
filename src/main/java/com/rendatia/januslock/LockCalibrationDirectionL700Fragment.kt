/*
 * Guides the user through a three-step calibration of the lock's turning direction. Each tap on
 * the begin button asks MainActivity to record one lever position, chosen by calibrationStep. The
 * matching success callback then moves calibrationStep forward and swaps the image, description
 * and button label. Failure callbacks and lockDidCommandFail reset the controls through
 * generalFailHandler so the same step can be retried. The fragment registers as MainActivity's
 * listener in onStart and unregisters in onDetach, and after the last step of a pairing it
 * navigates to the pairing-done screen.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.utilities.Utils

/**
 * Receives lock events as a MainActivity.FragmentListener, but only the direction-calibration
 * results, their failures and generic command failures change this screen.
 */
class LockCalibrationDirectionL700Fragment : Fragment(), MainActivity.FragmentListener {

    private val TAG = "CalibrationDirectionL700"
    /**
     * Copied from the navigation arguments in onCreate.
     */
    private var lockId: String? = null
    /**
     * Set in onCreate from the arguments and passed on to the pairing-done screen after the final
     * step.
     */
    private lateinit var lockname: String

    /**
     * Read only in onCreate, so arguments are copied into fields once per fragment instance.
     */
    private val args: LockCalibrationDirectionL700FragmentArgs by navArgs()

    private lateinit var btnClose: Button
    private lateinit var btnNext: Button
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var spinner: ProgressBar
    private lateinit var btnBegin: Button

    private lateinit var imageView: ImageView
    /**
     * Taken from MainActivity in onCreateView and used to pick the first image. The callbacks
     * receive their own lock parameter, which shadows this field inside them.
     */
    private lateinit var lock: Lock

    /**
     * Defaults to true but is overwritten from the arguments. Only the final success callback
     * reads it, to decide whether to leave this screen.
     */
    private var isPairingProcess = true

    /**
     * Advanced only by success callbacks and never moved back. After a failure, the next tap
     * therefore repeats the same step.
     */
    private var calibrationStep = CalibrationStep.locking_direction_step_1

    /**
     * Each constant maps to one MainActivity command in calibrationProcess: step_1 to
     * calibrationDoorLocked, step_2 to calibrationDoorUnlocked, step_3 to
     * calibrationDoorUnlockedLossen.
     */
    enum class CalibrationStep {
        locking_direction_step_1,
        locking_direction_step_2,
        locking_direction_step_3
    }

    /**
     * The error dialog is posted to the UI thread. If the fragment has no activity, no dialog is
     * shown.
     */
    override fun bluetoothNotAvailable(errorMessage: String) {
        super.bluetoothNotAvailable(errorMessage)
        activity?.runOnUiThread { showBluetoothError(errorMessage) }
    }

    /**
     * Uses requireContext, so this needs the fragment to still be attached when the posted block
     * runs.
     */
    private fun showBluetoothError(errorMessage: String) {
        Utils.showAlertDialog(requireContext(), getString(R.string.label_error), errorMessage)
    }

    /**
     * Sends the command for the current step and waits for a callback. The spinner is shown and
     * the begin button hidden so that no second command is sent while one is pending. For example,
     * at step_2 a tap calls calibrationDoorUnlocked, and lockDidCalibrateDoorUnlocked then moves
     * to step_3.
     */
    fun calibrationProcess() {
        when (calibrationStep) {
            CalibrationStep.locking_direction_step_1 -> {
                spinner.visibility = View.VISIBLE
                btnBegin.visibility = View.INVISIBLE

                (activity as MainActivity).calibrationDoorLocked()
            }
            CalibrationStep.locking_direction_step_2 -> {
                spinner.visibility = View.VISIBLE
                btnBegin.visibility = View.INVISIBLE

                (activity as MainActivity).calibrationDoorUnlocked()
            }
            CalibrationStep.locking_direction_step_3 -> {
                spinner.visibility = View.VISIBLE
                btnBegin.visibility = View.INVISIBLE

                (activity as MainActivity).calibrationDoorUnlockedLossen()
            }
        }
    }

    /**
     * Restores the idle controls but leaves calibrationStep unchanged, so the user retries the
     * step that failed.
     */
    fun generalFailHandler() {
        spinner.visibility = View.INVISIBLE
        btnBegin.visibility = View.VISIBLE

        // A toast appears only when MainActivity reports an open dialog. Otherwise the controls
        // are reset with no message.
        if (activity != null && (activity as MainActivity).isDialogShowing()) {
            (activity as MainActivity).hideDialog()
            val toast = Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onDeviceFound(data: BleDeviceData) {
        super.onDeviceFound(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockId = args.lockId
        lockname = args.lockName
        isPairingProcess = args.isPairingProcess
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_lock_calibration_direction_l700, container, false)

        btnClose = root.findViewById(R.id.btnClose)
        // Leaves the calibration at whatever step it reached by popping this screen.
        btnClose.setOnClickListener { findNavController().popBackStack() }

        btnNext = root.findViewById(R.id.btnNext)
        btnNext.setOnClickListener { }
        btnNext.visibility = View.GONE

        imageView = root.findViewById(R.id.imageView)

        tvTitle = root.findViewById(R.id.tvTitle)
        tvDesc = root.findViewById(R.id.tvDesc)

        // Must run before the hardwareModel check below, because lock is lateinit.
        lock = (activity as MainActivity).lock

        spinner = root.findViewById(R.id.spinner)
        // Hidden until a command is in flight. calibrationProcess shows it, and the callbacks hide
        // it again.
        spinner.visibility = View.INVISIBLE
        spinner.animate()

        btnBegin = root.findViewById(R.id.btnBegin)
        // Every tap runs the command for the current calibrationStep.
        btnBegin.setOnClickListener { calibrationProcess() }

        // Compares the model as an exact string. Any other model gets the generic first image,
        // while the later steps always show L700 images.
        if (lock.hardwareModel == "L700") {
            imageView.setImageResource(R.mipmap.door_calibration_l700_1)
        } else {
            imageView.setImageResource(R.mipmap.door_calibration_2)
        }

        return root
    }

    /**
     * Registers on every start so that calibration results reach this fragment while it is
     * visible.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setFragmentListener(this)
    }

    /**
     * Unregisters on detach, not on stop, so callbacks that arrive while the fragment is stopped
     * can still update its views.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as MainActivity).unregisterFragmentListener(this)
    }

    /**
     * This callback and all later overrides except the direction-step ones, their failures and
     * lockDidCommandFail only defer to the interface defaults.
     */
    override fun lockDidCalibrateDoorClosedAndLocked(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndLocked(lock)
    }

    /**
     * First position recorded. Moves to step_2 and asks the user to hold the lever in the
     * unlatched position before tapping again.
     */
    override fun lockDidCalibrateDoorLocked(lock: Lock) {
        super.lockDidCalibrateDoorLocked(lock)

        calibrationStep = CalibrationStep.locking_direction_step_2
        imageView.setImageResource(R.mipmap.door_calibration_l700_2)
        tvDesc.text = getString(R.string.label_turn_the_thumb_turn_lever_in_the_unlock_position_all_the_way_hold_it_in_the_unlatched_position_until_the_next_step)

        btnBegin.setText(getString(R.string.cta_yes_holding_it_in_the_unlatched_position))

        spinner.visibility = View.INVISIBLE
        btnBegin.visibility = View.VISIBLE
    }

    /**
     * Step 1 failed. calibrationStep stays at step_1.
     */
    override fun lockDidCalibrateDoorLockedFail(lock: Lock) {
        super.lockDidCalibrateDoorLockedFail(lock)
        generalFailHandler()
    }

    /**
     * Second position recorded. Moves to step_3 and asks the user to turn the lever back and
     * loosen it.
     */
    override fun lockDidCalibrateDoorUnlocked(lock: Lock) {
        super.lockDidCalibrateDoorUnlocked(lock)

        calibrationStep = CalibrationStep.locking_direction_step_3
        imageView.setImageResource(R.mipmap.door_calibration_l700_3)
        tvDesc.text = getString(R.string.label_turn_the_thumb_turn_lever_in_the_opposite_direction_and_lossen_it)

        btnBegin.setText(getString(R.string.cta_yes))

        spinner.visibility = View.INVISIBLE
        btnBegin.visibility = View.VISIBLE
    }

    /**
     * Step 2 failed. calibrationStep stays at step_2.
     */
    override fun lockDidCalibrateDoorUnlockedFail(lock: Lock) {
        super.lockDidCalibrateDoorUnlockedFail(lock)
        generalFailHandler()
    }

    /**
     * Final position recorded. Both the spinner and the begin button are hidden, so no further
     * command can be sent from this screen.
     */
    override fun lockDidCalibrateDoorUnlockedLossen(lock: Lock) {
        super.lockDidCalibrateDoorUnlockedLossen(lock)

        tvDesc.text = getString(R.string.label_door_calibration_complete)

        spinner.visibility = View.INVISIBLE
        btnBegin.visibility = View.INVISIBLE

        // Outside pairing, the screen stays on the completion text and the user leaves with the
        // close button.
        if (isPairingProcess) {

            // lock here is the callback parameter, so the battery level comes from the event and
            // not from the field. The second argument is passed as null.
            val action =
                LockCalibrationDirectionL700FragmentDirections.actionLockCalibrationDirectionL700ToPairNewLockDoneFragment(
                    lockname,
                    null,
                lock.batteryLevel)
            findNavController().navigate(action)

        }
    }

    /**
     * Step 3 failed. calibrationStep stays at step_3 and the loosen command can be retried.
     */
    override fun lockDidCalibrateDoorUnlockedLossenFail(lock: Lock) {
        super.lockDidCalibrateDoorUnlockedLossenFail(lock)
        generalFailHandler()
    }

    override fun lockDidCalibrateDoorClosedAndUnlockedLossen(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedLossen(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlocked(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlocked(lock)
    }

    override fun lockDidCalibrateDoorClosedAndUnlockedFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedFail(lock)
    }

    override fun lockDidCalibrateDoorClosedAndLockedFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndLockedFail(lock)
    }

    /**
     * Slightly-open calibration is not one of the steps this screen sends, so its result changes
     * nothing here.
     */
    override fun lockDidCalibrateDoorSlightlyOpen(lock: Lock) {
        super.lockDidCalibrateDoorSlightlyOpen(lock)
    }

    override fun lockDidCalibrateDoorSlightlyOpenFail(lock: Lock) {
        super.lockDidCalibrateDoorSlightlyOpenFail(lock)
    }

    override fun lockDidRemoveFingerprint(lock: Lock) {
        super.lockDidRemoveFingerprint(lock)
    }

    override fun lockDidRemoveFingerprintFail(lock: Lock) {
        super.lockDidRemoveFingerprintFail(lock)
    }

    /**
     * Fingerprint results arrive because the listener is shared, but they do not affect
     * calibration.
     */
    override fun lockDidRegisterFingerPrintFail(lock: Lock, errorCode: Int) {
        super.lockDidRegisterFingerPrintFail(lock, errorCode)
    }

    override fun lockDidRegisterFingerprint(lock: Lock, id: Int) {
        super.lockDidRegisterFingerprint(lock, id)
    }

    override fun lockIsWaitingForReleaseFinger(lock: Lock) {
        super.lockIsWaitingForReleaseFinger(lock)
    }

    override fun lockDidHandshaked(lock: Lock) {
        super.lockDidHandshaked(lock)
    }

    override fun lockDidRemovePasscode(lock: Lock) {
        super.lockDidRemovePasscode(lock)
    }

    override fun lockDidRemovePasscodeFail(lock: Lock) {
        super.lockDidRemovePasscodeFail(lock)
    }

    override fun lockDidPairKeypad(lock: Lock) {
        super.lockDidPairKeypad(lock)
    }

    override fun lockDidPairKeypadFail(lock: Lock) {
        super.lockDidPairKeypadFail(lock)
    }

    override fun lockDidUnpairKeypad(lock: Lock) {
        super.lockDidUnpairKeypad(lock)
    }

    override fun lockDidUnpairKeypadFail(lock: Lock) {
        super.lockDidUnpairKeypadFail(lock)
    }

    override fun lockDidSetUnlatch(lock: Lock) {
        super.lockDidSetUnlatch(lock)
    }

    override fun lockDidSetUnlatchFail(lock: Lock) {
        super.lockDidSetUnlatchFail(lock)
    }

    override fun lockDidSetAutoLock(lock: Lock) {
        super.lockDidSetAutoLock(lock)
    }

    override fun lockDidSetAutoLockFail(lock: Lock) {
        super.lockDidSetAutoLockFail(lock)
    }

    override fun lockDidUnpair(lock: Lock) {
        super.lockDidUnpair(lock)
    }

    override fun lockDidUnpairFail(lock: Lock) {
        super.lockDidUnpairFail(lock)
    }

    override fun lockDidLock(lock: Lock) {
        super.lockDidLock(lock)
    }

    override fun lockDidLockFail(lock: Lock) {
        super.lockDidLockFail(lock)
    }

    override fun lockDidUnlock(lock: Lock) {
        super.lockDidUnlock(lock)
    }

    override fun lockDidUnlockFail(lock: Lock) {
        super.lockDidUnlockFail(lock)
    }

    override fun lockIsWaitingForFingerprint(lock: Lock, attempt: Int) {
        super.lockIsWaitingForFingerprint(lock, attempt)
    }

    /**
     * A generic command failure is handled like a failure of whichever step is pending, so the
     * controls return to idle.
     */
    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)
        generalFailHandler()
    }

    override fun lockDidUpdatePasscode(lock: Lock) {
        super.lockDidUpdatePasscode(lock)
    }

    override fun lockDidUpdatePasscodeFail(lock: Lock) {
        super.lockDidUpdatePasscodeFail(lock)
    }

    override fun lockDidPair(lock: Lock) {
        super.lockDidPair(lock)
    }

    override fun lockDidPairFail(lock: Lock, error: String?) {
        super.lockDidPairFail(lock, error)
    }

    override fun lockDidStartGetHistory(lock: Lock) {
        super.lockDidStartGetHistory(lock)
    }

    override fun lockDidEnterDfu(lock: Lock) {
        super.lockDidEnterDfu(lock)
    }

    override fun lockDidGetHistory(lock: Lock) {
        super.lockDidGetHistory(lock)
    }

    override fun lockDidSync(lock: Lock) {
        super.lockDidSync(lock)
    }

    override fun lockDidUpdateFingerprint(lock: Lock) {
        super.lockDidUpdateFingerprint(lock)
    }

    override fun lockDidUpdateFingerprintFail(lock: Lock) {
        super.lockDidUpdateFingerprintFail(lock)
    }

    override fun lockDidSyncAllPasscodes(lock: Lock) {
        super.lockDidSyncAllPasscodes(lock)
    }

    override fun lockDidSetAdminPasscode(lock: Lock) {
        super.lockDidSetAdminPasscode(lock)
    }

    override fun lockDidSetAdminPasscodeFail(lock: Lock) {
        super.lockDidSetAdminPasscodeFail(lock)
    }

    override fun lockDidSetBreakInAlarm(lock: Lock) {
        super.lockDidSetBreakInAlarm(lock)
    }

    override fun lockDidSetBreakInAlarmFail(lock: Lock) {
        super.lockDidSetBreakInAlarmFail(lock)
    }

    /**
     * Lock-direction setting results are not counted as calibration progress here. Only the
     * default handler runs.
     */
    override fun lockDidSetLockDirection(lock: Lock) {
        super.lockDidSetLockDirection(lock)
    }

    override fun lockDidSetLockDirectionFail(lock: Lock) {
        super.lockDidSetLockDirectionFail(lock)
    }

    override fun lockDidSetButtonEnabled(lock: Lock) {
        super.lockDidSetButtonEnabled(lock)
    }

    override fun lockDidSetButtonEnabledFail(lock: Lock) {
        super.lockDidSetButtonEnabledFail(lock)
    }

    override fun lockDidSetNormalLock(lock: Lock) {
        super.lockDidSetNormalLock(lock)
    }

    override fun lockDidSetNormalLockFail(lock: Lock) {
        super.lockDidSetNormalLockFail(lock)
    }

    /**
     * Like the other settings callbacks, lock-sound results leave the calibration state and views
     * untouched.
     */
    override fun lockDidSetLockSound(lock: Lock) {
        super.lockDidSetLockSound(lock)
    }

    override fun lockDidSetLockSoundFail(lock: Lock) {
        super.lockDidSetLockSoundFail(lock)
    }
}
