/*
 * Lets the user add access to one lock, picked by the lockId navigation argument: invites,
 * passcodes and fingerprint registration, plus pairing, unpairing and firmware updates for a
 * Bluetooth keypad on models that support one. The lock record comes from the profile LiveData,
 * and each emission picks the matching lock, passes it to MainActivity and re-runs updateUI, which
 * shows panels by hardware model. Keypad work is a chain of callbacks: a button opens a dialog,
 * BleKeypad scans, and MainActivity or BleKeypad call back here to go on or to close pairDialog or
 * unpairDialog. Listeners are set in onStart and removed in onDetach, and lock must be loaded
 * before any keypad button is used.
 */
package com.rendatia.januslock

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.rendatia.januslock.BluetoothDevice.BleKeypad
import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.blemodule.DfuService
import com.rendatia.januslock.databinding.FragmentAddAccessRightLandingBinding
import com.rendatia.januslock.model.Keypad
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.responses.ErrorResponse
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.ui.main.ProfileViewModel
import com.rendatia.januslock.utilities.InjectorUtils
import com.rendatia.januslock.utilities.Utils
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

/**
 * Implements both listener interfaces because it registers itself with MainActivity and with its
 * own BleKeypad, and receives callbacks from each.
 */
class AddAccessRightLandingFragment : Fragment(), MainActivity.FragmentListener, BleKeypad.FragmentListener {

    /**
     * Set once in onCreate from the navigation argument, then used to find the lock in each
     * profile emission and passed to every destination.
     */
    lateinit var lockId: String

    private lateinit var viewModel: ProfileViewModel

    private lateinit var btnClose: Button
    private lateinit var btnInvite: Button
    private lateinit var btnCreate: Button
    private lateinit var btnGenerate: Button
    private lateinit var btnGenerate2: Button
    private lateinit var btnAddKeypad: Button
    private lateinit var btnUnpairKeypad: Button
    private lateinit var btnUpdateKeypad: Button
    private lateinit var btnCreateFingerprint: Button


    /**
     * Built in onCreate for lockId, and used by both the pairing and the firmware-update flows;
     * each flow calls setCommand before it starts scanDevice.
     */
    private lateinit var bleKeypad: BleKeypad

    /**
     * Trimmed text of the raw resource keypad_version, filled by
     * checkIfNewKeypadFirmwareIsAvailable.
     */
    lateinit var firmwareVersionInApp: String

    /**
     * Recomputed on every updateUI call; it is read only in the L700 branch with a paired keypad,
     * to show or hide the update row.
     */
    private var isKeypadFirmwareUpdateAvailable = false

    /**
     * The profile entry whose _id equals lockId, assigned only in the profile observer, so reading
     * it before the first matching emission throws UninitializedPropertyAccessException.
     */
    lateinit var lock: ProfileResponse.Lock

    /**
     * Non-cancelable spinner dialog, created again by each pairKeypad call and dismissed by the
     * pair result, failure and timeout callbacks.
     */
    private lateinit var pairDialog: AlertDialog

    /**
     * Non-cancelable spinner dialog, created again by each unpairKeypad call and dismissed by the
     * unpair result, failure and timeout callbacks.
     */
    private lateinit var unpairDialog: AlertDialog

    override fun bluetoothNotAvailable(errorMessage: String) {
        super<MainActivity.FragmentListener>.bluetoothNotAvailable(errorMessage)

        // Each dismiss is wrapped on its own because either lateinit dialog may never have been
        // created, and touching it then throws; a separate catch lets a missing pairDialog skip
        // only its own dismiss.
        try {
            pairDialog.dismiss()
        }
        catch (exception: Exception) {
        }

        try {
            unpairDialog.dismiss()
        }
        catch (exception: Exception) {
        }

        // Posting to the UI thread shows the alert on the main thread, whichever thread delivers
        // the callback.
        activity?.runOnUiThread {
            showBluetoothUnavailable(errorMessage)
        }
    }

    /**
     * Every terminal DFU outcome (completed, aborted or error) hides the dialog that startDfu
     * showed; a completed one saves the keypad's new version on the backend. It is registered in
     * onStart and unregistered in onDetach.
     */
    private val mDfuProgressListener = DfuProgressListener(this)

