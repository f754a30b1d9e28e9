/*
 * Runs a step-by-step door calibration wizard for one lock, where each press of the begin button
 * sends the command for the current step through the hosting MainActivity. The lock's success
 * callback, received through the listener interface, moves calibrationStep forward and swaps the
 * image, description and button text. The L700 hardware model gets its own images and an extra
 * step that loosens the thumb-turn lever; other models go straight from the unlocked step to the
 * slightly-open step. After the slightly-open step succeeds, the lock is disconnected and its
 * settings are sent to the web service with the calibrated flag set. A failed step brings the
 * button back without changing the step, so the next press repeats the same command.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.util.Log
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Most FragmentListener overrides below only call the interface default; only the calibration
 * callbacks used by the wizard, lockDidCommandFail and bluetoothNotAvailable change anything on
 * screen.
 */
class LockCalibrationDetailsFragment : Fragment(), MainActivity.FragmentListener {

    private lateinit var imageView: ImageView
    private lateinit var tvTitle: TextView
    internal lateinit var tvDesc: TextView
    private lateinit var btnClose: Button
    private lateinit var btnNext: Button
    private var lockId: String? = null
    private lateinit var lock: Lock
    private lateinit var btnBegin: Button
    internal lateinit var spinner: ProgressBar
    internal val TAG = "Calibration"

    /**
     * Steps run in the order calibration_landing, full_calibration_step_1,
     * full_calibration_step_2, then full_calibration_step_2a only for L700, then
     * full_calibration_step_3; there is no step after step_3.
     */
    enum class CalibrationStep {
        calibration_landing,
        full_calibration_step_1,
        full_calibration_step_2,
        full_calibration_step_2a,
        full_calibration_step_3, }

    /**
     * Changed only by the first press from the landing state and by success callbacks; failure
     * handlers leave it alone so a retry resends the same command.
     */
    private var calibrationStep: CalibrationStep = CalibrationStep.calibration_landing

    override fun onStart() {
        // onStart runs after onCreateView, so the lateinit views are already set when callbacks
        // that touch spinner and btnBegin start to arrive.
        super.onStart()
        // register fragment listener
        (activity as MainActivity).setFragmentListener(this)
    }

    override fun onDetach() {
        // The listener is removed only here and not in onStop, so callbacks can still reach the
        // fragment while it is stopped but attached.
        super.onDetach()
        // unregister fragment listener
        (activity as MainActivity).unregisterFragmentListener(this)
    }

    override fun onDeviceFound(data: BleDeviceData) {
        super.onDeviceFound(data)

    }

    override fun bluetoothNotAvailable(errorMessage: String) {
        super.bluetoothNotAvailable(errorMessage)

        // The dialog is posted to the UI thread; if activity is null nothing is shown, and
        // requireContext throws if the fragment has detached by the time the runnable runs.
        activity?.runOnUiThread {
            Utils.showAlertDialog(
                requireContext(),
                getString(R.string.label_error),
                errorMessage
            )
        }
    }

