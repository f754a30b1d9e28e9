/*
 * Collects a name for a new passcode or fingerprint access right, sends it to the web service, and
 * moves to the done screen only after the lock reports back. onCreate decodes the request from
 * navigation arguments and picks the mode. The Next button validates the name, calls
 * grantAccessRight in a coroutine and, on success, starts background lock work and stores the
 * destination in nextNavAction. Later lock callbacks (history fetched, Bluetooth unavailable, or a
 * command failure) call proceedToNext, which navigates once and clears it. The fragment receives
 * those callbacks by registering itself with MainActivity in onStart.
 */
package com.rendatia.januslock

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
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

/**
 * Acts as MainActivity's FragmentListener so lock events reach this screen; only four callbacks
 * add behaviour here, and the rest delegate to super.
 */
class EditAccessNameFragment : Fragment(), MainActivity.FragmentListener {
    /**
     * Decoded from the navigation argument in onCreate and stays null when that argument is null
     * or blank; its passcode field is overwritten with the entered name before sending.
     */
    var request: GrantAccessRightRequest? = null
    /**
     * Chooses the title texts and is passed on to the done screen.
     */
    var isFingerprintMode = false
    /**
     * Pending destination, set only after a successful grant and cleared once used, so each
     * successful grant causes at most one navigation.
     */
    var nextNavAction: NavDirections? = null

    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var btnClose: Button
    private lateinit var btnNext: Button

    /**
     * Derives isFingerprintMode from the decoded request: it is false only when request is
     * non-null and fingerprintId equals 0. So fingerprintId 0 gives passcode mode, while
     * fingerprintId 5, a null fingerprintId or a null request all give fingerprint mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The navArgs delegate reads this fragment's arguments bundle when args is first accessed.
        val args: EditAccessNameFragmentArgs by navArgs()

        // Populate the request argument
        if (!args.request.isNullOrBlank()) {
            // Pretty printing only changes Gson's output formatting, so it has no effect on this
            // parse.
            request = GsonBuilder()
                .setPrettyPrinting()
                .create()
                .fromJson(args.request, GrantAccessRightRequest::class.java)
        }

        // Determine if this is fingerprint mode
        isFingerprintMode = !(request != null && request!!.fingerprintId != null && request!!.fingerprintId == 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_edit_access_name, container, false)

        // Title and description
        tvTitle = v.findViewById(R.id.tvTitle)
        tvDesc = v.findViewById(R.id.tvDesc)
        // In passcode mode only the title changes, so tvDesc keeps whatever text the layout gives
        // it.
        if (isFingerprintMode) {
            tvTitle.setText(R.string.label_register_fingerprint)
            tvDesc.setText(R.string.label_name_this_fingerprint)
        } else {
            tvTitle.setText(R.string.label_passcode)
        }

        // Close button
        btnClose = v.findViewById(R.id.btnClose)
        // Leaves without calling the web service.
        btnClose.setOnClickListener {
            findNavController().popBackStack()
        }

        // Next button
        btnNext = v.findViewById(R.id.btnNext)
        // The progress dialog is shown before validation, so every early exit below must hide it
        // again.
        btnNext.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    (activity as MainActivity).showDialog()

                    // The field is read from the inflated root at click time, so the current text
                    // is used.
                    val etName = v.findViewById<EditText>(R.id.etName)
                    // A null or zero-length name stops here: the dialog is hidden and an alert is
                    // shown, and no request is sent.
                    if (etName?.text == null || etName.text.length == 0) {
                        (activity as MainActivity).hideDialog()
                        Utils.showAlertDialog(
                            context!!,
                            "",
                            getString(R.string.dialog_the_name_must_not_be_empty)
                        )
                        return
                    }

                    // Runs on the main dispatcher, so await suspends without blocking the UI
                    // thread and the view and activity calls inside run on the main thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            // The safe call skips a null request, and the request!! on the next
                            // lines then throws, which lands in the generic error branch below.
                            request?.passcode = etName!!.text.toString()
                            val retrofit = Webservice.getInstance(null).service
                            // await suspends until the HTTP call completes; transport errors are
                            // thrown here and handled by the catch block.
                            val response = retrofit.grantAccessRight(request!!).await()
                            // On success the dialog stays up; proceedToNext hides it once a lock
                            // callback arrives.
                            if (response.isSuccessful()) {
                                val accessRightBeen = response.body()
                                Log.d("janusLog", "grantAccessRight: $accessRightBeen")

                                (activity as? MainActivity)?.doBackgroundTasks(true)

                                // Navigation happens once the lock has responded
                                val gson = Gson()
                                // If the body is null, Gson writes the string "null", which is
                                // still passed on as the access right JSON.
                                val accessRightJson = gson.toJson(accessRightBeen)
                                // Tells the done screen that a new access right was created.
                                val mode = AccessRightConfigFragment.MODE_CREATE
                                // The arguments are null, the serialized access right, the mode,
                                // the lock id and the fingerprint flag; nothing navigates yet,
                                // because the action waits for proceedToNext.
                                nextNavAction = EditAccessNameFragmentDirections.actionEditAccessNameFragmentToAccessRightDoneFragment(
                                    null,
                                    accessRightJson,
                                    mode,
                                    request!!.lockId,
                                    isFingerprintMode
                                )

                            } else {
                                // Show an error notice
                                (activity as? MainActivity)?.hideDialog()
                                (activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())
                            }
                        } catch (e: Exception) {
                            // Catches every failure in the block, including null assertions on
                            // request or on the error body, as well as network errors.
                            Log.e("janusLog", "grantAccessRight: $e")

                            (activity as? MainActivity)?.hideDialog()

                            // The interceptor's no-network exception gets its own message; every
                            // other failure gets the generic one.
                            if (e is NetworkInterceptor.NoNetworkException) {
                                // If the fragment is no longer attached, activity is null and no
                                // alert is shown.
                                activity?.runOnUiThread {
                                    Utils.showAlertDialog(
                                        activity!!,
                                        getString(R.string.label_error),
                                        getString(R.string.error_no_internet)
                                    )
                                }
                            } else {
                                activity?.runOnUiThread {
                                    Utils.showAlertDialog(
                                        activity!!,
                                        getString(R.string.label_error),
                                        getString(R.string.dialog_ops_something_went_wrong)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        )

        // Return the inflated view
        return v
    }

    /**
     * Registers again on each start so callbacks resume after the fragment returns to the
     * foreground.
     */
    override fun onStart() {
        super.onStart()

        // Register the fragment listener
        (activity as MainActivity).setFragmentListener(this)
    }

