/*
 * Drives a fingerprint enrolment screen for either the lock itself, through MainActivity, or the
 * lock's first keypad, through a BleKeypad scan. The begin button starts enrolment. Progress then
 * comes back through listener callbacks, which prompt the user to place the thumb up to three
 * times and then release it. Success stores the reported fingerprint id and reveals Next; failures
 * show a message and turn the begin button into a retry. The fragment registers itself as listener
 * with both the activity and the keypad object in onStart and unregisters from both in onDetach,
 * and Next forwards lockId and the stored id to the access-right screen in create mode.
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
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.model.Keypad
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.utilities.Utils

/**
 * Implements both listener interfaces, and each override first calls the default through super.
 * The many lock callbacks near the end add nothing beyond those defaults.
 */
class RegisterFingerprintFragment: Fragment(), MainActivity.FragmentListener, BluetoothDevice.BleKeypad.FragmentListener {

    private lateinit var lockId: String
    /**
     * Stays 0 until a success callback overwrites it. Next is hidden until that same callback
     * runs, so navigation always carries an id reported by the device.
     */
    private var fingerprintId: Int = 0

    private lateinit var tvDesc: TextView
    private lateinit var imageView: ImageView
    private lateinit var spinner: ProgressBar
    private lateinit var btnBegin: Button
    private lateinit var btnClose: Button
    private lateinit var btnNext: Button
    private lateinit var bleKeypad: BluetoothDevice.BleKeypad

    /**
     * Read from the navigation arguments, and chooses both the enrolment path (keypad scan or
     * activity call) and which family of prompt strings is shown.
     */
    private var isPairingKeypad: Boolean = false