    private fun showBluetoothUnavailable(message: String) {
        Utils.showAlertDialog(requireContext(), getString(R.string.label_error), message)
    }

    /**
     * Compares the keypad firmware version bundled with the app against the version recorded for
     * this lock, both as plain integers. The raw resource is looked up by name at runtime, so
     * keypad_version must exist or openRawResource throws.
     */
    fun checkIfNewKeypadFirmwareIsAvailable() {
        val resources = resources

        val mainActivity = activity as MainActivity

        val rawResource = resources.openRawResource(
            resources.getIdentifier(
                "keypad_version",
                "raw", mainActivity.packageName
            )
        )

        val bytes = ByteArray(rawResource.available())

        rawResource.read(bytes)
        rawResource.close()

        firmwareVersionInApp = String(bytes).trim()

        // A null, blank or non-numeric keypadVersion all end up as the same fallback constant, so
        // a lock without a usable version is compared as if it had that one; for example "abc"
        // makes toInt throw NumberFormatException and the catch restores the constant.
        var lockKeypadVersion = lock.keypadVersion ?: "20250731"

        if (lockKeypadVersion.isBlank())
            lockKeypadVersion = "20250731"

        var parsedLockKeypadVersionInt = 20250731

        try {
            parsedLockKeypadVersionInt = lockKeypadVersion.toInt()
        }
        catch (exception: java.lang.Exception) {
            parsedLockKeypadVersionInt = 20250731
        }

        // The bundled text is parsed with no fallback, so it must be an integer. Only a strictly
        // greater bundled value sets the flag: a bundled 12 against a lock value of 11 gives true,
        // and equal values give false.
        isKeypadFirmwareUpdateAvailable = firmwareVersionInApp.toInt() > parsedLockKeypadVersionInt
    }

    /**
     * A failed keypad command closes whichever progress dialog is open and asks the user to retry;
     * lockDidCommandFail follows the same pattern for lock commands.
     */
    override fun didCommandFail(keypad: Keypad) {
        super.didCommandFail(keypad)

        try {
            pairDialog.dismiss()
        }
        catch (exception: Exception) {
        }

        try {
            unpairDialog.dismiss()
        }
        catch (exception: Exception) {
        }

        Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
    }

    /**
     * The error arrives as a JSON body, which is parsed into ErrorResponse so its errorDescription
     * can be shown. pairDialog is dismissed with no guard here, so this path expects pairKeypad to
     * have run first.
     */
    override fun didPairKeypadFail(errorString: String) {
        super.didPairKeypadFail(errorString)

        val gson = GsonBuilder().setPrettyPrinting().create()

        val errorResponse = gson.fromJson(errorString, ErrorResponse::class.java)

        pairDialog.dismiss()

        activity?.runOnUiThread {
            showPairErrorDialog(errorResponse)
        }
    }

    /**
     * A scan timeout can end either pairing or the update scan, so both dialogs are closed, and
     * showScanTimeout also hides the MainActivity dialog that updateKeypad opened.
     */
    override fun didScanTimeout(keypad: Keypad) {
        super.didScanTimeout(keypad)

        try {
            pairDialog.dismiss()
        }
        catch (exception: Exception) {
        }

        try {
            unpairDialog.dismiss()
        }
        catch (exception: Exception) {
        }

        activity?.runOnUiThread {
            showScanTimeout()
        }
    }

    /**
     * Second step of the update flow: after updateKeypad's scan with TO_ENTER_DFU, the keypad
     * reports the address it now answers on, and the transfer starts there.
     */
    override fun keypadDidEnterDfu(keypadSerial: String, deviceAddress: String) {
        super.keypadDidEnterDfu(keypadSerial, deviceAddress)

        startDfu(deviceAddress)
    }

    /**
     * Replaces the connecting message with a preparing message and starts the DFU library's
     * DfuService on the given address. Bonding is not kept, DFU is not forced, and buttonless
     * secure DFU is enabled.
     */
    private fun startDfu(address: String) {
        (activity as MainActivity).showDialog(getString(R.string.dfu_preparing_firmware_update))

        val starter = DfuServiceInitiator(address)
            .setDeviceName("Janus Lock")
            .setKeepBond(false)
            .setForceDfu(false)

        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)

        // An android.resource URI lets the DFU library read the zip from the app's own raw
        // resources, so the bundled file must be named keypad_firmware.
        val uri = Uri.parse("android.resource://" +  requireActivity().packageName + "/raw/keypad_firmware")