    override fun lockDidEnterDfu(lock: Lock) {
        super.lockDidEnterDfu(lock)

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

    override fun lockDidSetLockSound(lock: Lock) {
        super.lockDidSetLockSound(lock)

    }

    override fun lockDidSetLockSoundFail(lock: Lock) {
        super.lockDidSetLockSoundFail(lock)

    }

    override fun lockDidSetUnlatch(lock: Lock) {
        super.lockDidSetUnlatch(lock)

    }

    override fun lockDidSetUnlatchFail(lock: Lock) {
        super.lockDidSetUnlatchFail(lock)

    }

    override fun lockDidSetNormalLock(lock: Lock) {
        super.lockDidSetNormalLock(lock)

    }

    override fun lockDidSetNormalLockFail(lock: Lock) {
        super.lockDidSetNormalLockFail(lock)

    }

    override fun lockDidSetButtonEnabled(lock: Lock) {
        super.lockDidSetButtonEnabled(lock)

    }

    override fun lockDidSetButtonEnabledFail(lock: Lock) {
        super.lockDidSetButtonEnabledFail(lock)

    }

    override fun lockDidSync(lock: Lock) {
        super.lockDidSync(lock)

    }

    override fun lockDidStartGetHistory(lock: Lock) {
        super.lockDidStartGetHistory(lock)

    }

    override fun lockDidGetHistory(lock: Lock) {
        super.lockDidGetHistory(lock)

    }

    override fun lockIsWaitingForFingerprint(lock: Lock, attempt: Int) {
        super.lockIsWaitingForFingerprint(lock, attempt)

    }

    override fun lockIsWaitingForReleaseFinger(lock: Lock) {
        super.lockIsWaitingForReleaseFinger(lock)

    }

    override fun lockDidRegisterFingerprint(lock: Lock, id: Int) {
        super.lockDidRegisterFingerprint(lock, id)

    }

    override fun lockDidRegisterFingerPrintFail(lock: Lock, errorCode: Int) {
        super.lockDidRegisterFingerPrintFail(lock, errorCode)

    }

    override fun lockDidRemoveFingerprint(lock: Lock) {
        super.lockDidRemoveFingerprint(lock)

    }

    override fun lockDidRemoveFingerprintFail(lock: Lock) {
        super.lockDidRemoveFingerprintFail(lock)

    }

    override fun lockDidUpdateFingerprint(lock: Lock) {
        super.lockDidUpdateFingerprint(lock)

    }

    override fun lockDidUpdateFingerprintFail(lock: Lock) {
        super.lockDidUpdateFingerprintFail(lock)

    }

    override fun lockDidUnlock(lock: Lock) {
        super.lockDidUnlock(lock)

    }

    override fun lockDidUnlockFail(lock: Lock) {
        super.lockDidUnlockFail(lock)

    }

    override fun lockDidLock(lock: Lock) {
        super.lockDidLock(lock)

    }

    override fun lockDidLockFail(lock: Lock) {
        super.lockDidLockFail(lock)

    }

    override fun lockDidSetAdminPasscode(lock: Lock) {
        super.lockDidSetAdminPasscode(lock)

    }

    override fun lockDidSetAdminPasscodeFail(lock: Lock) {
        super.lockDidSetAdminPasscodeFail(lock)

    }

    override fun lockDidPair(lock: Lock) {
        super.lockDidPair(lock)

    }

    override fun lockDidPairFail(lock: Lock, error: String?) {
        super.lockDidPairFail(lock, error)

    }

    override fun lockDidUnpair(lock: Lock) {
        super.lockDidUnpair(lock)

    }

    override fun lockDidUnpairFail(lock: Lock) {
        super.lockDidUnpairFail(lock)

    }

    /**
     * The wizard ignores the DoorLocked, DoorUnlocked and Lossen callbacks here and reacts only to
     * the ClosedAndLocked, ClosedAndUnlocked, ClosedAndUnlockedLossen and SlightlyOpen callbacks
     * further down.
     */
    override fun lockDidCalibrateDoorLocked(lock: Lock) {
        super.lockDidCalibrateDoorLocked(lock)

    }

    override fun lockDidCalibrateDoorLockedFail(lock: Lock) {
        super.lockDidCalibrateDoorLockedFail(lock)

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

    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)

        // Unlike generalFailHandler, this always shows the toast, whether or not a dialog is open,
        // and it also keeps calibrationStep so the next press retries.
        spinner.visibility = View.INVISIBLE
        btnBegin.visibility = View.VISIBLE
        Toast.makeText(activity,
            getString(R.string.dialog_failed_please_try_again),
            Toast.LENGTH_SHORT).show()
    }

    override fun lockDidHandshaked(lock: Lock) {
        super.lockDidHandshaked(lock)

    }

    override fun lockDidPairKeypad(lock: Lock) {
        super.lockDidPairKeypad(lock)

    }

    override fun lockDidPairKeypadFail(lock: Lock) {
        super.lockDidPairKeypadFail(lock)

    }

    override fun lockDidRemovePasscode(lock: Lock) {
        super.lockDidRemovePasscode(lock)

    }

    override fun lockDidRemovePasscodeFail(lock: Lock) {
        super.lockDidRemovePasscodeFail(lock)

    }