    override fun bluetoothNotAvailable(errorMessage: String) {
        // The super<MainActivity.FragmentListener> qualifier is required because both implemented
        // interfaces declare this member, so an unqualified super call would be ambiguous.
        super<MainActivity.FragmentListener>.bluetoothNotAvailable(errorMessage)

        // The dialog is posted to the UI thread so the callback may arrive on any thread. If the
        // fragment has no activity, the safe call skips the dialog entirely.
        activity?.runOnUiThread {
            Utils.showAlertDialog(requireContext(), getString(R.string.label_error), errorMessage)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The navArgs delegate reads this fragment's argument bundle; lockId and isPairingKeypad
        // are copied out once here.
        val args: RegisterFingerprintFragmentArgs by navArgs()
        lockId = args.lockId
        isPairingKeypad = args.isPairingKeypad

        val activity = activity as MainActivity
        // Built in onCreate so the keypad object exists before onStart registers the listener on
        // it and before onDetach unregisters it.
        bleKeypad = BluetoothDevice.BleKeypad(activity, lockId)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_register_fingerprint, container, false)

        btnClose = view.findViewById(R.id.btnClose)
        btnClose.setOnClickListener {
            findNavController().popBackStack()
        }

        btnNext = view.findViewById(R.id.btnNext)
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val action = RegisterFingerprintFragmentDirections.actionRegisterFingerprintFragmentToAccessRightConfigFragment(
                    lockId, null, null, AccessRightConfigFragment.MODE_CREATE,
                    fingerprintId
                )
                findNavController().navigate(action)
            }
        })
        // Hidden until keypadDidRegisterFingerprint or lockDidRegisterFingerprint sets
        // fingerprintId and shows it.
        btnNext.visibility = View.GONE

        tvDesc = view.findViewById(R.id.tvDesc)
        tvDesc.setText(R.string.label_get_ready_to_register)

        imageView = view.findViewById(R.id.imageView)
        spinner  = view.findViewById(R.id.spinner)
        // The spinner stays invisible until enrolment starts, and every result callback hides it
        // again.
        spinner.visibility = View.INVISIBLE
        spinner.animate()

        btnBegin = view.findViewById(R.id.btnBegin)
        btnBegin.setText(R.string.cta_i_am_ready_to_start)
        btnBegin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Hiding Begin blocks a second start while an attempt is running. The failure
                // callbacks show it again as "try again", and tapping it reruns this same
                // listener.
                btnBegin.visibility = View.INVISIBLE
                tvDesc.setText(R.string.label_preparing_to_register)
                imageView.setImageResource(R.mipmap.icn_fingerprint)
                spinner.visibility = View.VISIBLE

                if(isPairingKeypad) {
                    tvDesc.setText(R.string.label_connecting_to_keypad)

                    val activity = activity as MainActivity
                    // Requires the activity's lock to have a non-null keypad list with at least
                    // one entry; the !! and [0] throw otherwise.
                    val keypad = activity.lock.keypads!![0]

                    // Sets the command for the keypad object before starting the scan for this
                    // keypad. Results arrive through the keypad callbacks below, including
                    // didScanTimeout.
                    bleKeypad.setCommand(BluetoothDevice.BleKeypad.TO_REGISTER_FINGERPRINT)
                    bleKeypad.scanDevice(keypad, false)
                } else {
                    val activity = activity as MainActivity
                    // Lock path: progress and results are delivered through the lock callbacks
                    // that MainActivity sends to the listener registered in onStart.
                    activity.registerFingerprint()
                }
            }
        })

        // In keypad mode these texts overwrite the defaults set a few lines above, so the screen
        // opens with keypad-specific wording.
        if(isPairingKeypad) {
            tvDesc.setText(R.string.label_get_ready_to_register_keypad_fingerprint)
            btnBegin.setText(R.string.cta_i_am_ready_to_start_keypad_fingerprint)
        }

        return view
    }

    override fun onDetach() {
        super.onDetach()

        val activity = activity as MainActivity
        activity.unregisterFragmentListener(this)
        bleKeypad.unregisterFragmentListener(this)
    }

    override fun onDeviceFound(device: BleDeviceData) {
        super<MainActivity.FragmentListener>.onDeviceFound(device)
    }

    override fun onStart() {
        super.onStart()

        val activity = activity as MainActivity
        activity.setFragmentListener(this)
        bleKeypad.setFragmentListener(this)
    }

    /**
     * Maps touch number 1, 2 or 3 to its keypad or lock prompt. Any other number leaves the
     * current text unchanged.
     */
    override fun keypadIsWaitingForFingerprint(keypad: Keypad, number: Int) {
        super.keypadIsWaitingForFingerprint(keypad, number)

        spinner.visibility = View.INVISIBLE

        if(isPairingKeypad) {
            if(number == 1) {
                tvDesc.setText(getString(R.string.cta_place_your_thumb_1_on_keypad))
            } else if(number == 2) {
                tvDesc.setText(getString(R.string.cta_place_your_thumb_2_on_keypad))
            } else if(number == 3) {
                tvDesc.setText(getString(R.string.cta_place_your_thumb_3_on_keypad))
            }
        } else {
            if(number == 1) {
                tvDesc.setText(getString(R.string.cta_place_your_thumb_1))
            } else if(number == 2) {
                tvDesc.setText(getString(R.string.cta_place_your_thumb_2))
            } else if(number == 3) {
                tvDesc.setText(getString(R.string.cta_place_your_thumb_3))
            }
        }
    }

    override fun lockIsWaitingForFingerprint(lock: Lock, number: Int) {
        super.lockIsWaitingForFingerprint(lock, number)

        spinner.visibility = View.INVISIBLE

        if(isPairingKeypad) {
            // Builds the resource name from the touch number, so number 2 becomes
            // "cta_place_your_thumb_2_on_keypad". getIdentifier returns 0 when no such string
            // exists, and getText then throws, so number must match an existing resource.
            tvDesc.setText(getText(resources.getIdentifier("cta_place_your_thumb_" + number + "_on_keypad" , "string", "com.rendatia.januslock")))
        } else {
            // Lock-mode name: number 3 becomes "cta_place_your_thumb_3".
            tvDesc.setText(getText(resources.getIdentifier("cta_place_your_thumb_"+ number, "string", "com.rendatia.januslock")))
        }
    }

    override fun keypadIsWaitingForReleaseFinger(keypad: Keypad) {
        super.keypadIsWaitingForReleaseFinger(keypad)

        tvDesc.setText(getString(R.string.cta_release_your_thumb))
    }

    override fun lockIsWaitingForReleaseFinger(lock: Lock) {
        super.lockIsWaitingForReleaseFinger(lock)

        tvDesc.setText(R.string.cta_release_your_thumb)
    }

    override fun lockDidRegisterFingerPrintFail(lock: Lock, errCode: Int) {
        super.lockDidRegisterFingerPrintFail(lock, errCode)

        spinner.visibility = View.INVISIBLE

        // Resource name used for any code other than the two listed below. For example, errCode 33
        // selects "error_bad_quality", while errCode 1 keeps this default.
        var errorMessage = "label_register_fingerprint_failed"

        // 25: fingerprint already registered, 33: poor scan quality
        if (errCode == 25) {
            errorMessage = "error_duplicate_finger_print"
        } else if (errCode == 33) {
            errorMessage = "error_bad_quality"
        }

        // The identifier is resolved in the fixed package "com.rendatia.januslock".
        tvDesc.setText(getText(resources.getIdentifier(errorMessage, "string", "com.rendatia.januslock")))


        // Turns Begin into a retry. Tapping it repeats the full start sequence with the same
        // isPairingKeypad choice.
        btnBegin.setText(R.string.cta_try_again)
        btnBegin.visibility = View.VISIBLE
    }


    override fun keypadDidRegisterFingerPrintFail(keypad: Keypad, errCode: Int) {
        super.keypadDidRegisterFingerPrintFail(keypad, errCode)

        spinner.visibility = View.INVISIBLE

        // Same code-to-message mapping as the lock failure handler. The two differ only in how the
        // package name is supplied to getIdentifier.
        var errorMessage = "label_register_fingerprint_failed"

        // 25: fingerprint already registered, 33: poor scan quality
        if(errCode == 25) {
            errorMessage = "error_duplicate_finger_print"
        } else if(errCode == 33) {
            errorMessage = "error_bad_quality"
        }

        // Resolves the name in the running context's package. context!! throws if the fragment is
        // no longer attached when the callback arrives.
        tvDesc.setText(getString(resources.getIdentifier(errorMessage, "string", context!!.packageName)))

        btnBegin.setText(getString(R.string.cta_try_again))
        btnBegin.visibility = View.VISIBLE
    }

    override fun keypadDidRegisterFingerprint(keypad: Keypad, fingerprintId: Int) {
        super.keypadDidRegisterFingerprint(keypad, fingerprintId)

        // Kept for the Next button, which passes it as the last navigation argument.
        this.fingerprintId = fingerprintId

        spinner.visibility = View.INVISIBLE
        tvDesc.setText(getString(R.string.label_fingerprint_registration_complete))
        btnNext.visibility = View.VISIBLE
    }

    override fun lockDidRegisterFingerprint(lock: Lock, fingerprintId: Int) {
        super.lockDidRegisterFingerprint(lock, fingerprintId)

        this.fingerprintId = fingerprintId

        spinner.visibility = View.INVISIBLE
        tvDesc.setText(R.string.label_fingerprint_registration_complete)
        btnNext.visibility = View.VISIBLE
    }

    /**
     * Removal and settings callbacks from here on only forward to the interface defaults and do
     * not change this screen.
     */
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

    override fun lockDidSetLockDirection(lock: Lock) {
        super.lockDidSetLockDirection(lock)
    }

    override fun lockDidSetLockDirectionFail(lock: Lock) {
        super.lockDidSetLockDirectionFail(lock)
    }

    override fun lockDidSetAdminPasscode(lock: Lock) {
        super.lockDidSetAdminPasscode(lock)
    }

    override fun lockDidSetAdminPasscodeFail(lock: Lock) {
        super.lockDidSetAdminPasscodeFail(lock)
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

    override fun lockDidSetNormalLock(lock: Lock) {
        super.lockDidSetNormalLock(lock)
    }

    override fun lockDidSetNormalLockFail(lock: Lock) {
        super.lockDidSetNormalLockFail(lock)
    }

    /**
     * General keypad failure: stops the spinner, shows the keypad-specific failure text and
     * re-offers Begin. didScanTimeout also routes here.
     */
    override fun didCommandFail(keypad: Keypad) {
        super.didCommandFail(keypad)

        spinner.visibility = View.INVISIBLE

        tvDesc.setText(getString(R.string.label_register_keypad_fingerprint_failed))

        btnBegin.setText(getString(R.string.cta_try_again))
        btnBegin.visibility = View.VISIBLE
    }

    override fun didScanTimeout(keypad: Keypad) {
        super.didScanTimeout(keypad)

        // A scan timeout gets the same screen state as a failed command, after its own default
        // handler runs.
        didCommandFail(keypad)
    }

    /**
     * Lock-side counterpart of didCommandFail; it uses the generic lock failure text instead of
     * the keypad one.
     */
    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)

        spinner.visibility = View.INVISIBLE

        tvDesc.setText(R.string.label_register_fingerprint_failed)

        btnBegin.setText(R.string.cta_try_again)
        btnBegin.visibility = View.VISIBLE
    }
}