    /**
     * Registration is removed only on detach, so callbacks still arrive while the fragment is
     * stopped but attached.
     */
    override fun onDetach() {
        super.onDetach()

        // Unregister the fragment listener
        (activity as MainActivity).unregisterFragmentListener(this)
    }

    /**
     * Navigates to the pending destination, if any.
     */
    private fun proceedToNext() {
        // The null check turns callbacks that arrive before a successful grant, or after
        // navigation, into no-ops; clearing the field afterwards stops a second callback from
        // navigating twice.
        if (nextNavAction != null) {
            (activity as MainActivity).hideDialog()
            val findNavController = findNavController()
            findNavController.navigate(nextNavAction!!)
            nextNavAction = null
        }
    }

    /**
     * Warns that the new access rights have not been synced to the lock, then still continues to
     * the done screen if a grant has succeeded.
     */
    override fun bluetoothNotAvailable(errorMessage: String) {
        super.bluetoothNotAvailable(errorMessage)

        activity?.runOnUiThread {
            Utils.showAlertDialog(
                requireContext(),
                getString(R.string.label_notice),
                getString(R.string.dialog_the_new_access_rights_havent_been_synced)
            )
        }

        proceedToNext()
    }

    /**
     * A failed lock command is handled like missing Bluetooth: a notice, then navigation if a
     * destination is pending.
     */
    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)

        activity?.runOnUiThread {
            Utils.showAlertDialog(
                requireContext(),
                getString(R.string.label_notice),
                getString(R.string.dialog_the_new_access_rights_havent_been_synced)
            )
        }

        proceedToNext()
    }

    /**
     * A failed passcode update on the lock gives the same notice and the same continue-anyway
     * behaviour.
     */
    override fun lockDidUpdatePasscodeFail(lock: Lock) {
        super.lockDidUpdatePasscodeFail(lock)

        activity?.runOnUiThread {
            Utils.showAlertDialog(
                requireContext(),
                getString(R.string.label_notice),
                getString(R.string.dialog_the_new_access_rights_havent_been_synced)
            )
        }

        proceedToNext()
    }

    /**
     * A completed history fetch counts as the lock having responded, so it navigates without a
     * notice.
     */
    override fun lockDidGetHistory(lock: Lock) {
        super.lockDidGetHistory(lock)

        proceedToNext()
    }

    /**
     * From here on, callbacks only delegate to super and add nothing for this screen.
     */
    override fun lockDidPair(lock: Lock) {
        super.lockDidPair(lock)
    }

    override fun lockDidPairFail(lock: Lock, error: String?) {
        super.lockDidPairFail(lock, error)
    }

    override fun lockDidPairKeypad(lock: Lock) {
        super.lockDidPairKeypad(lock)
    }

    override fun lockDidPairKeypadFail(lock: Lock) {
        super.lockDidPairKeypadFail(lock)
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

    override fun onDeviceFound(data: BleDeviceData) {
        super.onDeviceFound(data)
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

    override fun lockDidSetAutoLock(lock: Lock) {
        super.lockDidSetAutoLock(lock)
    }

    override fun lockDidSetAutoLockFail(lock: Lock) {
        super.lockDidSetAutoLockFail(lock)
    }

    override fun lockDidUpdatePasscode(lock: Lock) {
        super.lockDidUpdatePasscode(lock)
    }

    override fun lockDidUpdateFingerprint(lock: Lock) {
        super.lockDidUpdateFingerprint(lock)
    }

    override fun lockDidUpdateFingerprintFail(lock: Lock) {
        super.lockDidUpdateFingerprintFail(lock)
    }

    override fun lockDidRemoveFingerprint(lock: Lock) {
        super.lockDidRemoveFingerprint(lock)
    }

    override fun lockDidRemoveFingerprintFail(lock: Lock) {
        super.lockDidRemoveFingerprintFail(lock)
    }

    override fun lockDidSync(lock: Lock) {
        super.lockDidSync(lock)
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

    override fun lockDidSetUnlatch(lock: Lock) {
        super.lockDidSetUnlatch(lock)
    }

    override fun lockDidSetUnlatchFail(lock: Lock) {
        super.lockDidSetUnlatchFail(lock)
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

    override fun lockDidEnterDfu(lock: Lock) {
        super.lockDidEnterDfu(lock)
    }

    override fun lockDidStartGetHistory(lock: Lock) {
        super.lockDidStartGetHistory(lock)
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

    /**
     * Fingerprint registration progress and results are not acted on here; only the callbacks
     * above can trigger navigation.
     */
    override fun lockDidRegisterFingerprint(lock: Lock, id: Int) {
        super.lockDidRegisterFingerprint(lock, id)
    }

    override fun lockDidRegisterFingerPrintFail(lock: Lock, errorCode: Int) {
        super.lockDidRegisterFingerPrintFail(lock, errorCode)
    }

    override fun lockIsWaitingForFingerprint(lock: Lock, attempt: Int) {
        super.lockIsWaitingForFingerprint(lock, attempt)
    }

    override fun lockIsWaitingForReleaseFinger(lock: Lock) {
        super.lockIsWaitingForReleaseFinger(lock)
    }

    /**
     * A full passcode sync does not trigger proceedToNext; only the history, Bluetooth and failure
     * callbacks above do.
     */
    override fun lockDidSyncAllPasscodes(lock: Lock) {
        super.lockDidSyncAllPasscodes(lock)
    }
}