        // With a URI given, the null path argument means the zip is read through the URI alone.
        starter.setZip(uri, null)

        // Progress and the final result go to mDfuProgressListener, which onStart registered with
        // the helper.
        starter.start(requireActivity(), DfuService::class.java)
    }

    /**
     * The callbacks from here on that only call super keep each interface's default behaviour;
     * this screen acts only on keypad pairing, unpairing, DFU entry, scan timeouts and command
     * failures.
     */
    override fun keypadDidRegisterFingerPrintFail(keypad: Keypad, errorCode: Int) {
        super.keypadDidRegisterFingerPrintFail(keypad, errorCode)
    }

    override fun keypadDidRegisterFingerprint(keypad: Keypad, fingerprintId: Int) {
        super.keypadDidRegisterFingerprint(keypad, fingerprintId)
    }

    override fun keypadIsWaitingForFingerprint(keypad: Keypad, attempt: Int) {
        super.keypadIsWaitingForFingerprint(keypad, attempt)
    }

    override fun keypadIsWaitingForReleaseFinger(keypad: Keypad) {
        super.keypadIsWaitingForReleaseFinger(keypad)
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

    override fun lockDidCommandFail(lock: Lock) {
        super.lockDidCommandFail(lock)

        try {
            pairDialog.dismiss()
        }
        catch (exception: Exception) {
        }

        try {
            unpairDialog.dismiss()
        }
        catch (exception: Exception) {
        }

        Toast.makeText(activity, getString(R.string.dialog_failed_please_try_again), Toast.LENGTH_SHORT).show()
    }

    override fun lockDidEnterDfu(lock: Lock) {
        super.lockDidEnterDfu(lock)
    }

    override fun lockDidGetHistory(lock: Lock) {
        super.lockDidGetHistory(lock)
    }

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

    /**
     * On success the spinner closes and the profile is fetched again; the observer then reloads
     * lock and calls updateUI, so the L700 layout can switch to its panels for a lock with a
     * keypad.
     */
    override fun lockDidPairKeypad(lock: Lock) {
        super.lockDidPairKeypad(lock)

        pairDialog.dismiss()

        viewModel.fetchProfile()

        activity?.runOnUiThread {
            showPairSuccess()
        }
    }

    /**
     * Failure also refetches the profile, so lock and the panels are rebuilt from the latest
     * profile on both outcomes.
     */
    override fun lockDidPairKeypadFail(lock: Lock) {
        super.lockDidPairKeypadFail(lock)

        pairDialog.dismiss()

        viewModel.fetchProfile()

        activity?.runOnUiThread {
            showPairFailure()
        }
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

    /**
     * The refetch here refreshes lock, whose keypads list decides whether onAddKeypadClick allows
     * pairing next time.
     */
    override fun lockDidUnpairKeypad(lock: Lock) {
        super.lockDidUnpairKeypad(lock)

        viewModel.fetchProfile()

        unpairDialog.dismiss()

        activity?.runOnUiThread {
            showUnpairSuccess()
        }
    }

    /**
     * Nothing is refetched on failure, so lock and the layout stay as they were.
     */
    override fun lockDidUnpairKeypadFail(lock: Lock) {
        super.lockDidUnpairKeypadFail(lock)

        unpairDialog.dismiss()

        activity?.runOnUiThread {
            showUnpairFailure()
        }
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

    private var _binding: FragmentAddAccessRightLandingBinding? = null

    /**
     * The !! throws NullPointerException if binding is read before onCreateView sets _binding.
     */
    private val binding get() = _binding!!

    /**
     * bleKeypad needs lockId at construction, so both are set here before any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args: AddAccessRightLandingFragmentArgs by navArgs()

        lockId = args.lockId

        bleKeypad = BleKeypad(activity as MainActivity, lockId)

        // On API 26 and above, notifications need a channel, so the DFU library's channel is
        // created before any update can post one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(requireActivity())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The views come from the inflated root, and each button only routes to a handler; their
        // containers are shown or hidden later by updateUI.
        _binding = FragmentAddAccessRightLandingBinding.inflate(inflater, container, false)
        val root: View = binding.root

        btnClose = root.findViewById(R.id.btnClose)
        btnClose.setOnClickListener { onCloseClick(it) }

        btnInvite = root.findViewById(R.id.btnInvite)
        btnInvite.setOnClickListener { navigateToInvite(it) }

        btnCreate = root.findViewById(R.id.btnCreate)
        btnCreate.setOnClickListener { navigateToAccessRightConfig(it) }

        btnGenerate = root.findViewById(R.id.btnGenerate)
        btnGenerate.setOnClickListener { navigateToOneDayPasscode(it) }

        btnGenerate2 = root.findViewById(R.id.btnGenerate2)
        btnGenerate2.setOnClickListener { onGenerateFiveMinutePasscodeClick(it) }

        btnAddKeypad = root.findViewById(R.id.btnAddKeypad)
        btnAddKeypad.setOnClickListener { onAddKeypadClick(it) }

        btnUnpairKeypad = root.findViewById(R.id.btnUnpairKeypad)
        btnUnpairKeypad.setOnClickListener { showUnpairConfirm() }

        btnUpdateKeypad = root.findViewById(R.id.btnUpdateKeypad)
        btnUpdateKeypad.setOnClickListener { showFirmwareUpdateNotice() }

        btnCreateFingerprint = root.findViewById(R.id.btnCreateFingerprint)
        btnCreateFingerprint.setOnClickListener { navigateToRegisterFingerprint(it) }

        return root
    }

    /**
     * Undoes the three registrations made in onStart. They are added on each onStart but removed
     * only here, so they stay in place across stop and start until the fragment detaches.
     */
    override fun onDetach() {
        super.onDetach()

        (activity as MainActivity).unregisterFragmentListener(this)

        bleKeypad.unregisterFragmentListener(this)

        DfuServiceListenerHelper.unregisterProgressListener(requireActivity(), mDfuProgressListener);
    }

    /**
     * The qualifier selects the MainActivity.FragmentListener default; the found device is not
     * used here.
     */
    override fun onDeviceFound(device: BleDeviceData) {
        super<MainActivity.FragmentListener>.onDeviceFound(device)
    }

    /**
     * Registering on every start makes this fragment the current listener again after another
     * screen has taken over.
     */
    override fun onStart() {
        super.onStart()

        (activity as MainActivity).setFragmentListener(this)

        bleKeypad.setFragmentListener(this)

        DfuServiceListenerHelper.registerProgressListener(requireActivity(), mDfuProgressListener)
    }

    private fun onCloseClick(view: View) {
        findNavController().popBackStack()
    }

    private fun navigateToInvite(view: View) {
        val action = AddAccessRightLandingFragmentDirections.actionAddAccessRightLandingFragmentToAddAccessRightInviteFragment(lockId)

        findNavController().navigate(action)
    }

    private fun navigateToAccessRightConfig(view: View) {
        val action = AddAccessRightLandingFragmentDirections.actionAddAccessRightLandingFragmentToAccessRightConfigFragment(lockId, null, null, null)

        findNavController().navigate(action)
    }

    private fun navigateToOneDayPasscode(view: View) {
        val action = AddAccessRightLandingFragmentDirections.actionAddAccessRightLandingFragmentToAddAccessRightOneDayPasscodeFragment(lockId)

        findNavController().navigate(action)
    }

    /**
     * Shows the MainActivity dialog, then runs fetchFiveMinutePasscode in a GlobalScope coroutine
     * on the main dispatcher; this coroutine is not cancelled with the fragment.
     */
    private fun onGenerateFiveMinutePasscodeClick(view: View) {
        (activity as MainActivity).showDialog()

        GlobalScope.launch(Dispatchers.Main) {
            fetchFiveMinutePasscode(this@AddAccessRightLandingFragment)
        }
    }

    /**
     * Only one keypad per lock may be paired, so any existing entry blocks pairing and shows a
     * notice. The !! means keypads must be non-null here.
     */
    private fun onAddKeypadClick(view: View) {
        if (lock.keypads?.size!! > 0) {
            Utils.showAlertDialog(requireContext(), "", requireContext().getString(R.string.dialog_you_already_have_paired_one_keypad_please_unpair_the_existing_one_in_order_to_pair_another_keypad))
        }
        else {
            // The keypad image is kept between 100x100 and 300x500 pixels, so the WRAP_CONTENT
            // dialog stays a reasonable size.
            val imageView = ImageView(activity)

            imageView.setImageResource(R.mipmap.icon_keypad)

            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageView.adjustViewBounds = true
            imageView.minimumWidth = 100
            imageView.minimumHeight = 100
            imageView.maxWidth = 300
            imageView.maxHeight = 500

            val dialog = AlertDialog.Builder(activity).setView(imageView)
                .setTitle(getString(R.string.label_notice))
                .setMessage(getString(R.string.dialog_make_sure_the_keypad_is_close_to_the_lock_that_needs_to_be_paired_press_and_hold_the_unlock_key_for_3_seconds_until_they_keypad_light_flashes))
                .setPositiveButton(getString(R.string.cta_ok), DialogInterface.OnClickListener(function = fun(dialog: DialogInterface, which: Int) {
                    // The command is set before pairKeypad starts its scan, so BleKeypad already
                    // holds TO_PAIR when scanning begins.
                    bleKeypad.setCommand(BleKeypad.TO_PAIR)

                    pairKeypad()

                    dialog.dismiss()
                })).setNegativeButton(getString(R.string.cta_cancel), DialogInterface.OnClickListener(function = fun(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                })).create()

            val window = dialog.window

            // The window can be null, so the layout is set only when one exists.
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }

            dialog.show()
        }
    }
    /**
     * First step of pairing: shows a non-cancelable spinner and starts a scan. When BleKeypad
     * finds a keypad it calls pairKeypadWithLock, and the dialog stays up until a pair result,
     * failure or timeout callback dismisses it.
     */
    fun pairKeypad() {
        val builder = AlertDialog.Builder(activity)
            .setTitle(getString(R.string.label_pairing_keypad))
            .setMessage("${getString(R.string.looking_for_keypads_nearby)}")

        val bar = ProgressBar(activity)

        bar.isIndeterminate = true

        pairDialog = builder.setView(bar)
            .setCancelable(false)
            .create()

        pairDialog.show()

        // No serial is passed here, whereas updateKeypad passes lock.keypadSerial.
        bleKeypad.scanDevice(null, true)
    }

    /**
     * Second step of pairing: the keypad's serial and version go to MainActivity, and the same
     * dialog shows the looking-for-lock message until lockDidPairKeypad or a failure callback
     * arrives.
     */
    override fun pairKeypadWithLock(keypadSerial: String, keypadVersion: String) {
        pairDialog.setMessage(getString(R.string.looking_for_the_lock))

        (activity as MainActivity).pairKeypad(keypadSerial, keypadVersion)
    }

    /**
     * Always unpairs the entry at index 0, which matches the one-keypad rule in onAddKeypadClick;
     * with an empty or null list, this access throws.
     */
    private fun unpairFirstKeypad() {
        unpairKeypad(lock.keypads!![0])
    }

    /**
     * Shows its own spinner and asks MainActivity to unpair the serial; lockDidUnpairKeypad or
     * lockDidUnpairKeypadFail dismiss the spinner.
     */
    fun unpairKeypad(keypadSerial: String) {
        val builder = AlertDialog.Builder(activity)
            .setTitle(getString(R.string.label_unpairing_keypad))
            .setMessage("${getString(R.string.looking_for_the_lock)}")

        val bar = ProgressBar(activity)

        bar.isIndeterminate = true

        unpairDialog = builder.setView(bar)
            .setCancelable(false)
            .create()

        unpairDialog.show()

        (activity as MainActivity).unpairKeypad(keypadSerial)
    }

    /**
     * Unlike unpairKeypad, this callback sends the request without creating unpairDialog.
     */
    override fun unpairKeypadWithLock(keypadSerial: String) {
        (activity as MainActivity).unpairKeypad(keypadSerial)
    }

    private fun navigateToRegisterFingerprint(view: View) {
        // Only the L700 passes the extra true argument; other models use the action's default for
        // it.
        if (lock.info.hardwareModel == "L700") {
            val action = AddAccessRightLandingFragmentDirections.actionAddAccessRightLandingFragmentToRegisterFingerprintFragment(lockId, true)

            findNavController().navigate(action)
        }
        else {
            val action = AddAccessRightLandingFragmentDirections.actionAddAccessRightLandingFragmentToRegisterFingerprintFragment(lockId)

            findNavController().navigate(action)
        }
    }

    /**
     * Uses the same image sizing as the pairing notice, and confirming it starts updateKeypad.
     */
    private fun showFirmwareUpdateNotice() {
        val imageView = ImageView(activity)

        imageView.setImageResource(R.mipmap.icon_keypad)

        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.adjustViewBounds = true
        imageView.minimumWidth = 100
        imageView.minimumHeight = 100
        imageView.maxWidth = 300
        imageView.maxHeight = 500

        val dialog = AlertDialog.Builder(activity).setView(imageView)
            .setTitle(getString(R.string.label_notice))
            .setMessage(getString(R.string.dialog_firmware_update_is_available_press_and_hold_the_unlock_key_for_3_seconds_until_they_keypad_light_flashes))
            .setPositiveButton(getString(R.string.cta_ok), DialogInterface.OnClickListener(function = fun(dialog: DialogInterface, which: Int) {
                updateKeypad()

                dialog.dismiss()
            })).setNegativeButton(getString(R.string.cta_cancel), DialogInterface.OnClickListener(function = fun(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            })).create()

        dialog.show()
    }

    /**
     * First step of the update flow: shows the connecting dialog, sets TO_ENTER_DFU and scans for
     * this lock's keypad serial. keypadDidEnterDfu continues the flow, and didScanTimeout ends it.
     */
    fun updateKeypad() {
        (activity as MainActivity).showDialog(getString(R.string.dfu_connecting))

        bleKeypad.setCommand(BleKeypad.TO_ENTER_DFU)

        bleKeypad.scanDevice(lock.keypadSerial, false)
    }

    /**
     * Sets panel visibility from lock.info.hardwareModel. A model that is not listed matches no
     * branch and changes nothing, so those panels keep the visibility they already had.
     */
    fun updateUI(view: View) {
        val viewInvite = view.findViewById<View>(R.id.viewInviteByMailOrAccountNo) as ConstraintLayout
        val viewCreatePasscode = view.findViewById<View>(R.id.viewCreatePasscode) as ConstraintLayout
        val viewGenerate1DayPasscode = view.findViewById<View>(R.id.viewGenerate1DayPasscode) as ConstraintLayout
        val viewGenerate5MinsPasscode = view.findViewById<View>(R.id.viewGenerate5MinsPasscode) as ConstraintLayout
        val viewAddKeypad = view.findViewById<View>(R.id.viewAddKeypad) as ConstraintLayout
        val viewKeypad = view.findViewById<View>(R.id.viewKeypad) as ConstraintLayout
        val viewUpdateKeypad = view.findViewById<View>(R.id.viewUpdateKeypad) as ConstraintLayout
        val viewRegisterFingerprint = view.findViewById<View>(R.id.viewRegisterFingerprint) as ConstraintLayout

        // Runs before the when, so the L700 branch reads a flag computed from the current lock.
        checkIfNewKeypadFirmwareIsAvailable()

        when (lock.info.hardwareModel) {
            "H02" -> {
                viewInvite.visibility = View.VISIBLE
                viewCreatePasscode.visibility = View.VISIBLE
                viewGenerate1DayPasscode.visibility = View.VISIBLE
                viewGenerate5MinsPasscode.visibility = View.GONE
                viewAddKeypad.visibility = View.GONE
                viewKeypad.visibility = View.GONE
                viewUpdateKeypad.visibility = View.GONE
                viewRegisterFingerprint.visibility = View.GONE
            }
            "H03" -> {
                viewInvite.visibility = View.VISIBLE
                viewCreatePasscode.visibility = View.VISIBLE
                viewGenerate1DayPasscode.visibility = View.VISIBLE
                viewGenerate5MinsPasscode.visibility = View.GONE
                viewAddKeypad.visibility = View.GONE
                viewKeypad.visibility = View.GONE
                viewUpdateKeypad.visibility = View.GONE
                viewRegisterFingerprint.visibility = View.VISIBLE
            }
            "L100", "L200", "L300" -> {
                viewInvite.visibility = View.VISIBLE
                viewCreatePasscode.visibility = View.VISIBLE
                viewGenerate1DayPasscode.visibility = View.VISIBLE
                viewGenerate5MinsPasscode.visibility = View.VISIBLE
                viewAddKeypad.visibility = View.GONE
                viewKeypad.visibility = View.GONE
                viewUpdateKeypad.visibility = View.GONE
                viewRegisterFingerprint.visibility = View.VISIBLE
            }
            "L700" -> {
                // An L700 without a keypad offers only inviting and adding a keypad. With one
                // keypad and a bundled version above the lock's, every panel shows, including the
                // update row.
                if (lock.keypads?.size!! > 0) {
                    viewInvite.visibility = View.VISIBLE
                    viewCreatePasscode.visibility = View.VISIBLE
                    viewGenerate1DayPasscode.visibility = View.VISIBLE
                    viewGenerate5MinsPasscode.visibility = View.VISIBLE
                    viewAddKeypad.visibility = View.VISIBLE
                    viewKeypad.visibility = View.VISIBLE

                    if (isKeypadFirmwareUpdateAvailable)
                        viewUpdateKeypad.visibility = View.VISIBLE
                    else
                        viewUpdateKeypad.visibility = View.GONE
                    viewRegisterFingerprint.visibility = View.VISIBLE
                } else {
                    viewInvite.visibility = View.VISIBLE
                    viewCreatePasscode.visibility = View.GONE
                    viewGenerate1DayPasscode.visibility = View.GONE
                    viewGenerate5MinsPasscode.visibility = View.GONE
                    viewAddKeypad.visibility = View.VISIBLE
                    viewKeypad.visibility = View.GONE
                    viewUpdateKeypad.visibility = View.GONE
                    viewRegisterFingerprint.visibility = View.GONE
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view is passed on so that each later profile emission can look up the panels inside
        // it.
        watchProfile(view)
    }

    /**
     * The view model is scoped to this fragment and built for the user stored under currentUser.
     * Each emission, including those after fetchProfile in the pair and unpair callbacks, reparses
     * the JSON, picks this lock, shares it with MainActivity and rebuilds the panels.
     */
    fun watchProfile(view: View) {
        val prefs = Prefs.getInstance(null)

        val factory  = InjectorUtils.provideProfileViewModelFactory(requireContext(), prefs.get("currentUser", ""))
        viewModel = ViewModelProviders.of(this, factory).get(ProfileViewModel::class.java)
        viewModel.getProfile().observe(viewLifecycleOwner, Observer { profile ->
            val gson = GsonBuilder().setPrettyPrinting().create()

            val profileResonse = gson.fromJson(profile?.data, ProfileResponse::class.java)

            // The loop stops at the first matching _id. If none matches, lock keeps its last
            // value, and on the first emission it is still uninitialised when setLock reads it.
            for (one: ProfileResponse.Lock in profileResonse.locks) {
                if (one._id.equals(lockId)) {
                    lock = one
                    break
                }
            }

            val mainActivity = activity as MainActivity

            mainActivity.setLock(lock)

            updateUI(view)
        })
    }

    /**
     * Also hides MainActivity's dialog, since a timeout can end the update flow that updateKeypad
     * opened with that dialog.
     */
    private fun showScanTimeout() {
        (activity as MainActivity).hideDialog()

        Utils.showAlertDialog(requireActivity(), getString(R.string.label_error), getString(R.string.dialog_unable_to_find_any_keypads_nearby_please_try_again))
    }

    private fun showPairFailure() {
        Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_failed_to_pair_the_keypad))
    }

    private fun showPairSuccess() {
        Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_success_the_keypad_is_paired))
    }

    private fun showPairErrorDialog(response: ErrorResponse) {
        // errorDescription must be present, or the !! throws.
        Utils.showAlertDialog(requireActivity(), getString(R.string.label_error), response.errorDescription!!)
    }

    private fun showUnpairConfirm() {
        val unpair = fun() {
            unpairFirstKeypad()
        }

        val doNothing = fun() {
        }

        // unpair is passed before doNothing, so the unpair runs only through that first callback.
        Utils.showAlertDialog(requireActivity(), getString(R.string.dialog_confirm), getString(R.string.dialog_are_you_sure_to_unbind_this_keypad_from_this_lock), unpair, doNothing)
    }

    private fun showUnpairSuccess() {
        Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_success_the_keypad_is_unpaired))
    }

    private fun showUnpairFailure() {
        Utils.showAlertDialog(requireContext(), "", getString(R.string.dialog_failed_to_unpair_the_keypad))
    }
}