    override fun lockDidSyncAllPasscodes(lock: Lock) {
        super.lockDidSyncAllPasscodes(lock)

    }

    override fun lockDidUnpairKeypad(lock: Lock) {
        super.lockDidUnpairKeypad(lock)

    }

    override fun lockDidUnpairKeypadFail(lock: Lock) {
        super.lockDidUnpairKeypadFail(lock)

    }

    override fun lockDidUpdatePasscode(lock: Lock) {
        super.lockDidUpdatePasscode(lock)

    }

    override fun lockDidUpdatePasscodeFail(lock: Lock) {
        super.lockDidUpdatePasscodeFail(lock)

    }

    override fun lockDidSetLockDirection(lock: Lock) {
        super.lockDidSetLockDirection(lock)

    }

    override fun lockDidSetLockDirectionFail(lock: Lock) {
        super.lockDidSetLockDirectionFail(lock)

    }

    override fun lockDidCalibrateDoorSlightlyOpen(lock: Lock) {
        super.lockDidCalibrateDoorSlightlyOpen(lock)

        // isCalibrated is always true at this point. For a non-L700 lock the auto-lock and
        // break-in values are sent as true whatever the lock holds; for example, a non-L700 lock
        // with isAutoLock false is still sent true.
        var isCalibrated = true
        var isAutoLock = true
        var isBreakInAlarmOn = true
        if (lock.hardwareModel == "L700") {
            // The !! throws a NullPointerException outside the try below if either flag is null,
            // so no request is made.
            isAutoLock = lock.isAutoLock!!
            isBreakInAlarmOn = lock.isBreakInAlarmOn!!

        }


        (activity as MainActivity).disconnectLock()

        // When lockId is null no request is sent, the spinner stays visible and the completion
        // text is never shown; the lock has already been disconnected either way.
        if (lock.lockId != null) {
            // The coroutine runs on the main thread, so the view updates in finally are allowed,
            // and await suspends without blocking it. GlobalScope is not tied to the fragment, so
            // the request can finish after the view is gone.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    // The !! on hardwareModel, isLockSoundOn, isUnlatchOn and isButtonEnabled
                    // throw inside the try, so a null there is logged by the catch and finally
                    // still runs.
                    val response = Webservice.getInstance(null)
                        .service
                        .updateLockInfo(
                            lock.lockId!!,
                            lock.uuid,
                            lock.name,
                            lock.alias,
                            lock.hardwareModel!!,
                            lock.firmwareVersion,
                            lock.batteryLevel,
                            lock.image,
                            lock.isNormalLock,
                            lock.isLockSoundOn!!,
                            isAutoLock,
                            isBreakInAlarmOn,
                            lock.isUnlatchOn!!,
                            lock.isButtonEnabled!!,
                            isCalibrated,
                            lock.unlockHistoryIdStart,
                            lock.unlockHistoryIdEnd
                        ).await()

                    // A null body makes the !! throw, which is handled the same way as a failed
                    // request: logged, then finally.
                    if (response.isSuccessful) {
                        val lockResponse = response.body()!!


                    }
                } catch (exception: Exception) {
                    // The failure only goes to the log; the user sees the same completion text as
                    // on success.
                    Log.e(TAG, exception.toString())


                } finally {
                    // The completion text is shown whether the request succeeded, returned an
                    // error status or threw, unless the screen was closed meanwhile.
                    spinner.visibility = View.INVISIBLE
                    // getString needs an attached context and throws once the fragment is
                    // detached, which is why only this line is guarded by isAdded.
                    if (isAdded) tvDesc.text= getString(R.string.label_door_calibration_complete)

                }
            }
        }

    }

    override fun lockDidCalibrateDoorSlightlyOpenFail(lock: Lock) {
        super.lockDidCalibrateDoorSlightlyOpenFail(lock)

        // Shares the retry path with the other calibration failures: controls come back and
        // calibrationStep stays the same.
        generalFailHandler()

    }

    override fun lockDidCalibrateDoorClosedAndLocked(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndLocked(lock)

        val isL700 = lock.hardwareModel == "L700"

        // Both branches move to step_2; only the image and prompt differ, with L700 asking the
        // user to hold the lever in the unlatched position.
        if (isL700) {
            calibrationStep = CalibrationStep.full_calibration_step_2

            imageView.setImageResource(R.mipmap.door_calibration_l700_2)
            tvDesc.text = getString(R.string.label_unlock_the_door_and_hold_the_thumb_turn_lever_in_the_unlatched_position)
            btnBegin.text = getString(R.string.cta_the_door_is_closed_and_hold_in_unlatched_position)

        } else {
            calibrationStep = CalibrationStep.full_calibration_step_2

            imageView.setImageResource(R.mipmap.door_calibration_3)
            tvDesc.text = getString(R.string.label_unlock_the_door_but_keep_the_door_closed)
            btnBegin.text = getString(R.string.cta_the_door_is_closed_and_unlocked)

        }

        spinner.visibility = View.INVISIBLE
        btnBegin.visibility = View.VISIBLE

    }

    override fun lockDidCalibrateDoorClosedAndLockedFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndLockedFail(lock)

        generalFailHandler()

    }

    override fun lockDidCalibrateDoorClosedAndUnlocked(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlocked(lock)

        val isL700 = lock.hardwareModel == "L700"

        // Here the models split: L700 goes to step_2a and the next press sends the loosen command,
        // while other models go to step_3 and the next press sends the slightly-open command.
        if (isL700) {
            calibrationStep = CalibrationStep.full_calibration_step_2a

            imageView.setImageResource(R.mipmap.door_calibration_l700_3)
            tvDesc.text = getString(R.string.label_lossen_the_thumb_turn_lever_and_keep_the_door_closed)
            btnBegin.text = getString(R.string.cta_yes)
        } else {
            calibrationStep = CalibrationStep.full_calibration_step_3

            imageView.setImageResource(R.mipmap.door_calibration_4)
            tvDesc.text = getString(R.string.label_open_the_door_slightly_and_hold_it)
            btnBegin.text = getString(R.string.cta_the_door_is_slightly_open)

        }
        spinner.visibility = View.INVISIBLE
        btnBegin.visibility = View.VISIBLE

    }

    override fun lockDidCalibrateDoorClosedAndUnlockedFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedFail(lock)

        generalFailHandler()

    }

    override fun lockDidCalibrateDoorClosedAndUnlockedLossen(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedLossen(lock)

        // Both models reach step_3 from here, so the next press sends the slightly-open command.
        calibrationStep = CalibrationStep.full_calibration_step_3

        val isL700 = lock.hardwareModel == "L700"

        if (isL700) {
            imageView.setImageResource(R.mipmap.door_calibration_l700_4)
        } else {
            imageView.setImageResource(R.mipmap.door_calibration_4)
        }

        tvDesc.text = getString(R.string.label_open_the_door_slightly_and_hold_it)
        btnBegin.text = getString(R.string.cta_the_door_is_slightly_open)
        spinner.visibility = View.INVISIBLE
        btnBegin.visibility = View.VISIBLE

    }

    override fun lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock: Lock) {
        super.lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock)

        generalFailHandler()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navArgs delegate reads the fragment's arguments bundle on first access, which
        // happens on the next line.
        val args: LockCalibrationDetailsFragmentArgs by navArgs()
        lockId = args.lockId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_lock_calibration_details, container, false)
        btnClose = view.findViewById(R.id.btnClose)
        btnClose.setOnClickListener {
            // Pops back to lockSettingFragment and keeps it on screen (inclusive is false); if it
            // is not on the back stack, nothing is popped.
            findNavController().popBackStack(R.id.lockSettingFragment, false)
        }

        btnNext = view.findViewById(R.id.btnNext)
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })
        btnNext.visibility = View.GONE

        imageView = view.findViewById(R.id.imageView)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvDesc = view.findViewById(R.id.tvDesc)
        // The landing screen and calibrationProcess check hardwareModel on this lock, while each
        // callback checks the lock passed in with the event.
        lock = (activity as MainActivity).lock

        spinner = view.findViewById(R.id.spinner)
        spinner.visibility = View.INVISIBLE
        spinner.animate()

        btnBegin = view.findViewById(R.id.btnBegin)
        // Each press is routed by calibrationStep, so the same button drives every step.
        btnBegin.setOnClickListener { calibrationProcess() }

        // L700 locks get the sensor-calibration title and their own image set; every other model
        // shares the generic images.
        if (lock.hardwareModel == "L700") {
            tvTitle.text = getString(R.string.label_door_sensor_calibration)
            imageView.setImageResource(R.mipmap.door_calibration_l700_1)
        } else {
            tvTitle.text = getString(R.string.label_door_calibration)
            imageView.setImageResource(R.mipmap.door_calibration_1)
        }
        // The landing screen already shows the closed-and-locked prompt, so the first press sends
        // that command at once instead of showing another page first.
        tvDesc.text = getString(R.string.label_turn_the_thumb_turn_lever_until_the_door_is_fully_locked)
        btnBegin.text = getString(R.string.cta_the_door_is_closed_and_locked)

        return view
    }

    /**
     * Each branch shows the spinner and hides the button before sending, so no second press is
     * possible until a callback brings the button back. For an L700 lock: landing press sends
     * closed-and-locked, success sets step_2; the press then sends closed-and-unlocked, success
     * sets step_2a; the press then sends loosen, success sets step_3; the press then sends
     * slightly-open, and success saves the settings and shows the completion text.
     */
    fun calibrationProcess() {
        when(calibrationStep) {

            CalibrationStep.calibration_landing -> {
                // Only this branch changes the step itself; every later step is advanced by a
                // success callback.
                calibrationStep = CalibrationStep.full_calibration_step_1

                if (lock.hardwareModel == "L700") {
                    imageView.setImageResource(R.mipmap.door_calibration_l700_1)
                } else {
                    // Non-L700 locks switch from door_calibration_1 to door_calibration_2 on this
                    // first press, while L700 keeps the same image.
                    imageView.setImageResource(R.mipmap.door_calibration_2)
                }
                tvDesc.text = getString(R.string.label_turn_the_thumb_turn_lever_until_the_door_is_fully_locked)
                btnBegin.text = getString(R.string.cta_the_door_is_closed_and_locked)
                spinner.visibility = View.VISIBLE
                btnBegin.visibility = View.INVISIBLE

                (activity as MainActivity).calibrationDoorClosedAndLocked()
            }

            // This state is reached again only when the first command failed, so it resends
            // closed-and-locked without resetting the prompt.
            CalibrationStep.full_calibration_step_1 -> {
                spinner.visibility = View.VISIBLE
                btnBegin.visibility = View.INVISIBLE

                (activity as MainActivity).calibrationDoorClosedAndLocked()

            }

            CalibrationStep.full_calibration_step_2 -> {
                spinner.visibility = View.VISIBLE
                btnBegin.visibility = View.INVISIBLE


                (activity as MainActivity).calibrationDoorClosedAndUnlocked()
            }

            CalibrationStep.full_calibration_step_2a -> {
                spinner.visibility = View.VISIBLE
                btnBegin.visibility = View.INVISIBLE

                (activity as MainActivity).calibrationDoorClosedAndUnlockedLossen()
            }

            // Sends the last command; its success callback disconnects the lock and saves the
            // settings instead of moving to another step.
            CalibrationStep.full_calibration_step_3 -> {
                spinner.visibility = View.VISIBLE
                btnBegin.visibility = View.INVISIBLE

                (activity as MainActivity).calibrationDoorSlightlyOpen()
            }
        }
    }

    /**
     * Brings the controls back so the user can retry the current step. The toast appears only when
     * the activity reports an open dialog, which is hidden first; with no dialog, the only sign of
     * failure is that the button comes back.
     */
    fun generalFailHandler() {
        spinner.visibility = View.INVISIBLE
        btnBegin.visibility = View.VISIBLE
        activity?.apply {
            if ((this as MainActivity).isDialogShowing()) {
                this.hideDialog()
                Toast.makeText(activity,
                    getString(R.string.dialog_failed_please_try_again),
                    Toast.LENGTH_SHORT).show()
            }
        }
    }
}
