/*
 * Collects a numeric passcode from an on-screen keypad and submits it with a grant-access-right
 * request that arrives as a JSON navigation argument. The keypad layout depends on the current
 * lock's hardware model: onCreate reads it from MainActivity, and onCreateView then hides rows or
 * relabels buttons. Pressing Next sends the request through Webservice on the main dispatcher. On
 * success the server response is stored as JSON inside a pending navigation action instead of
 * being navigated to at once. The fragment registers itself as MainActivity's lock listener in
 * onStart, and a few of those callbacks call proceedToNext, which runs the pending navigation once
 * and then clears it.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.service.requests.GrantAccessRightRequest
import com.rendatia.januslock.utilities.Utils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddAccessRightPasscodeFragment : Fragment(), MainActivity.FragmentListener {

    /**
     * Holds the JSON string of the request built on the previous screen; onCreate reads it.
     */
    private val args: AddAccessRightPasscodeFragmentArgs by navArgs()

    /**
     * Stays null when the request argument is null or blank. Otherwise onCreate fills it, and it
     * gets its passcode when Next is pressed.
     */
    var request: GrantAccessRightRequest? = null
    private lateinit var etPasscode: EditText
    private lateinit var btnOne: Button
    private lateinit var btnTwo: Button
    private lateinit var btnThree: Button
    private lateinit var btnFour: Button
    private lateinit var btnFive: Button
    private lateinit var btnSix: Button
    private lateinit var btnSeven: Button
    /**
     * Always appends 7. On 10-key layouts btnSeven is relabelled to 6, so this is the only button
     * that enters 7 there.
     */
    private lateinit var btnSeven2: Button
    private lateinit var btnEight: Button
    private lateinit var btnNine: Button
    private lateinit var btnZero: Button
    private lateinit var btnDelete: Button
    private lateinit var btnClose: Button
    private lateinit var btnNext: Button
    /**
     * Keypad rows that onCreateView hides or shows according to keysCount.
     */
    private lateinit var layoutPasscode2: LinearLayout
    private lateinit var layoutPasscode3: LinearLayout
    private lateinit var layoutPasscode4: LinearLayout

    /**
     * Number of keys on the pad. It stays 4 unless onCreate matches a listed hardware model, and
     * it must be set before onCreateView reads it.
     */
    private var keysCount: Int = 4

    /**
     * Digits entered so far, copied into etPasscode after every change.
     */
    var passcode: String = ""
    /**
     * Navigation to the done screen. It is set only after a successful grant and consumed by
     * proceedToNext.
     */
    var nextNavAction: NavDirections? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // isNullOrBlank skips parsing for a missing or empty argument, which leaves request null.
        if (!args.request.isNullOrBlank()) {
            // Pretty printing only changes serialized output, so it has no effect on this fromJson
            // parse.
            val gson = GsonBuilder().setPrettyPrinting().create()
            request = gson.fromJson(args.request, GrantAccessRightRequest::class.java)
        }

        // The cast means this fragment must be hosted by MainActivity. Models not listed keep the
        // default of 4 keys; for example, H03 gives 7 and L100 gives 10.
        when((activity as MainActivity).lock.hardwareModel) {
            "H03" -> {
                keysCount = 7
            }
            "L100" -> {
                keysCount = 10
            }
            "L200" -> {
                keysCount = 10
            }
            "L300" -> {
                keysCount = 10
            }
            "L700" -> {
                keysCount = 10
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_add_access_right_passcode, container, false)

        btnClose = view.findViewById(R.id.btnClose)
        btnClose.setOnClickListener {
            // Pops back to the landing fragment; passing false keeps the landing fragment itself
            // on the stack.
            findNavController().popBackStack(R.id.addAccessRightLandingFragment, false)
        }

        btnNext = view.findViewById(R.id.btnNext)
        btnNext.setOnClickListener {
            // Rejects passcodes shorter than 4 digits before any dialog or network work. For
            // example, 123 shows the length error and returns, while 1234 goes on to the request.
            if (passcode.length < 4) {
                activity?.runOnUiThread {
                    Utils.showAlertDialog(activity!!, getString(R.string.label_error), getString(R.string.dialog_the_length_of_passcode_must_be_longer_than_or_equal_to_4))
                }
                return@setOnClickListener
            }

            (activity as MainActivity).showDialog()
            // Runs on the main dispatcher, so await suspends without blocking and the UI calls
            // below run on the main thread. The progress dialog shown just before stays up on
            // success until proceedToNext hides it.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    // Writes the typed digits into the request just before sending; the safe call
                    // skips this when request is null.
                    request?.passcode = passcode

                    val service = Webservice.getInstance(null).service
                    val deferred = service.grantAccessRight(request!!)
                    val response = deferred.await()
                    // On success the dialog is not hidden here, and the next screen is only
                    // queued, not opened.
                    if (response.isSuccessful) {
                        val grantAccessRightResponse = response.body()
                        Log.d("janusLog", "grantAccessRight: $grantAccessRightResponse")
                        (activity as? MainActivity)?.doBackgroundTasks(true)

                        // The response body is turned back into JSON because the navigation action
                        // carries it as a string argument.
                        val gson = Gson()
                        val json = gson.toJson(grantAccessRightResponse)
                        // Stores the action instead of navigating. The lock id comes from the
                        // request, and the mode is create.
                        nextNavAction = AddAccessRightPasscodeFragmentDirections.actionAddAccessRightPasscodeFragmentToAccessRightDoneFragment(
                            null,
                            json,
                            AccessRightConfigFragment.MODE_CREATE,
                            request!!.lockId,
                            false
                        )
                    } else {
                        (activity as? MainActivity)?.hideDialog()
                        // A failed response passes the raw error body text to MainActivity for
                        // display.
                        val body = response.errorBody()!!
                        (activity as? MainActivity)?.showNetworkError(body.string())
                    }
                } catch (e: Exception) {
                    Log.e("janusLog", "grantAccessRight: $e")
                    (activity as? MainActivity)?.hideDialog()
                    // NoNetworkException gets the no-internet message, and every other exception
                    // gets the generic one.
                    if (e is NetworkInterceptor.NoNetworkException) {
                        activity?.runOnUiThread {
                            Utils.showAlertDialog(activity!!, getString(R.string.label_error), getString(R.string.error_no_internet))
                        }
                    } else {
                        activity?.runOnUiThread {
                            Utils.showAlertDialog(activity!!, getString(R.string.label_error), getString(R.string.dialog_ops_something_went_wrong))
                        }
                    }
                }
            }
        }

        etPasscode = view.findViewById(R.id.etPasscode)
        // With no key listener the field can't be edited from a keyboard, so only the buttons
        // below change its text.
        etPasscode.keyListener = null

        btnOne = view.findViewById(R.id.btnOne)
        btnTwo = view.findViewById(R.id.btnTwo)
        btnThree = view.findViewById(R.id.btnThree)
        btnFour = view.findViewById(R.id.btnFour)
        btnFive = view.findViewById(R.id.btnFive)
        btnSix = view.findViewById(R.id.btnSix)
        btnSeven = view.findViewById(R.id.btnSeven)
        btnSeven2 = view.findViewById(R.id.btnSeven2)
        btnEight = view.findViewById(R.id.btnEight)
        btnNine = view.findViewById(R.id.btnNine)
        btnZero = view.findViewById(R.id.btnZero)
        btnDelete = view.findViewById(R.id.btnDelete)

        // Each digit button appends to passcode and then rewrites the whole field from it.
        btnOne.setOnClickListener {
            passcode += "1"
            etPasscode.setText(passcode)
        }

        layoutPasscode2 = view.findViewById(R.id.layoutPasscode2)
        layoutPasscode3 = view.findViewById(R.id.layoutPasscode3)
        layoutPasscode4 = view.findViewById(R.id.layoutPasscode4)

        // With 4 keys all three extra rows are hidden, and with 7 keys rows 3 and 4 are hidden.
        // With 10 keys every row stays visible and only the buttons change.
        when(keysCount) {
            4 -> {
                layoutPasscode2.visibility = View.GONE
                layoutPasscode3.visibility = View.GONE
                layoutPasscode4.visibility = View.GONE
            }
            7 -> {
                layoutPasscode3.visibility = View.GONE
                layoutPasscode4.visibility = View.GONE
            }
            10 -> {
                // 10-key pads hide the fourth button and shift the following labels down by one
                btnFour.visibility = View.GONE
                btnFive.text = "4"
                btnSix.text = "5"
                btnSeven.text = "6"
            }
        }

        btnTwo.setOnClickListener {
            passcode += "2"
            etPasscode.setText(passcode)
        }
        btnThree.setOnClickListener {
            passcode += "3"
            etPasscode.setText(passcode)
        }
        btnFour.setOnClickListener {
            passcode += "4"
            etPasscode.setText(passcode)
        }
        btnFive.setOnClickListener {
            // Matches the relabelling above: with more than 7 keys this button shows 4 and appends
            // 4, otherwise it appends 5. btnSix and btnSeven follow the same shift, so on a 10-key
            // pad the button labelled 6 appends 6.
            passcode += if (keysCount > 7) "4" else "5"
            etPasscode.setText(passcode)
        }
        btnSix.setOnClickListener {
            passcode += if (keysCount > 7) "5" else "6"
            etPasscode.setText(passcode)
        }
        btnSeven.setOnClickListener {
            passcode += if (keysCount > 7) "6" else "7"
            etPasscode.setText(passcode)
        }
        btnSeven2.setOnClickListener {
            passcode += "7"
            etPasscode.setText(passcode)
        }
        btnEight.setOnClickListener {
            passcode += "8"
            etPasscode.setText(passcode)
        }
        btnNine.setOnClickListener {
            passcode += "9"
            etPasscode.setText(passcode)
        }
        btnZero.setOnClickListener {
            passcode += "0"
            etPasscode.setText(passcode)
        }
        btnDelete.setOnClickListener {
            // Deleting from an empty passcode does nothing. Otherwise it drops the last digit, so
            // 1234 becomes 123.
            if (passcode.isNotEmpty()) {
                passcode = passcode.substring(0, passcode.length - 1)
                etPasscode.setText(passcode)
            }
        }

        return view
    }

    /**
     * Navigates only after a grant has succeeded, and does nothing before that. Setting
     * nextNavAction back to null means a later callback on this screen cannot navigate a second
     * time.
     */
    private fun proceedToNext() {
        nextNavAction?.let {
            (activity as MainActivity).hideDialog()
            findNavController().navigate(it)
            nextNavAction = null
        }
    }

    /**
     * Passes through to the listener's default behaviour; this screen adds nothing for discovered
     * devices.
     */
    override fun onDeviceFound(data: BleDeviceData) {
        super.onDeviceFound(data)
    }

    /**
     * When Bluetooth is unavailable, the user is told the new rights were not synced, and then the
     * queued navigation still runs.
     */
    override fun bluetoothNotAvailable(errorMessage: String) {
        super.bluetoothNotAvailable(errorMessage)
        // runOnUiThread puts the alert on the main thread, whichever thread delivered the
        // callback.
        activity?.runOnUiThread {
            Utils.showAlertDialog(requireContext(), getString(R.string.label_notice), getString(R.string.dialog_the_new_access_rights_havent_been_synced))
        }

        proceedToNext()
    }

    /**
     * The calibration callbacks from here through lockDidCalibrateDoorUnlockedLossenFail only
     * delegate to the default implementation.
     */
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
     * A failed lock command shows the same not-synced notice and then continues in the same way as
     * bluetoothNotAvailable.
     */
    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)
        activity?.runOnUiThread {
            Utils.showAlertDialog(requireContext(), getString(R.string.label_notice), getString(R.string.dialog_the_new_access_rights_havent_been_synced))
        }

        proceedToNext()
    }

    override fun lockDidEnterDfu(lock: Lock) {
        super.lockDidEnterDfu(lock)
    }

    /**
     * Receiving history moves on to the next screen without any notice.
     */
    override fun lockDidGetHistory(lock: Lock) {
        super.lockDidGetHistory(lock)

        proceedToNext()
    }

    /**
     * The callbacks from here up to lockDidUpdatePasscodeFail only delegate to the defaults and
     * take no action on this screen.
     */
    override fun lockDidHandshaked(lock: Lock) {
        super.lockDidHandshaked(lock)
    }

    override fun lockDidLock(lock: Lock) {
        super.lockDidLock(lock)
    }

    override fun lockDidLockFail(lock: Lock) {
        super.lockDidLockFail(lock)
    }

    override fun lockDidPair(lock: Lock) {
        super.lockDidPair(lock)
    }

    override fun lockDidPairFail(lock: Lock, message: String?) {
        super.lockDidPairFail(lock, message)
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

    override fun lockDidSetLockDirection(lock: Lock) {
        super.lockDidSetLockDirection(lock)
    }

    override fun lockDidSetLockDirectionFail(lock: Lock) {
        super.lockDidSetLockDirectionFail(lock)
    }

    override fun lockDidSetLockSound(lock: Lock) {
        super.lockDidSetLockSound(lock)
    }

    override fun lockDidSetLockSoundFail(lock: Lock) {
        super.lockDidSetLockSoundFail(lock)
    }

    override fun lockDidSetNormalLock(lock: Lock) {
        super.lockDidSetNormalLock(lock)
    }

    override fun lockDidSetNormalLockFail(lock: Lock) {
        super.lockDidSetNormalLockFail(lock)
    }

    override fun lockDidSetUnlatch(lock: Lock) {
        super.lockDidSetUnlatch(lock)
    }

    override fun lockDidSetUnlatchFail(lock: Lock) {
        super.lockDidSetUnlatchFail(lock)
    }

    override fun lockDidStartGetHistory(lock: Lock) {
        super.lockDidStartGetHistory(lock)
    }

    override fun lockDidSync(lock: Lock) {
        super.lockDidSync(lock)
    }

    override fun lockDidSyncAllPasscodes(lock: Lock) {
        super.lockDidSyncAllPasscodes(lock)
    }

    override fun lockDidUnlock(lock: Lock) {
        super.lockDidUnlock(lock)
    }

    override fun lockDidUnlockFail(lock: Lock) {
        super.lockDidUnlockFail(lock)
    }

    override fun lockDidUnpair(lock: Lock) {
        super.lockDidUnpair(lock)
    }

    override fun lockDidUnpairFail(lock: Lock) {
        super.lockDidUnpairFail(lock)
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

    /**
     * A failed passcode update is the third callback that warns about unsynced rights before
     * proceeding.
     */
    override fun lockDidUpdatePasscodeFail(lock: Lock) {
        super.lockDidUpdatePasscodeFail(lock)
        activity?.runOnUiThread {
            Utils.showAlertDialog(requireContext(), getString(R.string.label_notice), getString(R.string.dialog_the_new_access_rights_havent_been_synced))
        }

        proceedToNext()
    }

    /**
     * Fingerprint prompts get only the default handling on this screen.
     */
    override fun lockIsWaitingForFingerprint(lock: Lock, attempt: Int) {
        super.lockIsWaitingForFingerprint(lock, attempt)
    }

    override fun lockIsWaitingForReleaseFinger(lock: Lock) {
        super.lockIsWaitingForReleaseFinger(lock)
    }

    /**
     * Registration happens in onStart and removal here, so this fragment receives lock callbacks
     * from its first start until it is detached.
     */
    override fun onDetach() {
        super.onDetach()

        (activity as MainActivity).unregisterFragmentListener(this)
    }

    /**
     * Registers with MainActivity on every start so the lock callbacks above reach this fragment,
     * including proceedToNext's callers.
     */
    override fun onStart() {
        super.onStart()

        (activity as MainActivity).setFragmentListener(this)
    }
}
