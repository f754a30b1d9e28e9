/*
 * Runs the app's single activity and, through it, every Bluetooth exchange with a lock, along with
 * social sign-in, PIN protection and firmware updates. Commands go into a queue through issue and
 * are sent by processCommandQueue. It first scans or connects when needed, then builds a 20-byte
 * hex payload and writes it. Each notification from the lock enters processResponse, which picks a
 * branch by the two-byte header. The branch updates the shared lock object, tells the registered
 * FragmentListener, may queue a follow-up command, and then sends the next queued one. One Handler
 * carries every timeout, and stopCmdTimer cancels them all at once.
 */
package com.rendatia.januslock

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.NotificationManager
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.blemodule.Command
import com.rendatia.januslock.blemodule.DfuService
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.Auth
import com.rendatia.januslock.service.LoginResponse
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.service.requests.UploadUnlockHistoryRequest
import com.rendatia.januslock.service.requests.UploadUnlockHistoryRequest.UnlockHistory
import com.rendatia.januslock.service.responses.ErrorResponse
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.ui.main.ProfileViewModel
import com.rendatia.januslock.utilities.InjectorUtils
import com.rendatia.januslock.utilities.Locales
import com.rendatia.januslock.utilities.Utils
import com.rendatia.januslock.utilities.getErrorMessage
import com.rendatia.januslock.utilities.isLocationPermissionGranted
import com.rendatia.januslock.utilities.isReadPhoneStatePermissionGranted
import com.rendatia.januslock.utilities.requestLocationPermission
import com.rendatia.januslock.utilities.toByteArrayFromHexString
import com.rendatia.januslock.utilities.toHexString
import com.rendatia.januslock.wxapi.WXEntryActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.gson.GsonBuilder
import com.jakewharton.rx.ReplayingShare
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zeugmasolutions.localehelper.LocaleHelperActivityDelegateImpl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

/**
 * The activity owns the lock connection, the command queue and the per-command request values.
 * Fragments get results only through the one FragmentListener set with setFragmentListener.
 */
@SuppressLint("MissingPermission")
class MainActivity : AppCompatActivity() {
    /**
     * properties
     */
    // LocaleHelperActivityDelegate
    val localeDelegate = LocaleHelperActivityDelegateImpl()
    lateinit var currentLocale: Locale
    val TAG = "MainActivity"
    /**
     * 命令queue
     * Pending commands; add(0, …) puts an entry at the head.
     */
    val commands = ArrayList<Command>()
    /**
     * Posts every timeout: the 10-second one from issue, the 8-second ones from connectDevice and
     * the 10-second ones restarted by the fingerprint steps. stopCmdTimer removes every pending
     * callback, so stopping for one answer also drops timeouts that still-queued commands posted.
     * It is created in onCreate, and any command issued before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cmdTimer: Handler
    // BLE
    /**
     * BLE通訊特性
     */
    var mCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Address of the lock to talk to. When it is empty, connectDevice scans for lock.hardwareId
     * instead of connecting. filterDevice and pairDevice set it, and the DFU disconnect callback
     * clears it. The JvmName on the setter keeps the generated setter from clashing with the
     * explicit setDeviceAddress.
     */
    @set:JvmName("assignDeviceAddress")
    var deviceAddress = ""
    /**
     * True from the moment an enterDfu command is built until the next processCommandQueue call
     * with a non-empty queue. While it is set, filterDevice looks only for the lock's DFU name and
     * starts the update. onConnectionFailure then rescans instead of reporting a failure.
     */
    var isDfuMode = false
    @set:JvmName("assignFragmentListener")
    var fragmentListener: FragmentListener? = null
    /**
     * Holds the connection, notification and write subscriptions so they can be disposed as a
     * group. The scan subscription is kept apart in scanDisposable.
     */
    val connectionDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Each emission ends the current connection through takeUntil in prepareConnectionObservable.
     * Ending it this way completes the stream instead of failing it, so disconnectLock does not
     * reach onConnectionFailure or onNotificationSetupFailure.
     */
    val disconnectTriggerSubject = PublishSubject.create<Unit>()
    /**
     * Set anew on each connection attempt. The writes in processCommandQueue and the notification
     * setup both take it, and ReplayingShare lets them share the one open connection instead of
     * opening a second.
     */
    lateinit var connectionObservable: Observable<RxBleConnection>
    /**
     * Arguments of the latest issue call that had any. Second steps such as updatePasscode2 and
     * updateFingerprint2 are issued with null and read tokenId, passcode or fingerprintId from
     * here, as do the removal and second-step answer branches. Another issue with arguments
     * between the two steps would therefore change what they send and confirm.
     */
    var lastArgs: Any? = null
    /**
     * Set by unlock. The unlock outcome is not reported when the unlock answer arrives but when
     * the history download ends. That happens in the getUnlockHistory1 zero-count branch or in the
     * getUnlockHistory3 branch, and both clear this flag.
     */
    var isUnlocking = false
    lateinit var progressDialogMessage: TextView
    lateinit var progressDialog: AlertDialog
    // facebook SSO:
    var callbackManager: CallbackManager? = null
    // Google SSO:
    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Result of the last unlock answer, kept until the history download finishes and the outcome
     * is reported.
     */
    var lastUnlockSuccess = false
    /**
     * The lock being worked on. setLock and pairDevice replace it with a new object, the handshake
     * answer overwrites its hardware fields, and every listener call passes it.
     */
    lateinit var lock: Lock
    var isAppPinVerifying = false
    /**
     * Set by an OK result from either protection screen and reset in onStop, so onStart asks for
     * the PIN again after the activity has been stopped.
     */
    var isAppPinVerified = false
    /**
     * True while a timeout is pending. The failure handlers call lockDidCommandFail only when it
     * is set. An error that comes after a timeout already fired, or after an answer stopped the
     * timer, is therefore not reported a second time.
     */
    var isCmdTimerActive = false
    /**
     * Assigned in onCreate; loginSuccess and logout write through it, while fetchProfile and
     * watchProfile fetch Prefs themselves through getInstance(null).
     */
    lateinit var prefs: Prefs
    // Tokens still to be synced to the lock
    private var passcodeTokenIdToSync: MutableList<ProfileResponse.Token> = mutableListOf()
    /**
     * Set when a history batch reaches 10 records. The profile observer in watchProfile then
     * clears it and runs doBackgroundTasks again, which continues token sync and history download
     * from where the lock stands.
     */
    var isToSync = false
    // What to go on with once the permissions asked by requestPermission are granted
    var requestPermissionCallback: RequestPermissionCallback? = null

    /**
     * Assigned by watchProfile and again by fetchProfile. ViewModelProviders returns the instance
     * already stored for this activity and class when there is one, so fetchProfile refreshes the
     * same model that watchProfile observes.
     */
    lateinit var viewModel: ProfileViewModel
    /**
     * Records of the current history download. A successful getUnlockHistory1 empties it, each
     * getUnlockHistory2 answer adds one record, and the getUnlockHistory3 branch uploads it.
     * Reading it before the first getUnlockHistory1 success throws.
     */
    lateinit var tempUnlockHistory: MutableList<UnlockHistory>

    // BEGIN BLE settings
    var isLockSoundRequest = false;
    var isLeftHandedLockRequest = false;
    var isBreakInAlarmRequest = false;
    var isNormalLockRequest = false;
    var isAutoLockRequest = false
    var isUnlatchRequest = false
    var isButtonEnabledRequest = false
    /**
     * Hex serial of the keypad to pair or unpair. pairKeypad and unpairKeypad send it, and their
     * answer branches pass it on to the backend. keypadVersionRequest is sent, as hex of its ASCII
     * bytes, only when pairing.
     */
    var keypadSerialRequest = ""
    var keypadVersionRequest = ""
    // END BLE settings

    /**
     * 每個指令的頭
     * Maps command names to the two-byte response prefix in hex. It must be filled before any
     * response arrives; a missing key gives null, which never matches a branch.
     */
    val HEADER = hashMapOf<String, String>(
            Pair("heartbeat", "aa55"),
            Pair("handshake", "aabb"),
            Pair("handshakeH03", "aa03"),
            Pair("handshakeL100", "aa1a"),
            Pair("handshakeL200", "aa1b"),
            Pair("handshakeL300", "aa1c"),
            Pair("handshakeL700", "aa1d"),

            Pair("pair1", "0101"),
            Pair("pair2", "0102"),

            Pair("getTokenVersion", "0201"),

            Pair("unlock", "0401"),
            Pair("lock", "0402"),
            Pair("getUnlockHistory1", "0501"),
            Pair("getUnlockHistory2", "0502"),
            Pair("getUnlockHistory3", "0503"),
            Pair("flushUnlockHistoryUntil", "0b01"),

            Pair("updateAdminPasscode", "0601"),
            Pair("updateClock", "0701"),
            Pair("updatePasscode1", "0801"),
            Pair("updatePasscode2", "0802"),
            Pair("removePasscode", "0a01"),

            Pair("setNormalLock", "0901"),
            Pair("setLockSound", "0902"),
            Pair("setAutoLock", "0903"),
            Pair("setBreakInAlarm", "0904"),
            Pair("setLockDirection", "0905"),
            Pair("setUnlatch", "0906"),
            Pair("setButtonEnabled", "0907"),

            Pair("unbind", "1001"),

            Pair("addFingerprint", "1101"),
            Pair("updateFingerprint1", "1201"),
            Pair("updateFingerprint2", "1202"),
            Pair("removeFingerprint", "1301"),

            Pair("calibrationDoorLocked", "1401"),
            Pair("calibrationDoorUnlocked", "1402"),
            Pair("calibrationDoorClosedAndLocked", "1403"),
            Pair("calibrationDoorClosedAndUnlocked", "1405"),
            Pair("calibrationDoorSlightlyOpen", "1404"),
            Pair("calibrationDoorClosedAndUnlockedLossen", "1406"),
            Pair("calibrationDoorUnlockedLossen", "1407"),

            Pair("pairKeypad", "1501"),
            Pair("unpairKeypad", "1502"),

            Pair("enterDfu", "f001"),
            Pair("sync", "ffff")
    )

    /**
     * Receives progress from the firmware update service. It is registered in onResume and
     * unregistered in onPause, so its dialogs and alerts appear only while the activity is in
     * front.
     */
    val mDfuProgressListener: DfuProgressListener = object : DfuProgressListenerAdapter() {
        override fun onDeviceConnecting(deviceAddress: String) {
            Log.d("DFU", "onDeviceConnecting")
            // showDialog reuses a single dialog, so each DFU stage only changes the text already
            // on screen.
            showDialog(getString(R.string.dfu_connecting))
        }

        override fun onDeviceDisconnected(address: String) {
            // After the update the lock is found again by scanning. With the address cleared, the
            // queued sync makes connectDevice scan for lock.hardwareId. Handshake, token sync and
            // history download then run as after any sync.
            setDeviceAddress("")
            sync()
        }

        override fun onDeviceDisconnecting(deviceAddress: String?) {
            showDialog(getString(R.string.dfu_disconnecting))
        }

        override fun onDfuAborted(deviceAddress: String) {
            // The DFU notification is cancelled 200 ms later rather than at once. The same
            // cancellation runs on abort, completion and error.
            Handler().postDelayed({
                val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(DfuBaseService.NOTIFICATION_ID)
            }, 200)

            hideDialog()
            // The user learns of the abort only through this alert; no listener callback is made.
            Utils.showAlertDialog(
                    this@MainActivity,
                    getString(R.string.label_notice),
                    getString(R.string.dfu_firmware_update_aborted)
            )
        }

        override fun onDfuCompleted(deviceAddress: String) {
            Handler().postDelayed({
                val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(DfuBaseService.NOTIFICATION_ID)
            }, 200)

            hideDialog()
            // An L700 also reminds the user to update its keypads.
            Utils.showAlertDialog(
                    this@MainActivity,
                    getString(R.string.label_notice),
                    if (lock.hardwareModel == "L700") getString(R.string.dfu_firmware_update_completed_please_make_sure_the_keypads_are_also_updated_to_the_latest_version)
                    else getString(R.string.dfu_firmware_update_completed)
            )
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            Log.d("DFU", "onDfuProcessStarting")
            showDialog(getString(R.string.dfu_connecting))
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            Log.d("DFU", "onEnablingDfuMode")
            showDialog(getString(R.string.dfu_connecting))
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
            Log.e("DFU", "onError: " + message)

            Handler().postDelayed({
                val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(DfuBaseService.NOTIFICATION_ID)
            }, 200)

            hideDialog()
            // A null message from the library falls back to the aborted text.
            Utils.showAlertDialog(
                    this@MainActivity,
                    getString(R.string.label_error),
                    message ?: getString(R.string.dfu_firmware_update_aborted)
            )
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            showDialog(getString(R.string.dfu_validating))
        }

        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            Log.d("DFU", "onProgressChanged: " + percent)
            // The string resource carries a %PROGRESS% placeholder, which is replaced by the
            // percent followed by a percent sign; for example, 42 becomes 42%.
            showDialog(getString(R.string.dfu_update_in_progress).replace("%PROGRESS%", "$percent%"))
        }
    }

    private fun disposeScan() {
        // Called from the scan's doFinally, so a null scanDisposable means no scan is running,
        // which isScanning relies on.
        scanDisposable = null
    }

    /// the disposable is used when initiating a scan
    var scanDisposable: Disposable? = null;

    /**
     * @param serialToConnect connect to this specific serial if it is not null
     */
    private fun filterDevice(result: ScanResult, serialToConnect: String?) {
        serialToConnect?.let { Log.d(TAG, "filterDevice: serialToConnect=$it") }
        // In DFU mode only the update target is wanted. Normal locks are ignored, and the first
        // device whose name fits stops scanning and starts the update.
        if(isDfuMode) {
            Log.d(TAG, "filterDevice: isDfuMode == true")
            // Expected DFU name: a fixed prefix plus the first 8 hex characters of the lock
            // serial. For example, serial 0123456789abcdef gives JDFU-01234567. A null serial
            // makes the text JDFU-null, and a serial shorter than 8 characters throws.
            val dfuSerial = "JDFU-" + serialToConnect?.substring(0,8);
            // The test is whether the advertised name occurs inside the expected one, so an exact
            // name and any part of it both match. A null name is turned into the text null before
            // the test.
            if(dfuSerial.contains(result.scanRecord.deviceName.toString())) {
                val serial = if (result.scanRecord.deviceName == null) {
                    "?"
                } else {
                    result.scanRecord.deviceName.toString()
                }
                val deviceAddress = result.bleDevice.macAddress

                // Stop scanning and the command timer before starting DFU
                stopScan()
                stopCmdTimer()

                // Kept so that later commands go to this address until the DFU disconnect callback
                // clears it.
                this.deviceAddress = deviceAddress
                Log.d(TAG, "DFU device matched, starting DFU now")
                startDfu(this.deviceAddress)
            }
            return
        }

        // Normal mode: the advertised name must occur inside one of three fixed product names. The
        // check is containment in that direction, so a shortened name also passes.
        if ("SmartLock".contains(result.scanRecord.deviceName.toString())
                || "Smart Lock".contains(result.scanRecord.deviceName.toString())
                || "Smart Handle".contains(result.scanRecord.deviceName.toString())
        ) {
            // The manufacturer data is a sparse array keyed by company identifier, and every entry
            // is checked. Entries shorter than 7 bytes are skipped. Layout: bytes 0-3 serial,
            // bytes 4-5 model code, byte 6 paired flag, where 1 means paired.
            for (index in 0 until result.scanRecord.manufacturerSpecificData.size()) {
                val data = result.scanRecord.manufacturerSpecificData.valueAt(index)

                if (data.size >= 7) {
                    val serialNumber = data.sliceArray(0..3)
                    val model = data.sliceArray(4..5)
                    val isPaired = data[6] == 0x01.toByte()

                    // The serial becomes 8 hex characters and the model 4; for example, serial
                    // bytes 12 34 56 78 give 12345678.
                    val serial = serialNumber.toHexString()
                    val modelHex = model.toHexString()

                    // Only six model codes are accepted, and any other code leaves the device
                    // unreported. Each accepted code maps to one hardware model name below.
                    if (
                            modelHex == "aabb" // h02
                            || modelHex == "aa33" // h03
                            || modelHex == "aa1a" // l100
                            || modelHex == "aa1b" // l200
                            || modelHex == "aa1c" // l300
                            || modelHex == "aa1d" // l700
                    ) {
                        Log.d(TAG, "  - $serial $modelHex $isPaired")

                        val device = BleDeviceData()
                        device.mDeviceName = if(result.scanRecord.deviceName != null) {
                            result.scanRecord.deviceName.toString()
                        } else {
                            "Unknown"
                        }
                        device.mDeviceAddress = result.bleDevice.macAddress
                        device.mSerial = serial
                        device.isPaired = isPaired

                        if (modelHex == "aabb") {
                            device.hardwareModel = "H02"
                        } else if (modelHex == "aa33") {
                            device.hardwareModel = "H03"
                        } else if (modelHex == "aa1a") {
                            device.hardwareModel = "L100"
                        } else if (modelHex == "aa1b") {
                            device.hardwareModel = "L200"
                        } else if (modelHex == "aa1c") {
                            device.hardwareModel = "L300"
                        } else if (modelHex == "aa1d") {
                            device.hardwareModel = "L700"
                        }

                        // Every recognised lock is reported, even while a specific serial is being
                        // looked for, so a list of nearby locks sees all of them. Because of the
                        // low-latency scan, the same lock is reported again for each advertisement
                        // it sends.
                        fragmentListener?.onDeviceFound(device)
                        if (serialToConnect != null) {
                            // serialToConnect is usually lock.hardwareId, 16 hex characters, while
                            // the advertised serial has 8, so the match is by containment; for
                            // example, 12345678 is found inside 12345678abcdef01.
                            if(serialToConnect.contains(serial)) {
                                Log.d(TAG, "  - serialToConnect matched!")
                                this.deviceAddress = device.mDeviceAddress
                                stopScan()
                                stopCmdTimer()
                                // Scanning and the command timer stop before connecting. The
                                // return keeps later manufacturer entries in this result from
                                // being handled after the connection has started. A lock still
                                // connected gets the queued command at once.
                                if (!connectDevice()) processCommandQueue()
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the history download. If the backend's lastUnlockHistoryId is set and differs from
     * the lock's unlockHistoryIdStart, the lock first drops its records up to that id, and the
     * flush answer, success or failure, then issues getUnlockHistory1. Otherwise the download
     * starts at once.
     */
    private fun getHistory() {
        fragmentListener?.lockDidStartGetHistory(lock)
        if(lock.lastUnlockHistoryId != null && lock.lastUnlockHistoryId != lock.unlockHistoryIdStart) {
            issue("flushUnlockHistoryUntil", lock.lastUnlockHistoryId)
            processCommandQueue()
        } else {
            issue("getUnlockHistory1", null)
            processCommandQueue()
        }
    }

    /**
     * Explicit setters for Java-style callers; the JvmName on each property setter keeps the
     * generated setter from clashing with these.
     */
    fun setFragmentListener(listener: FragmentListener?) { fragmentListener = listener }

    fun setDeviceAddress(address: String) { deviceAddress = address }

    /**
     * Only queues the command. The caller then sends it with processCommandQueue, or a response
     * branch does when processResponse calls it at the end. Null args leave lastArgs unchanged.
     */
    fun issue(command: String, args: Any?) {
        if (args != null)
            lastArgs = args

        // Report a failure if the command gets no answer within 10 seconds
        isCmdTimerActive = true
        // Each call posts its own timeout. On expiry the scan stops and the listener gets
        // lockDidCommandFail, and any stopCmdTimer call cancels it together with every other
        // pending timeout.
        cmdTimer.postDelayed({
            isCmdTimerActive = false
            Log.d(TAG, "command timeout!")
            stopScan()
            fragmentListener?.lockDidCommandFail(lock)
        }, 10_000)

        commands.add(Command(command, args))
    }



    /**
     * Rebuilds the token work list from lock.tokens. It keeps tokens without a passcode that are
     * flagged for removal and not yet synced, plus tokens with a non-empty passcode not yet
     * synced. The two tests differ on passcode, so no token is listed twice. If tokens is null,
     * the previous list stays as it was.
     */
    private fun getPasscodeTokenIdToSync() {
        if (lock.tokens == null)
            return

        passcodeTokenIdToSync = mutableListOf()

        lock.tokens!!.forEach {
            if (it.passcode == null && it.passcodeToBeRemoved && !it.passcodeSynced) {
                passcodeTokenIdToSync.add(it)
            }

            if (it.passcode != null && it.passcode!!.isNotEmpty() && !it.passcodeSynced) {
                passcodeTokenIdToSync.add(it)
            }
        }
    }

    /**
     * Admin means holding the token with tokenId 1. As a side effect, the first such token's raw
     * value is copied into lock.masterToken, which unlock and lock send; that is why both call
     * this before reading it.
     */
    private fun isAdmin(): Boolean {
        if (lock.tokens != null) {
            lock.tokens!!.forEach {
                if (it.tokenId == 1) {
                    lock.masterToken = it.tokenRaw
                    return true
                }
            }
        } else {
            return false
        }

        return false
    }


    /**
     * utility functions
     */
    private fun isScanning(): Boolean {
        return scanDisposable != null
    }


    /**
     * scanning callbacks
     */
    lateinit var bleDevice: RxBleDevice

    /**
     * autoConnect false asks for a direct connection. takeUntil ends the connection when
     * disconnectLock fires. ReplayingShare lets every subscriber share one connection and replays
     * it to late subscribers.
     */
    private fun prepareConnectionObservable(): Observable<RxBleConnection> =
            bleDevice
                    .establishConnection(false)
                    .takeUntil(disconnectTriggerSubject)
                    .compose(ReplayingShare.instance())

    /**
     * Runs once notifications work. The handshake goes to the head of the queue so the lock is
     * identified before the command that caused the connection. processCommandQueue now finds the
     * device connected and sends the handshake.
     */
    private fun notificationHasBeenSetUp() {
        Log.d(TAG, "Notifications has been set up")

        // Add device handshake in queue
        commands.add(0, Command("handshake", null))
        processCommandQueue()
    }

    private fun onNotificationReceived(bytes: ByteArray) {
        processResponse(bytes)
    }

    /**
     * Any error in the notification stream lands here, including a connection lost after setup,
     * because that stream is built on the connection. The queue is emptied, so commands waiting
     * behind the failed one are dropped, not retried.
     */
    private fun onNotificationSetupFailure(throwable: Throwable) {
        Log.d(TAG, "Notifications error: $throwable")
        Log.e(TAG, "isCmdTimerActive: $isCmdTimerActive")

        if (isCmdTimerActive) {
            fragmentListener?.lockDidCommandFail(lock)
        }

        stopCmdTimer()

        commands.clear()
    }

    /**
     * Scan errors raised by the BLE library go to bluetoothNotAvailable with a readable reason and
     * without lockDidCommandFail. Other errors follow the same steps as a failed write.
     */
    private fun onScanFailure(throwable: Throwable) {
        Log.e(TAG, "onScanFailure error: $throwable")

        if (throwable is BleScanException) {
            stopCmdTimer()
            hideDialog()

            commands.clear()

            val reasonPhrase = getErrorMessage(throwable)
            Log.e("Scanning", reasonPhrase, throwable)

            fragmentListener?.bluetoothNotAvailable(reasonPhrase)
            return
        }

        if (isCmdTimerActive) {
            fragmentListener?.lockDidCommandFail(lock)
        }

        stopCmdTimer()

        commands.clear()
    }

    /**
     * A failed write empties the queue and stops every timeout; the listener hears of it only if a
     * timeout was still pending.
     */
    private fun onWriteFailure(throwable: Throwable) {
        Log.e(TAG, "Write error: $throwable")
        Log.e(TAG, "isCmdTimerActive: $isCmdTimerActive")

        if (isCmdTimerActive) {
            fragmentListener?.lockDidCommandFail(lock)
        }

        stopCmdTimer()

        commands.clear()
    }

    private fun onWriteSuccess() {
        Log.d(TAG, "Write success")
    }

    /**
     * google signIn
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed. The id token is present because
            // registerGoogleSSO asked for one. A missing account or token throws
            // NullPointerException, which this catch does not take.
            val account = completedTask.getResult(ApiException::class.java)

            val token = account!!.idToken!!
            loginSSO(token, "google")
        } catch (e: ApiException) {
            Log.w("janusLog", "google signInResult:failed code=" + e.toString())
            runOnUiThread {
                Utils.showAlertDialog(this@MainActivity,
                        getString(R.string.label_error),
                        e.toString())
            }
        }
    }

    /**
     * Exchanges a provider token for the app's own tokens. It runs on the main thread and suspends
     * on await. Success goes to loginSuccess, and a refused call goes to showNetworkError with the
     * raw error body. Exceptions thrown by those two also fall into the catch, and the finally
     * hides the progress dialog on every path.
     */
    private fun loginSSO(token: String, loginSource: String) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // getInstance(null) relies on the instance that onCreate created with a context.
                val auth = Auth.getInstance(null)
                val loginCall = auth.service.loginSSO(token, loginSource, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                val response = loginCall.await()
                if (response.isSuccessful) {
                    loginSuccess(response.body()!!, loginSource)
                } else {
                    showNetworkError(response.errorBody()!!.string())
                }
            } catch (e: Exception) {
                when (e) {
                    is NetworkInterceptor.NoNetworkException -> {
                        runOnUiThread {
                            Utils.showAlertDialog(this@MainActivity,
                                    getString(R.string.label_error),
                                    getString(R.string.error_no_internet))
                        }
                    }
                    else -> {
                        runOnUiThread {
                            Utils.showAlertDialog(this@MainActivity,
                                    getString(R.string.label_error),
                                    getString(R.string.dialog_ops_something_went_wrong))
                        }
                    }
                }
            } finally {
                hideDialog()
            }
        }
    }

    /**
     * In DFU mode a lost or failed connection is expected. Instead of failing, a scan for
     * lock.hardwareId starts, and filterDevice's DFU branch looks for the update name. The queue
     * and timers are left as they are on that path.
     */
    private fun onConnectionFailure(throwable: Throwable) {
        Log.e(TAG, "onConnectionFailure error: $throwable")
        Log.e(TAG, "isCmdTimerActive: $isCmdTimerActive")

        if (isDfuMode) {
            scanDevice(lock.hardwareId)
            return
        }

        if (isCmdTimerActive) {
            fragmentListener?.lockDidCommandFail(lock)
        }

        stopCmdTimer()

        commands.clear()
    }

    /**
     * 判斷現在指令列的最前一個command
     * 做相對應的指令執行
     */
    fun processCommandQueue (): Unit {
        Log.d(TAG, "processCommandQueue, size: " + commands.size)
        if (commands.size == 0) {
            return
        }

        // Any command about to be attempted ends DFU mode; the enterDfu branch sets it again
        // further down.
        isDfuMode = false

        var command:Command
        // The head is only looked at here, not removed. A command held back for permission or for
        // a connection stays first and is sent on the next call.
        val cmd = commands.get(0).cmd

        // These commands need location permission. Without it the request dialog opens and the
        // queue waits, and onRequestPermissionsResult decides whether to call this again.
        if (cmd in listOf("unlock", "unbind", "pair1", "enterDfu", "setNormalLock", "updatePasscode1", "removePasscode")
            && !isLocationPermissionGranted()) {
            requestLocationPermission()
            return
        }

        // True means a scan or connection has just started. The command stays queued, and
        // notificationHasBeenSetUp later puts a handshake in front of it and calls this again.
        if (connectDevice()) {
            return
        }

        /**
         * payload：指令的頭，後面放這個指令欲傳遞的資訊
         */
        command = commands.removeAt(0)
        Log.d(TAG, "[currentCommand]: " + command.cmd)

        // Every payload starts with the command's two-byte header as 4 hex characters, and the
        // branches below append their arguments as hex.
        var payload = HEADER[command.cmd]
        when  (command.cmd) {
            "sync" -> {
                // sync ends the connect-and-handshake sequence. Timers stop, token sync and
                // history download begin, and the listener hears lockDidSync. The sync header is
                // still written below like any other command.
                stopCmdTimer()
                doBackgroundTasks()
                fragmentListener?.lockDidSync(lock)
            }

            "updateClock" -> {
                // Clock payload, one byte per field: century and year within century (year / 100
                // and year % 100), then month. Month has 1 added because Calendar months start at
                // 0. Day, hour, minute and second follow, then day of week minus 1 so that Sunday
                // becomes 0. For example, 13:05:09 gives 0d 05 09 for the time bytes.
                val c = Calendar.getInstance()

                val year1 = c.get(Calendar.YEAR) / 100
                val year2 = c.get(Calendar.YEAR) % 100
                val month = c.get(Calendar.MONTH) + 1
                val day = c.get(Calendar.DATE)
                val hour = c.get(Calendar.HOUR_OF_DAY)
                val min = c.get(Calendar.MINUTE)
                val sec = c.get(Calendar.SECOND)
                val dayOfWeek = c.get(Calendar.DAY_OF_WEEK)
                payload += String.format("%02x%02x%02x%02x%02x%02x%02x%02x",
                                            year1, year2, month, day,
                                            hour, min, sec, dayOfWeek - 1)
            }
            "handshake" -> {
                // A fixed ASCII text, hex-encoded at two characters per byte.
                payload += "BIGTEARICE".toByteArray().toHexString()
            }

            "pair1" -> {
                // The serial from the handshake, which runs ahead of queued commands on a new
                // connection and fills hardwareId on pairDevice's fresh Lock.
                payload += lock.hardwareId
            }

            "pair2" -> {
                payload += command.args
            }

            "setNormalLock" -> {
                // Each setting command sends one byte, 00 for off or 01 for on, taken from its
                // request field at send time.
                payload += if (isNormalLockRequest == false) "00" else "01"
            }

            "setAutoLock" -> {
                payload += if (isAutoLockRequest == false) "00" else "01"
            }

            "setBreakInAlarm" -> {
                payload += if (isBreakInAlarmRequest == false) "00" else "01"
            }

            "setLockDirection" -> {
                payload += if (isLeftHandedLockRequest == false) "00" else "01"
            }

            "setLockSound" -> {
                payload += if (isLockSoundRequest == false) "00" else "01"
            }

            "setUnlatch" -> {
                payload += if (isUnlatchRequest == false) "00" else "01"
            }

            "setButtonEnabled" -> {
                payload += if (isButtonEnabledRequest == false) "00" else "01"
            }

            // The keypad's serial (4 bytes); pairing adds its version as 8 ASCII digits.
            "pairKeypad" -> {
                payload += keypadSerialRequest + keypadVersionRequest.toByteArray().toHexString()
            }

            "unpairKeypad" -> {
                // Only the keypad serial follows the header; the version is sent only when
                // pairing.
                payload += keypadSerialRequest
            }

            "unlock" -> {
                // The token hex chosen by unlock; lock sends the same kind of token in its own
                // branch.
                payload += command.args
            }

            "lock" -> {
                payload += command.args
            }

            "unbind" -> {
                // unbind sends the lock's stored AES key after the header.
                payload += lock.aesKey
            }

            "addfingerprint", "getUnlockHistory1", "getUnlockHistory2", "getUnlockHistory3" -> {
                // no payload
            }

            "flushUnlockHistoryUntil" -> {
                // Two bytes, low byte first: history id 0x1234 (4660) becomes 3412. The argument
                // is lock.lastUnlockHistoryId, passed by getHistory.
                val timestamp = command.args as Int
                payload += String.format("%02x%02x", timestamp and 0xFF, (timestamp shr 8) and 0xFF)
            }

            "updateFingerprint1" -> {
                // The first step sends the token, and updateFingerprint2 follows when the lock
                // accepts it.
                val args = command.args as Map<*, *>
                payload += args["tokenRaw"]
            }
            "updateFingerprint2" -> {
                // The second step reads lastArgs, which the first step's issue call set. tokenId
                // goes low byte first; for example, 258 gives 0201.
                val args = lastArgs as Map<*, *>

                val tokenId = args["tokenId"] as Int
                payload += String.format("%02x%02x", tokenId and 0xFF, (tokenId shr 8) and 0xFF)

                val fingerprintId = args["fingerprintId"] as Int
                // The fingerprint id is sent as a single byte, its low byte.
                payload += String.format("%02x", fingerprintId and 0xFF, (fingerprintId shr 8) and 0xFF)
            }

            "removeFingerprint"-> {
                // tokenId, low byte first, taken from the map that removeFingerprint passed to
                // issue.
                val args = lastArgs as Map<*, *>
                val tokenId = args["tokenId"] as Int
                payload += String.format("%02x%02x", tokenId and 0xFF, (tokenId shr 8) and 0xFF)
            }

            "updatePasscode1" -> {
                val args = command.args as Map<*, *>
                payload += args.get("tokenRaw")
            }
            "updatePasscode2" -> {
                // tokenId low byte first, then the passcode length as one byte, then each
                // character's code as one byte. For example, passcode 1234 gives 04 31 32 33 34
                // after the tokenId.
                val args = lastArgs as Map<*, *>
                val tokenId = args.get("tokenId") as Int
                payload += String.format("%02x%02x", tokenId and 0xFF, (tokenId shr 8) and 0xFF)

                val passcode = args.get("passcode") as String
                payload += String.format("%02x", passcode.length)
                for (c in passcode) {
                    payload += String.format("%02x", c.toInt())
                }
            }
            "updateAdminPasscode" -> {
                val adminPasscode = command.args as String
                // Length byte first, then one byte per character code, as in updatePasscode2.
                payload += String.format("%02x", adminPasscode.length)
                for (c in adminPasscode) {
                    payload += String.format("%02x", c.toInt())
                }
                payload += adminPasscode
            }
            "removePasscode" -> {
                val args = lastArgs as Map<*, *>
                val tokenId = args["tokenId"] as Int
                // tokenId, low byte first, taken from the map that removePasscode passed to issue.
                payload += String.format("%02x%02x", tokenId and 0xFF, (tokenId shr 8) and 0xFF)
            }
            "enterDfu" -> {
                // no payload
                stopCmdTimer()
                // Set after the reset at the top, so it holds until the next command is attempted.
                // From here on, a failing connection makes onConnectionFailure rescan for the
                // update name instead of reporting a failure.
                isDfuMode = true
                fragmentListener?.lockDidEnterDfu(lock)
                Log.e(TAG, "enterDfu now!")
            }
            else -> {

            }
        }

        /**
         * payload要20bytes，不足補00
         */
        while (payload!!.length < 40) {
            // Pads to 40 hex characters, which is 20 bytes; a bare header such as aa55 gets
            // eighteen 00 pairs. Longer payloads are left as they are.
            payload += "00"
        }

        Log.d(TAG, "payload: $payload")
        // send payload

        if (bleDevice.isConnected && this.mCharacteristic != null) {
            // The write needs a connected device and a known characteristic. Otherwise the
            // command, already taken off the queue, is not sent, and its timeout still runs.
            // firstOrError takes the current connection from the shared observable, and the result
            // comes back on the main thread.
            connectionDisposable.add(
                // 取得現在的連接
                this.connectionObservable.firstOrError()
                    // 跟現在的特性寫進blePayload
                    .flatMap { rxBleConnection -> rxBleConnection.writeCharacteristic(this.mCharacteristic!!, payload.toByteArrayFromHexString()) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onWriteSuccess() }, { throwable -> onWriteFailure(throwable) })
            )
        }
    }

    /**
     * Called on the main thread for each notification. The first two bytes pick the branch, and
     * for most answers byte 2 is the status, with 0 meaning success. Every branch ends by sending
     * the next queued command, including one the branch has just issued. An unknown header does
     * only that.
     */
    private fun processResponse(response: ByteArray) {
        Log.d(TAG, "processResponse")
        Log.d(TAG, response.toHexString())

        when (response.slice(0..1).toByteArray().toHexString()) {
            // All handshake variants share one branch, and the header only decides the model name.
            // Layout: bytes 2-9 serial, 10-11 firmware, 12-13 battery, 14 clock valid, 15 flags,
            // 16-19 history id range.
            HEADER["handshake"], HEADER["handshakeH03"], HEADER["handshakeL100"], HEADER["handshakeL200"] ,HEADER["handshakeL300"], HEADER["handshakeL700"] -> {
                var hardwareModel = "H02"
                when (response.slice(0..1).toByteArray().toHexString()) {
                    HEADER["handshakeH03"] -> {
                        hardwareModel = "H03"
                    }
                    HEADER["handshakeL100"] -> {
                        hardwareModel = "L100"
                    }
                    HEADER["handshakeL200"] -> {
                        hardwareModel = "L200"
                    }
                    HEADER["handshakeL300"] -> {
                        hardwareModel = "L300"
                    }
                    HEADER["handshakeL700"] -> {
                        hardwareModel = "L700"
                    }
                }

                lock.hardwareModel = hardwareModel

                // Firmware is the unsigned major and minor bytes; for example, bytes 01 0a give
                // 1.10.
                val firmwareVersion =
                    String.format("%d.%d", response[10].toUByte().toInt(), response[11].toUByte().toInt())
                // Bytes 13 and 12 form a little-endian value. Byte 12 = 0x34 and byte 13 = 0x12
                // give hex 1234, which is 4660. getBatteryLevel turns that value into a level for
                // the given model.
                val batteryRaw = response.slice(13 downTo 12).toByteArray().toHexString().toInt(16)
                val batteryLevel = Utils.getBatteryLevel(batteryRaw, hardwareModel)
                val isTimerValid = (response[14] == 1.toByte())

                // Byte 15 holds bit flags: 1 normal lock, 2 lock sound, 4 auto lock, 8 break-in
                // alarm, 128 calibrated. For example, 0x85 means normal lock, auto lock and
                // calibrated.
                val isNormalLock = (response[15].toInt() and 1) != 0
                val isLockSoundOn = (response[15].toInt() and 2) != 0
                val isAutoLock = (response[15].toInt() and 4) != 0
                val isBreakInAlarmOn = (response[15].toInt() and 8) != 0
                val isCalibrated = (response[15].toInt() and 128) != 0
                // The history id range uses two bytes per id, low byte first, like the battery
                // value.
                val unlockHistoryIdStart = response.slice(17 downTo 16).toByteArray().toHexString().toInt(16)
                val unlockHistoryIdEnd = response.slice(19 downTo 18).toByteArray().toHexString().toInt(16)

                Log.d(TAG, " - hardwareModel: v" + hardwareModel)
                Log.d(TAG, " - firmwareVerison: v" + firmwareVersion)
                Log.d(TAG, " - batteryRaw: " + batteryRaw)
                Log.d(TAG, " - batteryLevel: " + batteryLevel)
                Log.d(TAG, " - isTimerValid: " + isTimerValid)
                Log.d(TAG, " - isNormalLock: " + isNormalLock)
                Log.d(TAG, " - isLockSoundOn: " + isLockSoundOn)
                Log.d(TAG, " - isAutoLock: " + isAutoLock)
                Log.d(TAG, " - isBreakInAlarmOn: " + isBreakInAlarmOn)
                Log.d(TAG, " - isCalibrated: " + isCalibrated)
                Log.d(TAG, " - unlockHistoryIdStart: " + unlockHistoryIdStart)
                Log.d(TAG, " - unlockHistoryIdEnd: " + unlockHistoryIdEnd)

                // The new values are compared with the stored ones, which, apart from the model,
                // are overwritten only further down. Only a change is saved to the backend.
                if (lock.hardwareModel != hardwareModel ||
                    lock.firmwareVersion != firmwareVersion ||
                    lock.batteryLevel != batteryLevel ||
                    lock.isNormalLock != isNormalLock ||
                    lock.isLockSoundOn != isLockSoundOn ||
                    lock.isAutoLock != isAutoLock ||
                    lock.isBreakInAlarmOn != isBreakInAlarmOn ||
                    lock.isCalibrated != isCalibrated ||
                    lock.unlockHistoryIdStart != unlockHistoryIdStart ||
                    lock.unlockHistoryIdEnd != unlockHistoryIdEnd) {

                    // The upload happens only for a lock the backend knows, one with a lockId and
                    // a name. It runs later on the main thread, and only a failure is logged.
                    if (lock.lockId != null && lock.name != "") {
                        GlobalScope.launch(Dispatchers.Main) {
                            try {
                                val response = Webservice.getInstance(null).service.updateLockInfo(
                                    lock.lockId!!, lock.uuid, lock.name, lock.alias, hardwareModel, firmwareVersion,
                                    batteryLevel, lock.image, isNormalLock, isLockSoundOn, isAutoLock, isBreakInAlarmOn, lock.isUnlatchOn, lock.isButtonEnabled, isCalibrated,
                                    unlockHistoryIdStart, unlockHistoryIdEnd
                                ).await()

                                if (response.isSuccessful) {
                                    val updateLockInfoResponse = response.body()!!
                                }

                            } catch (e: Exception) {
                                Log.e(TAG, e.toString())
                            }
                        }
                    }
                }


                // The serial as 16 hex characters; filterDevice later matches 8-character
                // advertised serials against it.
                lock.hardwareId = response.slice(2..9).toByteArray().toHexString()
                lock.firmwareVersion = firmwareVersion
                lock.batteryLevel = batteryLevel
                lock.isNormalLock = isNormalLock
                lock.isLockSoundOn = isLockSoundOn
                lock.isAutoLock = isAutoLock
                lock.isBreakInAlarmOn = isBreakInAlarmOn
                lock.isCalibrated = isCalibrated
                lock.unlockHistoryIdStart = unlockHistoryIdStart
                lock.unlockHistoryIdEnd = unlockHistoryIdEnd

                // An admin whose lock reports an invalid clock gets updateClock at the head of the
                // queue, ahead of the command that caused the connection. The isAdmin call here
                // also fills lock.masterToken.
                if (isAdmin() && !isTimerValid) {
                    commands.add(0, Command("updateClock", null))
                }

                fragmentListener?.lockDidHandshaked(lock)

            }

            // A clock failure is only logged; the listener is not told.
            HEADER["updateClock"] -> {
                stopCmdTimer()
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updateClock failed")
                }
            }

            // Byte 2 is the status: 0 success, 1 already paired, anything else a failure. On
            // success the backend registers the lock and pair2 sends the lock its AES key.
            HEADER["pair1"] -> {
                if (response[2] != 0.toByte()) {
                    if (response[2] == 1.toByte()) {
                        Log.d(TAG, "lock is already paired")
                    } else {
                        Log.d(TAG, "pair fail")
                    }
                    stopCmdTimer()
                    fragmentListener?.lockDidPairFail(lock, null)
                } else {
                    Log.d(TAG, "pair1 done")
                    stopCmdTimer()
                    run {
                        // registerLockRequest runs later on the main thread, not inside this call.
                        GlobalScope.launch(Dispatchers.Main) {
                            registerLockRequest(this@MainActivity)
                        }
                    }
                }
            }

            HEADER["pair2"] -> {
                if (response[2] != 0.toByte()) {
                    stopCmdTimer()
                    fragmentListener?.lockDidPairFail(lock, null)
                } else {
                    Log.d(TAG, "pair2 done!")
                    stopCmdTimer()

                    // Model defaults set after pairing, on the local lock only. H02 and H03 turn
                    // normal lock off, and L100 to L300 turn lock sound on. Other models keep the
                    // handshake values.
                    when (lock.hardwareModel) {
                        "H02" -> {
                            lock.isNormalLock = false
                        }
                        "H03" -> {
                            lock.isNormalLock = false
                        }
                        "L100" -> {
                            lock.isLockSoundOn = true
                        }
                        "L200" -> {
                            lock.isLockSoundOn = true
                        }
                        "L300" -> {
                            lock.isLockSoundOn = true
                        }
                    }

                    fragmentListener?.lockDidPair(lock)
                }
            }

            // The timer stops only on failure; after success, the one from issue keeps running
            // until the history answers stop it. Either way doBackgroundTasks runs token sync and
            // history first, and the unlock result is reported when the download ends.
            HEADER["unlock"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "unlock failed")
                    stopCmdTimer()
                    lastUnlockSuccess = false

                    doBackgroundTasks()
                } else {
                    Log.d(TAG, "unlock done!")

                    lastUnlockSuccess = true

                    doBackgroundTasks()


                }
            }

            HEADER["getUnlockHistory1"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "getUnlockHistory1 failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCommandFail(lock)
                } else {
                    tempUnlockHistory = mutableListOf()
                    // Record count, bytes 3-4, low byte first. A positive count starts fetching
                    // one record per getUnlockHistory2 request; the count is not used again.
                    val count = response.slice(4 downTo 3).toByteArray().toHexString().toInt(16)
                    Log.d(TAG, "unlock history count: " + count)
                    stopCmdTimer()
                    if (count > 0) {
                        issue("getUnlockHistory2", null)
                    } else {
                        Log.d(TAG, "no history to download :)")
                        fragmentListener?.lockDidGetHistory(lock)
                        // With nothing to download, a pending unlock result is reported now.
                        if (isUnlocking) {
                            isUnlocking = false
                            if (lastUnlockSuccess) {
                                fragmentListener?.lockDidUnlock(lock)
                            }
                            else {
                                fragmentListener?.lockDidUnlockFail(lock)
                            }
                        }
                        // Admins have the lock clock set after every history download.
                        if (isAdmin()) {
                            issue("updateClock", null)
                        }
                    }
                    Log.d(TAG, "getUnlockHistory1");
                }
            }

            HEADER["getUnlockHistory2"] -> {
                // A refused record request ends the download through getUnlockHistory3, which
                // reports and uploads what was collected.
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "getUnlockHistory2 failed")
                    stopCmdTimer()
                    issue("getUnlockHistory3", null)
                } else {

                    // Record layout: bytes 3-4 token id; byte 5 result; bytes 6-12 century, year,
                    // month, day, hour, minute and second; byte 13 weekday, which is only logged.
                    // Bytes 14-15 hold the version and bytes 16-17 the history id. The multi-byte
                    // fields are all low byte first.
                    val tokenId = response.slice(4 downTo 3).toByteArray().toHexString().toInt(16)
                    val result = response[5]
                    val century = response[6]
                    val year = response[7]
                    val month = response[8]
                    val day = response[9]
                    val hour = response[10]
                    val minute = response[11]
                    val second = response[12]
                    val weekday = response[13]+1
                    val version = response.slice(15 downTo 14).toByteArray().toHexString().toInt(16)
                    val unlockHistoryId = response.slice(17 downTo 16).toByteArray().toHexString().toInt(16)
                    // Each date byte is printed as a two-digit decimal number, so century and year
                    // join into four digits. For example, hour 9, minute 5 and second 0 give
                    // 09:05:00.
                    val dateString = String.format(
                        "%02d%02d-%02d-%02d %02d:%02d:%02d", century, year, month, day, hour, minute, second
                    )

                    val unlockHistory = UnlockHistory(unlockHistoryId, dateString, result.toInt(), tokenId, version)
                    tempUnlockHistory.add(unlockHistory)

                    Log.i(
                        TAG,
                        "unlockHistory: historyId:[" + unlockHistoryId + "], tokenId:" + tokenId + ", dateString:" + dateString + ", weekday: " + weekday + ", version:" + version + ", result:" + result
                    )

                    Log.d(TAG, "getUnlockHistory2 done!")
                    stopCmdTimer()

                    // Records come in batches of 10. A full batch ends this download and sets
                    // isToSync, so the next profile update runs doBackgroundTasks again for the
                    // rest. Otherwise the next record is requested, until the lock refuses one.
                    if (tempUnlockHistory.size == 10) {
                        isToSync = true
                        issue("getUnlockHistory3", null)
                    } else {
                        issue("getUnlockHistory2", null)
                    }
                }
            }

            // Ends every download. The listener hears lockDidGetHistory either way, a pending
            // unlock outcome is reported, and admins get updateClock queued.
            HEADER["getUnlockHistory3"] -> {
                stopCmdTimer()
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "getUnlockHistory3 failed")
                    fragmentListener?.lockDidGetHistory(lock)
                } else {
                    Log.d(TAG, "getUnlockHistory3 done!")
                    fragmentListener?.lockDidGetHistory(lock)
                }

                if (isUnlocking) {
                    isUnlocking = false
                    if (lastUnlockSuccess) {
                        fragmentListener?.lockDidUnlock(lock)
                    }
                    else {
                        fragmentListener?.lockDidUnlockFail(lock)
                    }
                }

                if (isAdmin()) {
                    issue("updateClock", null)
                }

                // The batch and the lock's id range go to the backend. For admins, a successful
                // upload refreshes the profile, and its observer continues syncing when isToSync
                // is set. A null lockId fails the !! and is caught and logged.
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        val uploadUnlockHistoryRequest = UploadUnlockHistoryRequest(lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd, tempUnlockHistory)
                        val response = Webservice.getInstance(null).service.uploadUnlockHistory(lock.lockId!!, uploadUnlockHistoryRequest).await()
                        if (response.isSuccessful) {
                            val uploadUnlockHistoryResponse = response.body()!!
                            if (isAdmin()) {
                                fetchProfile()
                            }
                        }
                    } catch (e: Exception) {
                        Log.i(TAG, e.toString())
                    }
                }




            }

            // Whether the flush succeeds or not, the download continues with getUnlockHistory1.
            HEADER["flushUnlockHistoryUntil"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "flushUnlockHistoryUntil failed")
                    stopCmdTimer()
                    issue("getUnlockHistory1", null)
                } else {
                    Log.d(TAG, "flushUnlockHistoryUntil done")
                    stopCmdTimer()
                    issue("getUnlockHistory1", null)
                }
            }

            HEADER["setNormalLock"] -> {
                // Byte 3 is taken as the setting's new state. It is stored before the status is
                // checked, so even a refusal updates the local lock.
                lock.isNormalLock = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setNormalLock failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetNormalLockFail(lock)
                } else {



                    // On success the new state goes to the backend first. The finally stops the
                    // timer and reports success whatever the backend answered. A null field
                    // failing a !! is caught and logged the same way.
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.updateLockInfo(
                                lock.lockId!!, lock.uuid, lock.name, lock.alias, lock.hardwareModel!!, lock.firmwareVersion,
                                lock.batteryLevel, lock.image, lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isUnlatchOn, lock.isButtonEnabled, lock.isCalibrated!!,
                                lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd
                            ).await()

                            if (response.isSuccessful) {
                            }

                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            stopCmdTimer()
                            Log.d(TAG, "setNormalLock done")
                            fragmentListener?.lockDidSetNormalLock(lock)
                        }
                    }

                }
            }

            // Same pattern as setNormalLock: byte 3 is stored, the backend is updated on success,
            // and the listener is told in the finally.
            HEADER["setLockSound"] -> {
                lock.isLockSoundOn = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setLockSound failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetLockSoundFail(lock)
                } else {

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.updateLockInfo(
                                lock.lockId!!, lock.uuid, lock.name, lock.alias, lock.hardwareModel!!, lock.firmwareVersion,
                                lock.batteryLevel, lock.image, lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isUnlatchOn, lock.isButtonEnabled, lock.isCalibrated!!,
                                lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd
                            ).await()

                            if (response.isSuccessful) {
                            }

                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            stopCmdTimer()
                            Log.d(TAG, "setLockSound done")
                            fragmentListener?.lockDidSetLockSound(lock)
                        }
                    }

                }
            }

            // Same pattern as setNormalLock, for the auto-lock setting.
            HEADER["setAutoLock"] -> {
                lock.isAutoLock = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setAutoLock failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetAutoLockFail(lock)
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.updateLockInfo(
                                lock.lockId!!, lock.uuid, lock.name, lock.alias, lock.hardwareModel!!, lock.firmwareVersion,
                                lock.batteryLevel, lock.image, lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isUnlatchOn, lock.isButtonEnabled, lock.isCalibrated!!,
                                lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd
                            ).await()

                            if (response.isSuccessful) {
                            }

                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            stopCmdTimer()
                            Log.d(TAG, "setAutoLock done")
                            fragmentListener?.lockDidSetAutoLock(lock)
                        }
                    }
                }
            }

            // Same pattern as setNormalLock, for the break-in alarm.
            HEADER["setBreakInAlarm"] -> {
                lock.isBreakInAlarmOn = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setBreakInAlarm failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetBreakInAlarmFail(lock)
                } else {

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.updateLockInfo(
                                lock.lockId!!, lock.uuid, lock.name, lock.alias, lock.hardwareModel!!, lock.firmwareVersion,
                                lock.batteryLevel, lock.image, lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isUnlatchOn, lock.isButtonEnabled, lock.isCalibrated!!,
                                lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd
                            ).await()

                            if (response.isSuccessful) {
                            }

                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            stopCmdTimer()
                            Log.d(TAG, "setBreakInAlarm done")
                            fragmentListener?.lockDidSetBreakInAlarm(lock)
                        }
                    }
                }
            }

            // Lock direction is stored only locally, with no backend save, and the success report
            // waits for a main-thread coroutine.
            HEADER["setLockDirection"] -> {
                lock.isLeftHandedLock = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setLockDirection failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetLockDirectionFail(lock)
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        stopCmdTimer()
                        Log.d(TAG, "setLockDirection done")
                        fragmentListener?.lockDidSetLockDirection(lock)
                    }
                }
            }

            // Admin passcode answers only stop the timer and report; nothing further is chained.
            HEADER["updateAdminPasscode"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updateAdminPasscode failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetAdminPasscodeFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidSetAdminPasscode(lock)
                }
            }

            // A token sync step. A refusal reports and moves to the next token, and getHistory
            // runs once none is left. Success sends the second step.
            HEADER["updatePasscode1"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updatePasscode1 failed")
                    stopCmdTimer()

                    fragmentListener?.lockDidUpdatePasscodeFail(lock)

                    if (!syncPasscodeToken()) {
                        getHistory()
                    }
                } else {
                    Log.d(TAG, "updatePasscode1 done")
                    stopCmdTimer()
                    issue("updatePasscode2", null)
                }
            }

            HEADER["updatePasscode2"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updatePasscode2 failed")
                    stopCmdTimer()

                    fragmentListener?.lockDidUpdatePasscodeFail(lock)

                    if (!syncPasscodeToken()) {
                        getHistory()
                    }
                } else {
                    Log.d(TAG, "updatePasscode2 done")
                    stopCmdTimer()
                    fragmentListener?.lockDidUpdatePasscode(lock)

                    // The confirmed tokenId comes from lastArgs, which updatePasscode set.
                    val tokenId = (lastArgs as Map<*, *>)["tokenId"] as Int

                    // The backend is told the token is synced. Whatever it answers, the finally
                    // moves on to the next token, or to history when none is left.
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.confirmPasscodeSynced(lock.lockId!!, tokenId).await()
                            if (response.isSuccessful) {
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            if (!syncPasscodeToken()) {
                                getHistory()
                            }
                        }
                    }
                }
            }

            // Removal follows the same chain: report, confirm on the backend if it worked, then
            // the next token or history.
            HEADER["removePasscode"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "removePasscode failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidRemovePasscodeFail(lock)
                    if (!syncPasscodeToken()) { getHistory() }
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidRemovePasscode(lock)

                    val tokenId = (lastArgs as Map<*, *>)["tokenId"] as Int

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.confirmPasscodeSynced(lock.lockId!!, tokenId).await()
                            if (response.isSuccessful) {
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            if (!syncPasscodeToken()) {
                                getHistory()
                            }
                        }
                    }
                }
            }

            // Enrolment sends several answers for one command. Status 1-3 means waiting for a
            // finger press, and the status is passed as the attempt number. Status 4 means lift
            // the finger. Both restart the 10-second timeout because the user acts between
            // answers. Any other non-zero status is a failure with its code in byte 3. Status 0
            // carries the new fingerprint id in bytes 3-4, low byte first.
            HEADER["addFingerprint"] -> {
                if (response[2] == 1.toByte() ||
                    response[2] == 2.toByte() ||
                    response[2] == 3.toByte()) {
                    stopCmdTimer()
                    isCmdTimerActive = true
                    cmdTimer.postDelayed({
                        isCmdTimerActive = false
                        Log.d(TAG, "command timeout!")
                        stopScan()
                        fragmentListener?.lockDidCommandFail(lock)
                    }, 10000)
                    fragmentListener?.lockIsWaitingForFingerprint(lock, response[2].toInt())
                } else if (response[2] == 4.toByte()) {
                    stopCmdTimer()
                    isCmdTimerActive = true
                    cmdTimer.postDelayed({
                        isCmdTimerActive = false
                        Log.d(TAG, "command timeout!")
                        stopScan()
                        fragmentListener?.lockDidCommandFail(lock)
                    }, 10000)
                    fragmentListener?.lockIsWaitingForReleaseFinger(lock)
                } else if (response[2] != 0.toByte()) {
                    Log.d(TAG, "addFingerprint failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidRegisterFingerPrintFail(lock, response[3].toInt())

                    if (!syncPasscodeToken()) {
                        getHistory()
                    }

                } else {
                    val fingerprintId = response.slice(4 downTo 3).toByteArray().toHexString().toInt(16)
                    stopCmdTimer()
                    fragmentListener?.lockDidRegisterFingerprint(lock, fingerprintId)
                }
            }

            // Fingerprint token sync mirrors the two-step passcode chain: step 1 sends the token,
            // step 2 sends its ids, and failures move on to the next token.
            HEADER["updateFingerprint1"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updateFingerprint1 failed")
                    stopCmdTimer()

                    fragmentListener?.lockDidUpdateFingerprintFail(lock)

                    if (!syncPasscodeToken()) {
                        getHistory()
                    }

                } else {
                    Log.d(TAG, "updateFingerprint1 done")
                    stopCmdTimer()
                    issue("updateFingerprint2", null)
                }
            }

            HEADER["updateFingerprint2"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updateFingerprint2 failed")
                    stopCmdTimer()

                    fragmentListener?.lockDidUpdateFingerprintFail(lock)

                    if (!syncPasscodeToken()) {
                        getHistory()
                    }

                } else {
                    Log.d(TAG, "updateFingerprint2 done")
                    stopCmdTimer()
                    fragmentListener?.lockDidUpdateFingerprint(lock)

                    // tokenId comes from lastArgs, which updateFingerprint set.
                    val tokenId = (lastArgs as Map<*, *>)["tokenId"] as Int

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.confirmPasscodeSynced(lock.lockId!!, tokenId).await()
                            if (response.isSuccessful) {
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            if (!syncPasscodeToken()) {
                                getHistory()
                            }
                        }
                    }
                }
            }

            // Same chain as removePasscode, confirming the removed fingerprint token on the
            // backend.
            HEADER["removeFingerprint"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "removeFingerprint failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidRemoveFingerprintFail(lock)
                    if (!syncPasscodeToken()) { getHistory() }
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidRemoveFingerprint(lock)

                    val tokenId = (lastArgs as Map<*, *>)["tokenId"] as Int

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.confirmPasscodeSynced(lock.lockId!!, tokenId).await()
                            if (response.isSuccessful) {
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            if (!syncPasscodeToken()) {
                                getHistory()
                            }
                        }
                    }
                }
            }

            // Calibration steps only stop the timer and report success or failure; the screen that
            // calls them decides the order of the steps.
            HEADER["calibrationDoorLocked"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorLocked failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorLockedFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorLocked(lock)
                }
            }

            HEADER["calibrationDoorUnlocked"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorUnlocked failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorUnlockedFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorUnlocked(lock)
                }
            }

            HEADER["calibrationDoorClosedAndLocked"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorClosedAndLocked failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorClosedAndLockedFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorClosedAndLocked(lock)
                }
            }

            HEADER["calibrationDoorClosedAndUnlocked"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorClosedAndUnlocked failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorClosedAndUnlockedFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorClosedAndUnlocked(lock)
                }
            }

            HEADER["calibrationDoorSlightlyOpen"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorSlightlyOpen failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorSlightlyOpenFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorSlightlyOpen(lock)
                }
            }

            // The lock answer carries only a status, and the timer stops either way.
            HEADER["lock"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "lock failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidLockFail(lock)
                } else {
                    Log.d(TAG, "lock done!")
                    stopCmdTimer()
                    fragmentListener?.lockDidLock(lock)
                }
            }

            // Like the other settings: the value in byte 3 is kept either way, and a success is
            // saved on the backend before the listener hears of it.
            HEADER["setUnlatch"] -> {
                lock.isUnlatchOn = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setUnlatch failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetUnlatchFail(lock)
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            Webservice.getInstance(null).service.updateLockInfo(
                                lock.lockId!!, lock.uuid, lock.name, lock.alias, lock.hardwareModel!!, lock.firmwareVersion,
                                lock.batteryLevel, lock.image, lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isUnlatchOn, lock.isButtonEnabled, lock.isCalibrated!!,
                                lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd
                            ).await()
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            stopCmdTimer()
                            Log.d(TAG, "setUnlatch done")
                            fragmentListener?.lockDidSetUnlatch(lock)
                        }
                    }
                }
            }

            // Same pattern as setUnlatch, for the button setting.
            HEADER["setButtonEnabled"] -> {
                lock.isButtonEnabled = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setButtonEnabled failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetButtonEnabledFail(lock)
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            Webservice.getInstance(null).service.updateLockInfo(
                                lock.lockId!!, lock.uuid, lock.name, lock.alias, lock.hardwareModel!!, lock.firmwareVersion,
                                lock.batteryLevel, lock.image, lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isUnlatchOn, lock.isButtonEnabled, lock.isCalibrated!!,
                                lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd
                            ).await()
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            stopCmdTimer()
                            Log.d(TAG, "setButtonEnabled done")
                            fragmentListener?.lockDidSetButtonEnabled(lock)
                        }
                    }
                }
            }

            // The L700's loosen steps: the lever let go after closed-and-unlocked (door
            // calibration) and after unlocked (direction).
            HEADER["calibrationDoorClosedAndUnlockedLossen"] -> {
                stopCmdTimer()
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorClosedAndUnlockedLossen failed")
                    fragmentListener?.lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock)
                } else {
                    fragmentListener?.lockDidCalibrateDoorClosedAndUnlockedLossen(lock)
                }
            }

            HEADER["calibrationDoorUnlockedLossen"] -> {
                stopCmdTimer()
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorUnlockedLossen failed")
                    fragmentListener?.lockDidCalibrateDoorUnlockedLossenFail(lock)
                } else {
                    fragmentListener?.lockDidCalibrateDoorUnlockedLossen(lock)
                }
            }

            // The lock took the keypad and answers with the token of that pairing (bytes 3-10),
            // which the backend records with the keypad's serial.
            HEADER["pairKeypad"] -> {
                stopCmdTimer()
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "pairKeypad failed")
                    fragmentListener?.lockDidPairKeypadFail(lock)
                } else {
                    val pairToken = response.slice(3..10).toByteArray().toHexString()
                    GlobalScope.launch(Dispatchers.Main) {
                        pairKeypadRequest(keypadSerialRequest, pairToken)
                    }
                }
            }

            // The lock forgot the keypad; then the backend does.
            HEADER["unpairKeypad"] -> {
                stopCmdTimer()
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "unpairKeypad failed")
                    fragmentListener?.lockDidUnpairKeypadFail(lock)
                } else {
                    // Success is reported only after the backend also drops the keypad. A backend
                    // refusal or error reports failure.
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val res = Webservice.getInstance(null).service.unpairKeypad(lock.lockId!!, keypadSerialRequest).await()
                            if (res.isSuccessful) fragmentListener?.lockDidUnpairKeypad(lock)
                            else fragmentListener?.lockDidUnpairKeypadFail(lock)
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                            fragmentListener?.lockDidUnpairKeypadFail(lock)
                        }
                    }
                }
            }

            // A refused unbind only stops the timer.
            HEADER["unbind"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "unbind failed")
                    stopCmdTimer()
                } else {
                    Log.d(TAG, "unbind done")
                    stopCmdTimer()
                    fragmentListener?.lockDidUnpair(lock)
                }
            }
        }

        // Sends the next queued command, whether it was queued earlier or by the branch above.
        processCommandQueue()
    }

    /**
     * requestIdToken makes the sign-in result carry the id token that handleGoogleSignInResult
     * sends to the backend.
     */
    private fun registerGoogleSSO() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com") // GOOGLE_OAUTH_WEB_CLIENT_ID.apps.googleusercontent.com
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    /**
     * The API object is stored on WXEntryActivity so that wechatLogin can use it. onCreate runs
     * this before any login can start.
     */
    private fun registerWechatSSO() {
        // initial wechatuApp in runtime
        WXEntryActivity.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        // register wechat
        WXEntryActivity.mWxApi.registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * Low-latency mode with every match reported and an empty filter, so every nearby
     * advertisement reaches filterDevice, repeatedly for the same device.
     */
    private fun scanBleDevices(): Observable<ScanResult> {
        val scanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build()

        // empty filter: every device found is reported
        val scanFilter = ScanFilter.Builder()
            .build()

        return rxBleClient.scanBleDevices(scanSettings, scanFilter)
    }

    /**
     * Sets or clears the given bits in the window flags and writes the attributes back. For
     * example, flags 0x5 with bits 0x4 and on false become 0x1.
     */
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val win = window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    /**
     * Does nothing unless connected. setupNotification first emits an inner stream once
     * notifications are on, and doOnNext starts the handshake at that moment. The second flatMap
     * turns the inner stream into the notifications themselves, each passed to processResponse on
     * the main thread.
     */
    private fun setupNotification( characteristicUuid: UUID) {
        if (bleDevice.isConnected) {
            val notificationDispo = connectionObservable
                .flatMap { it.setupNotification(characteristicUuid) }
                .doOnNext {
                    runOnUiThread {
                        notificationHasBeenSetUp()
                    }
                }
                .flatMap { it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<ByteArray> {
                        processResponse(it)
                    },
                    Consumer<Throwable> {
                        onNotificationSetupFailure(it)
                    }
                )
            connectionDisposable.add(notificationDispo)
        }
    }

    // DFU methods
    private fun startDfu(address: String) {
        // The dialog stays up with DFU stage texts until the listener hides it on completion,
        // abort or error.
        showDialog(getString(R.string.dfu_preparing_firmware_update))
        val dfuInitiator = DfuServiceInitiator(address)
            .setDeviceName("Janus Lock") // appName
            .setKeepBond(false)
            .setForceDfu(false)

        // enable the buttonless secure DFU service
        dfuInitiator.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)

        // The firmware package is chosen by model from the app's raw resources. H02 and any
        // unknown or null model use the H02 package.
        val type = when {
            lock.hardwareModel == "H03" -> "lock_firmware_h03"
            lock.hardwareModel == "L100" -> "lock_firmware_l100"
            lock.hardwareModel == "L200" -> "lock_firmware_l200"
            lock.hardwareModel == "L300" -> "lock_firmware_l300"
            lock.hardwareModel == "L700" -> "lock_firmware_l700"
            else -> "lock_firmware_h02"
        }
        // An android.resource URI that names the raw resource by type and name inside this
        // package.
        dfuInitiator.setZip(Uri.parse("android.resource://" + packageName + "/raw/" + type), null)
        // Progress then reaches mDfuProgressListener while it is registered.
        dfuInitiator.start(this, DfuService::class.java)
    }

    // Command Timer - guards scans and connection attempts
    internal fun stopCmdTimer() {
        // removeCallbacksAndMessages(null) drops every pending runnable on cmdTimer. One call
        // therefore cancels all timeouts, including those posted by issue for commands still
        // queued.
        Log.d(TAG, "stopCmdTimer")
        cmdTimer.removeCallbacksAndMessages(null)
        isCmdTimerActive = false
    }

    /**
     * Syncs the next fingerprint or passcode token to the lock.
     * Returns false once no tokens are left.
     */
    private fun syncPasscodeToken(): Boolean {
        // Loop until all passcodes have synced
        if (passcodeTokenIdToSync.size == 0) {
            // Finished syncing passcodes
            fragmentListener?.lockDidSyncAllPasscodes(lock)
            // Tokens leave the list front first, so the list order is the sync order.
            return false
        }
        // user may remove fingerprints, passcodes on remote
        // Take the next token to sync
        val token = passcodeTokenIdToSync.removeAt(0)
        // If the passcode has been flagged for removal send bluetooth command to send bluetooth Passcode DELETE
        if (token.passcodeToBeRemoved) {
            // A token with a positive fingerprintId is a fingerprint, and a null or 0 id means a
            // passcode. Each path queues one command and sends it. The answer branch calls this
            // again, so tokens go one at a time.
            if (token.fingerprintId != null && token.fingerprintId!! > 0) {
                Log.i(TAG, "trying to remove fingerprint token: tokenId=${token.tokenId}")
                removeFingerprint(token)
            } else {
                Log.i(TAG, "trying to remove passcode token: tokenId=${token.tokenId}")
                removePasscode(token)
            }
        } else {
            // Send bluetooth command to send bluetooth Passcode PUT
            if (token.fingerprintId != null && token.fingerprintId!! > 0) {
                Log.i(TAG, "trying to sync fingerprint token: tokenId=${token.tokenId}")
                updateFingerprint(token)
            } else {
                // send bluetooth command to send bluetooth Passcode PUT
                Log.i(TAG, "trying to sync passcode token: tokenId=${token.tokenId}")
                updatePasscode(token)
            }
        }
        // True means a command is on its way and its answer continues the chain.
        return true
    }

    /**
     * A result other than OK ends the activity in onActivityResult.
     */
    private fun verifyAppProtection() {
        val intent = Intent(this, ProtectionActivity::class.java)
        intent.putExtra("enabled", true)
        // The request code comes back with the result, which tells this verification apart from
        // RC_CONFIRM_DEVICE_CREDENTIAL in configureAppProtection.
        startActivityForResult(intent, RC_VERIFY_PIN)
    }

    // for multi-language support, the base context is wrapped by the locale delegate
    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context so resources follow the locale the delegate holds.
        super.attachBaseContext(localeDelegate.attachBaseContext(newBase))
    }

    /** L700: the lever let go after the closed-and-unlocked step of the door calibration. */
    fun calibrationDoorClosedAndUnlockedLossen() {
        issue("calibrationDoorClosedAndUnlockedLossen", null)
        processCommandQueue()
    }

    /** L700: the lever let go after the unlocked step of the direction calibration. */
    fun calibrationDoorUnlockedLossen() {
        issue("calibrationDoorUnlockedLossen", null)
        processCommandQueue()
    }

    /** Ends the connection to the lock; the next command connects again. */
    fun disconnectLock() {
        // Ends the connection through takeUntil without an error, so no failure is reported and
        // the address is kept. The next command connects directly, without a scan.
        disconnectTriggerSubject.onNext(Unit)
    }

    /** Locks now (L700), with the same token as unlock. */
    fun lock() {
        // isAdmin must run first because it is what fills masterToken. A non-admin sends the first
        // token in the list, and a null list throws.
        if (isAdmin()) issue("lock", lock.masterToken)
        else issue("lock", lock.tokens!![0].tokenRaw)
        processCommandQueue()
    }

    /**
     * The flag is stored before queuing because the payload is built only when the command is
     * sent.
     */
    fun setButtonEnabled(isButtonEnabled: Boolean) {
        isButtonEnabledRequest = isButtonEnabled
        issue("setButtonEnabled", null)
        processCommandQueue()
    }

    fun setUnlatch(isUnlatchOn: Boolean) {
        isUnlatchRequest = isUnlatchOn
        issue("setUnlatch", null)
        processCommandQueue()
    }

    /**
     * Each calibration step queues one command and sends it at once, and the matching answer
     * branch reports the step.
     */
    fun calibrationDoorClosedAndLocked() {
        issue("calibrationDoorClosedAndLocked", null)
        processCommandQueue()
    }

    fun calibrationDoorClosedAndUnlocked() {
        issue("calibrationDoorClosedAndUnlocked", null)
        processCommandQueue()
    }

    fun calibrationDoorLocked() {
        issue("calibrationDoorLocked", null)
        processCommandQueue()
    }

    fun calibrationDoorSlightlyOpen() {
        issue("calibrationDoorSlightlyOpen", null)
        processCommandQueue()
    }

    fun calibrationDoorUnlocked() {
        issue("calibrationDoorUnlocked", null)
        processCommandQueue()
    }

    /** Calls the protection settings screen. */
    fun configureAppProtection(enabled: Boolean) {
        // Opens the protection screen to turn PIN protection on or off; an OK result counts as
        // verified.
        val intent = Intent(this, ProtectionActivity::class.java)
        intent.putExtra("enabled", enabled)
        startActivityForResult(intent, RC_CONFIRM_DEVICE_CREDENTIAL)
    }

    /**
     * Scans for the lock when no device address is known, otherwise connects to it.
     * Returns false when the device is already connected.
     */
    fun connectDevice(): Boolean {
        Log.d(TAG, "connectDevice(): $deviceAddress")

        // With an empty or null address, it scans for lock.hardwareId with an 8-second timeout and
        // returns true so the caller waits. A null hardwareId scans without a serial, so locks are
        // reported but none is connected.
        if (deviceAddress.isNullOrEmpty()) {
            // Start countdown scanning
            isCmdTimerActive = true
            cmdTimer.postDelayed({
                isCmdTimerActive = false
                Log.d(TAG, "scan timeout!")
                stopScan()
                fragmentListener?.lockDidCommandFail(lock)
            }, 8000)
            scanDevice(lock?.hardwareId)
            return true
        } else {

            Log.d(TAG, "start timer")
            // Start countdown connecting
            isCmdTimerActive = true
            // This timeout is posted before the connection check. Even an already connected device
            // gets an 8-second timeout, which only a later stopCmdTimer cancels.
            cmdTimer.postDelayed({
                isCmdTimerActive = false
                Log.d(TAG, "command timeout!")
                stopScan()
                fragmentListener?.lockDidCommandFail(lock)
            }, 8000)

            // getBleDevice returns the device object for the address without connecting.
            bleDevice = rxBleClient.getBleDevice(deviceAddress)

            // check already connected
            if (bleDevice.isConnected) {
                Log.d(TAG, "BLE already connected. No New connection needed")
                // Already connected: the caller sends its command now.
                return false
            }

            // start new ble connection
            connectionObservable = prepareConnectionObservable()

            // Discovers services, takes the write characteristic by UUID and stores it, then turns
            // on notifications on the second UUID. Any error in this chain, including a later drop
            // of the connection, goes to onConnectionFailure.
            connectionDisposable.add(connectionObservable
                .flatMapSingle { it.discoverServices() }
                .flatMapSingle { it.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { }
                .subscribe(
                    Consumer<BluetoothGattCharacteristic> {
                        Log.i(
                            this::class.java.simpleName,
                            "Hey, connection has been established!"
                        )
                        mCharacteristic = it
                        setupNotification(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"))
                    },
                    Consumer<Throwable> {
                        onConnectionFailure(it)
                    },
                    Action { }
                )
            )
            // The command stays queued until the handshake that follows notification setup.
            return true
        }
    }

    /**
     * Only records whether another pass is wanted and refreshes the profile. The watchProfile
     * observer runs the no-argument doBackgroundTasks when the flag is set.
     */
    fun doBackgroundTasks(toSync: Boolean) {
        this.isToSync = toSync
        viewModel.fetchProfile()
    }

    fun enterDfu() {
        // enterDfu goes through the queue like other commands, so on a new connection the
        // handshake still runs first.
        issue("enterDfu", null)
        processCommandQueue()
    }

    fun facebookLogin() {
        // A new callback manager is created for each login, and onActivityResult passes every
        // result to it. A successful login hands its access token to loginSSO.
        callbackManager = CallbackManagerImpl()
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"))
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult>{
            override fun onCancel() {
                Log.d("janusLog","Facebook onCancel.")
            }
            override fun onError(error: FacebookException) {
                Log.d("janusLog","Facebook onError.")
            }
            override fun onSuccess(loginResult: LoginResult) {
                Log.d("janusLog","Facebook login succeeded.")
                loginSSO(loginResult.accessToken.token, "facebook")
            }
        })
    }

    /**
     * Reads the signed-in user from preferences and refreshes the profile through the view model;
     * watchProfile's observer receives the result.
     */
    fun fetchProfile() {
        val prefs = Prefs.getInstance(null)
        val email = prefs.get("currentUser", "")
        viewModel = ViewModelProviders.of(
            this,
            InjectorUtils.provideProfileViewModelFactory(this, email)
        ).get(ProfileViewModel::class.java)
        viewModel.fetchProfile()
    }


    fun googleLogin() {
        // The result comes back in onActivityResult under RC_SIGN_IN.
        val signInIntent = mGoogleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    fun handleWechatSignInResult(code: String) {
        // The WeChat auth code goes to the backend through the same path as the other providers'
        // tokens.
        try {
            // user wechat auth code
            loginSSO(code, "wechat")
        } catch (e: ApiException) {
            Log.w("janusLog", "google signInResult:failed code=" + e.toString())
            runOnUiThread {
                Utils.showAlertDialog(
                    this@MainActivity,
                    getString(R.string.label_error),
                    e.toString()
                )
            }
        }
    }

    fun hideDialog() {
        progressDialog.dismiss()
    }

    /**
     * True when the device currently has an open connection.
     */
    internal val RxBleDevice.isConnected: Boolean
        get() = connectionState == RxBleConnection.RxBleConnectionState.CONNECTED

    fun isDialogShowing():Boolean{
        return progressDialog.isShowing
    }

    /** True when every permission that scanning for and connecting to a lock needs is granted. */
    fun isPermissionGranted(): Boolean {
        return isLocationPermissionGranted()
    }

    /**
     * Stores the tokens and user data and records which provider was used. It then navigates to
     * the first-login screen, popping the whole navigation graph so Back cannot return to the
     * login screens.
     */
    fun loginSuccess(result: LoginResponse, loginSource: String) {
        Log.d("janusLog", "loginSuccess: $result")

        prefs.put("currentUser", result.username)
        prefs.put("accessToken", result.accessToken)
        prefs.put("refreshToken", result.refreshToken)
        prefs.put("expiresIn", result.expiresIn)
        prefs.put("username", result.username)
        prefs.put("firstname", result.firstname)
        prefs.put("loginSource", loginSource)

        val builder = NavOptions.Builder()
        val navOptions = builder.setPopUpTo(R.id.mobile_navigation, true)
            .setEnterAnim(R.anim.nav_default_enter_anim)
            .setExitAnim(R.anim.nav_default_exit_anim)
            .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
            .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
            .build()
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navHostFragment.navController.navigate(R.id.firstTimeLoginFragment, null, navOptions)
    }

    fun logout() {
        // Clears the protection preferences, which hold the PIN, so the next start asks for none.
        // It then removes the session values and goes to the landing screen with the graph popped.
        val sharedPref = getSharedPreferences("protection", Context.MODE_PRIVATE)
        sharedPref.edit().clear().apply()

        prefs.remove("currentUser")
        prefs.remove("accessToken")
        prefs.remove("refreshToken")
        prefs.remove("expiresIn")
        prefs.remove("username")
        prefs.remove("firstname")

        val builder = NavOptions.Builder()
        val navOptions = builder.setPopUpTo(R.id.mobile_navigation, true)
            .setEnterAnim(R.anim.nav_default_enter_anim)
            .setExitAnim(R.anim.nav_default_exit_anim)
            .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
            .setPopExitAnim(R.anim.nav_default_pop_exit_anim)
            .build()
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        navHostFragment?.navController?.navigate(R.id.landingFragment, null, navOptions)
    }

    /**
     * Three request codes are handled. Google sign-in goes to handleGoogleSignInResult. The
     * protection settings screen counts as verified on OK. The PIN check counts as verified on OK
     * and otherwise closes the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        } else if (requestCode == RC_CONFIRM_DEVICE_CREDENTIAL) {
            if (resultCode == RESULT_OK) {
                isAppPinVerified = true
            }
        } else if (requestCode == RC_VERIFY_PIN) {
            Log.d(TAG, "onActivityResult: RC_VERIFY_PIN")
            Log.d(TAG, "resultCode: $resultCode")
            synchronized(this) { isAppPinVerifying = false }
            if (resultCode == RESULT_OK) {
                isAppPinVerified = true
            } else {
                finish()
            }
        }

        // Every result is also handed to the Facebook callback manager once a Facebook login has
        // created it.
        if (callbackManager != null) callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Order matters: the Prefs, Auth and Webservice instances are created with a context before
     * later code calls getInstance(null). lock, cmdTimer and the shared rxBleClient exist before
     * any command can be issued.
     */
    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?):Unit {
        super.onCreate(savedInstanceState)

        localeDelegate.onCreate(this)

        //instantiate static instance for use by members
        Prefs.getInstance(this)
        Auth.getInstance(this)
        Webservice.getInstance(this)

        lock = Lock()
        cmdTimer = Handler()
        // The shared client is replaced each time an activity is created.
        rxBleClient = RxBleClient.create(this)

        registerWechatSSO()
        registerGoogleSSO()

        prefs = Prefs.getInstance(this)

        setContentView(R.layout.main_activity)

        // The progress dialog and the profile observer are set up only when the navigation host
        // exists; without it, showDialog and hideDialog throw.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        if (navHostFragment != null) {
            val navController = navHostFragment.navController

            supportActionBar?.hide()

            // From API 23 on, the content draws behind a transparent status bar with dark icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
                window.statusBarColor = Color.TRANSPARENT
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }

            // One reusable progress dialog that cannot be cancelled; showDialog changes its text.
            var view = View.inflate(this, R.layout.progressbar, null)
            progressDialogMessage = view.findViewById(R.id.tvTitle)
            progressDialog = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog_Alert)
                .setTitle("")
                .setView(view)
                .setCancelable(false)
                .create()

            // Starts observing the profile, so lock data and pending sync passes follow each
            // update.
            watchProfile()

            currentLocale = Locales.getLocale(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on, the DFU service needs its notification channel before an
                // update starts.
                DfuServiceInitiator.createDfuNotificationChannel(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        localeDelegate.onPaused()
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A denied location permission hides the dialog, stops the pending timeouts and tells the
        // user to turn Bluetooth on; the queue is not cleared. The queue resumes only in the other
        // branch.
        if (!isLocationPermissionGranted(requestCode, grantResults)) {
            hideDialog()
            stopCmdTimer()
            Utils.showAlertDialog(this, getString(R.string.label_notice), getString(R.string.dialog_please_turn_on_bluetooth))
        } else if (isReadPhoneStatePermissionGranted(requestCode, grantResults)) {
            processCommandQueue()
        }

        // A step that waited for the permissions goes on once they are granted.
        val callback = requestPermissionCallback
        // The callback is taken and cleared first, so it runs at most once, and only when location
        // was granted.
        requestPermissionCallback = null
        if (callback == RequestPermissionCallback.PAIR_NEW_LOCK && isLocationPermissionGranted(requestCode, grantResults)) {
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            navHostFragment.navController.navigate(R.id.action_mainFragment_to_pairNewLockFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener)
    }

    override fun onStart() {
        super.onStart()
        val sharedPref = getSharedPreferences("protection", Context.MODE_PRIVATE)
        // The PIN is stored under code in the protection preferences; with no PIN set, protection
        // is off.
        val pin = sharedPref.getString("code", "") ?: throw NullPointerException()
        if (pin.isEmpty()) return // if user not enabled pin, return

        // User has not authenticated, present authentication screen
        if (!isAppPinVerified) {
            // Not verified since the last onStop, so the PIN screen is shown.
            verifyAppProtection()
        }
    }

    override fun onStop() {
        super.onStop()
        // Forces a new PIN check when the activity comes back.
        isAppPinVerified = false
    }

    fun pairDevice(address: String) {
        // A fresh lock for the new pairing. The address is known from the scan, so connectDevice
        // connects directly, and the handshake fills hardwareId before pair1 sends it.
        lock = Lock()
        deviceAddress = address
        issue("pair1", null)
        processCommandQueue()
    }

    /**
     * Asks for the BLE and location permissions; once they are granted, onRequestPermissionsResult
     * goes on with [callback].
     */
    fun requestPermission(callback: RequestPermissionCallback) {
        // Remembers the step, then asks; onRequestPermissionsResult runs the step once location is
        // granted.
        requestPermissionCallback = callback
        requestLocationPermission()
    }

    fun registerFingerprint() {
        // This one command gets several answers during enrolment, each handled by the
        // addFingerprint answer branch.
        issue("addFingerprint", null)
        processCommandQueue()
    }

    fun removeFingerprint(profileToken: ProfileResponse.Token) {
        // The singleton map becomes lastArgs, and both the payload and the answer branch read
        // tokenId from it.
        issue("removeFingerprint", Collections.singletonMap("tokenId", profileToken.tokenId))
        processCommandQueue()
    }

    fun removePasscode(profileToken: ProfileResponse.Token) {
        issue("removePasscode", Collections.singletonMap("tokenId", profileToken.tokenId))
        processCommandQueue()
    }

    fun scanDevice(serialToConnect: String?) {
        Log.d(TAG, "scanDevice: $serialToConnect")
        // Results and errors are handled on the main thread. doFinally clears scanDisposable when
        // the scan ends by dispose or error.
        scanDisposable = scanBleDevices().observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                disposeScan()
            }
            .subscribe(
                { scanResult ->
                    filterDevice(scanResult, serialToConnect)
                }
            ) { throwable -> onScanFailure(throwable) }
    }

    fun setAutoLock(isAutoLock: Boolean) {
        isAutoLockRequest = isAutoLock
        issue("setAutoLock", null)
        processCommandQueue()
    }

    fun setBreakInAlarm(isBreakInAlarmOn: Boolean) {
        isBreakInAlarmRequest = isBreakInAlarmOn
        issue("setBreakInAlarm", null)
        processCommandQueue()
    }

    fun setLock(lockX: ProfileResponse.Lock) {
        Log.d(TAG, "setLock: ${lockX._id}")
        // Builds a new Lock from the profile. Fields not copied here, such as masterToken or the
        // history id range, hold a new Lock's values until isAdmin or the next handshake sets
        // them.
        lock = Lock()
        lock.lockId = lockX._id
        lock.name = lockX.info.name
        lock.alias = lockX.info.alias
        lock.image = lockX.info.image
        lock.lastUnlockHistoryId = lockX.info.lastUnlockHistoryId
        // The profile serial becomes hardwareId, which connectDevice scans for when no address is
        // known.
        lock.hardwareId = lockX.info.serial
        lock.hardwareModel = lockX.info.hardwareModel
        lock.firmwareVersion = lockX.info.firmwareVersion
        lock.batteryLevel = lockX.info.batteryLevel
        lock.isNormalLock = lockX.info.isNormalLock
        lock.isLockSoundOn = lockX.info.isLockSoundOn
        lock.isAutoLock = lockX.info.isAutoLock
        lock.isBreakInAlarmOn = lockX.info.isBreakInAlarmOn
        lock.isCalibrated = lockX.info.isCalibrated
        lock.isLeftHandedLock = lockX.info.isLeftHandedLock
        lock.isUnlatchOn = lockX.info.isUnlatchOn
        lock.isButtonEnabled = lockX.info.isButtonEnabled
        lock.keypads = lockX.keypads
        lock.tokens = lockX.tokens.clone()
    }

    fun setLockDirection(isLeftHandedLock: Boolean) {
        isLeftHandedLockRequest = isLeftHandedLock
        issue("setLockDirection", null)
        processCommandQueue()
    }

    fun setLockSound(isLockSoundOn: Boolean) {
        isLockSoundRequest = isLockSoundOn
        issue("setLockSound", null)
        processCommandQueue()
    }

    fun setNormalLock(isNormalLock: Boolean) {
        isNormalLockRequest = isNormalLock
        issue("setNormalLock", null)
        processCommandQueue()
    }

    fun showNetworkError(errorString: String) {
        // The error body is JSON. errorDescription is preferred and description is the fallback,
        // and each goes through translate. If both are missing, message!! throws.
        val gson = GsonBuilder().setPrettyPrinting().create()
        val errorResponse = gson.fromJson(errorString, ErrorResponse::class.java)
        runOnUiThread {
            val message = translate(errorResponse?.errorDescription) ?: translate(errorResponse?.description)
            Utils.showAlertDialog(this, getString(R.string.label_error), message!!)
        }
    }

    fun stopScan() {
        // Disposing ends the scan, and doFinally then clears scanDisposable.
        scanDisposable?.dispose()
    }

    fun sync() {
        // Queues sync, which runs token sync and history download after connecting and
        // handshaking.
        issue("sync", null)
        processCommandQueue()
    }

    fun translate(message: String?): String? {
        // Known English server messages map to localised strings; any other message is returned
        // unchanged.
        if (message == null) return null
        when (message) {
            "Invalid Credentials" -> return getString(R.string.dialog_invalid_credentials)
            "Invalid grant: user credentials are invalid" -> return getString(R.string.dialog_invalid_credentials)
            "Account is not activated yet. Please follow the instructions from the activation email or register again." -> {
                return getString(R.string.dialog_account_not_activated)
            }
        }
        return message
    }

    fun unPair() {
        // The backend removal comes first. Only if it succeeds is unbind queued and sent, and the
        // listener hears lockDidUnpair at once, without waiting for the lock's answer.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = Webservice.getInstance(null)
                        .service
                        .removeLock(lock.lockId!!)
                        .await()
                if (response.isSuccessful) {
                    // The lock is told too; a refused unbind reports nothing, so nothing waits on it.
                    issue("unbind", null)
                    processCommandQueue()
                    fragmentListener?.lockDidUnpair(lock)
                } else {
                    fragmentListener?.lockDidUnpairFail(lock)
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                fragmentListener?.lockDidUnpairFail(lock)
            }
        }
    }

    private fun registerFacebookSSO() {
    }

    fun unlock() {
        // isUnlocking makes the outcome wait until the history download after the unlock ends.
        // isAdmin runs first to fill masterToken.
        isUnlocking = true
        if (isAdmin()) issue("unlock", lock.masterToken)
        else issue("unlock", lock.tokens!![0].tokenRaw)
        processCommandQueue()
    }

    /** Tells the lock of the keypad BleKeypad paired; the backend learns of it after the lock. */
    fun pairKeypad(keypadSerial: String, keypadVersion: String) {
        keypadSerialRequest = keypadSerial
        keypadVersionRequest = keypadVersion
        issue("pairKeypad", null)
        processCommandQueue()
    }

    fun unpairKeypad(keypadSerial: String) {
        // Only the serial is sent, and the answer branch then asks the backend to drop the keypad.
        keypadSerialRequest = keypadSerial
        issue("unpairKeypad", null)
        processCommandQueue()
    }

    fun unregisterFragmentListener(fragmentListener: FragmentListener?) {
        // Clears only when the given listener is still registered, so a fragment that is leaving
        // cannot remove the one that replaced it.
        if (this.fragmentListener == fragmentListener) this.fragmentListener = null
    }

    fun updateAdminPasscode(passcode: String) {
        // The passcode is passed as args, which also makes it lastArgs.
        issue("updateAdminPasscode", passcode)
        processCommandQueue()
    }

    fun updateFingerprint(token: ProfileResponse.Token) {
        // The map becomes lastArgs; updateFingerprint2 and its answer read tokenId and
        // fingerprintId from it.
        issue("updateFingerprint1", mapOf("tokenId" to token.tokenId, "tokenRaw" to token.tokenRaw, "fingerprintId" to token.fingerprintId))
        processCommandQueue()
    }

    fun updateLocale(locale: Locale) {
        localeDelegate.setLocale(this, locale)
    }

    fun updatePasscode(token: ProfileResponse.Token) {
        // The map becomes lastArgs; updatePasscode2 reads tokenId and passcode from it, and its
        // answer confirms that tokenId.
        issue("updatePasscode1", mapOf("tokenId" to token.tokenId, "tokenRaw" to token.tokenRaw, "passcode" to token.passcode))
        processCommandQueue()
    }

    fun watchProfile() {
        val prefs = Prefs.getInstance(null)
        // Observes the signed-in user's profile. Each update carries JSON in its data field. The
        // current lock is refreshed from it by matching id, and a pending sync pass runs when
        // isToSync is set.
        viewModel = ViewModelProviders.of(this, InjectorUtils.provideProfileViewModelFactory(this, prefs["currentUser", ""]))
                .get(ProfileViewModel::class.java)
        viewModel.profile.observe(this, Observer<Profile?> {
            Log.d("janusLog", "MainActivity: " + it?.data)
            val gson = GsonBuilder().setPrettyPrinting().create()
            val profileResponse = gson.fromJson(it?.data, ProfileResponse::class.java)
            Log.d("janusLog", "MainActivity: $profileResponse")

            profileResponse?.locks?.let {
                // The loop variable shadows the property, so this.lock names the current lock;
                // only the first match is used.
                for (lock in it) if (lock._id == this.lock.lockId) {
                    setLock(lock)
                    break
                }
            }

            if (isToSync) {
                // Cleared before running, so the pass it starts, whose upload may refresh the
                // profile again, does not start a second pass from the same flag.
                isToSync = false
                doBackgroundTasks()
            }
        })
    }

    fun wechatLogin() {
        // WeChat login needs the app installed, and the request goes through the API object set in
        // registerWechatSSO.
        if (!WXEntryActivity.mWxApi.isWXAppInstalled) {
            Utils.showAlertDialog(this, "", getString(R.string.dialog_please_install_wechat_first))
        } else {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "diandi_wx_login"
            WXEntryActivity.mWxApi.sendReq(req)
        }
    }

    fun showDebugDBAddressLogToast(context: Context) {
    }

    fun showDialog() {
        showDialog(null)
    }

    fun showDialog(message: String?) {
        // One dialog serves all messages. A call while it is shown only changes the text, and null
        // shows the default wait text.
        progressDialogMessage.text = message ?: getString(R.string.dialog_please_wait)
        progressDialog.show()
    }

    /**
     * Rebuilds the token work list and starts the first token, or starts the history download when
     * there is none. Each token answer moves on to the next token, and the last one ends in
     * getHistory.
     */
    fun doBackgroundTasks() {
        Log.d(TAG, "doBackgroundTasks")
        getPasscodeTokenIdToSync()
        if (!syncPasscodeToken())
            getHistory()
    }

    /**
     * Every event this activity reports about a lock. Some have empty defaults here, and
     * FragmentListener gives every callback one.
     */
    interface Listener {
        // this delegate is mainly used to send bluetooth device info
        fun onDeviceFound(device: BleDeviceData)
        fun bluetoothNotAvailable(errorMessage: String)
        fun lockDidHandshaked(lock: Lock)
        fun lockDidSync(lock: Lock)
        fun lockDidUnlock(lock: Lock)
        fun lockDidUnlockFail(lock: Lock)
        fun lockDidGetHistory(lock: Lock)
        fun lockDidSetAutoLock(lock: Lock)
        fun lockDidSetAutoLockFail(lock: Lock)
        fun lockDidSetBreakInAlarm(lock: Lock)
        fun lockDidSetBreakInAlarmFail(lock: Lock)
        fun lockDidSetLockSound(lock: Lock)
        fun lockDidSetLockSoundFail(lock: Lock)
        fun lockDidUpdatePasscode(lock: Lock)
        fun lockDidUpdatePasscodeFail(lock: Lock)
        fun lockDidUpdateFingerprint(lock: Lock) {}
        fun lockDidUpdateFingerprintFail(lock: Lock) {}
        fun lockDidSyncAllPasscodes(lock: Lock)
        fun lockDidRemovePasscode(lock: Lock)
        fun lockDidRemovePasscodeFail(lock: Lock)
        fun lockDidRemoveFingerprint(lock: Lock) {}
        fun lockDidRemoveFingerprintFail(lock: Lock) {}
        fun lockDidRegisterFingerprint(lock: Lock, id: Int) {}
        fun lockDidCommandFail(lock: Lock)
        fun lockDidSetAdminPasscode(lock: Lock)
        fun lockDidSetAdminPasscodeFail(lock: Lock)
        fun lockDidSetNormalLock(lock: Lock)
        fun lockDidSetNormalLockFail(lock: Lock)
        fun lockDidUnpair(lock: Lock)
        fun lockDidUnpairFail(lock: Lock)
        fun lockDidEnterDfu(lock: Lock)
        fun lockDidPair(lock: Lock)
        fun lockDidPairFail(lock: Lock, error: String?)
        fun lockIsWaitingForReleaseFinger(lock: Lock) {}
        fun lockIsWaitingForFingerprint(lock: Lock, attempt: Int) {}
        fun lockDidRegisterFingerPrintFail(
            lock: Lock,
            errorCode: Int
        ) {}
        fun lockDidCalibrateDoorUnlocked(lock: Lock) {}
        fun lockDidCalibrateDoorLocked(lock: Lock) {}
        fun lockDidCalibrateDoorSlightlyOpen(lock: Lock) {}
        fun lockDidCalibrateDoorClosedAndLocked(lock: Lock) {}
        fun lockDidCalibrateDoorClosedAndUnlocked(lock: Lock) {}
        fun lockDidSetLockDirection(lock: Lock)
        fun lockDidCalibrateDoorClosedAndLockedFail(lock: Lock) {}
        fun lockDidCalibrateDoorClosedAndUnlockedFail(lock: Lock) {}
        fun lockDidCalibrateDoorUnlockedFail(lock: Lock) {}
        fun lockDidCalibrateDoorLockedFail(lock: Lock) {}
        fun lockDidCalibrateDoorSlightlyOpenFail(lock: Lock) {}
        fun lockDidSetLockDirectionFail(lock: Lock)
        fun lockDidLock(lock: Lock) {}
        fun lockDidLockFail(lock: Lock) {}
        fun lockDidSetUnlatch(lock: Lock) {}
        fun lockDidSetUnlatchFail(lock: Lock) {}
        fun lockDidSetButtonEnabled(lock: Lock) {}
        fun lockDidSetButtonEnabledFail(lock: Lock) {}
        fun lockDidStartGetHistory(lock: Lock) {}
        fun lockDidCalibrateDoorClosedAndUnlockedLossen(lock: Lock) {}
        fun lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock: Lock) {}
        fun lockDidCalibrateDoorUnlockedLossen(lock: Lock) {}
        fun lockDidCalibrateDoorUnlockedLossenFail(lock: Lock) {}
        fun lockDidPairKeypad(lock: Lock) {}
        fun lockDidPairKeypadFail(lock: Lock) {}
        fun lockDidUnpairKeypad(lock: Lock) {}
        fun lockDidUnpairKeypadFail(lock: Lock) {}
    }

    /**
     * Gives an empty default to every Listener callback, so a fragment overrides only the events it
     * cares about.
     */
    interface FragmentListener: Listener {
        override fun onDeviceFound(device: BleDeviceData) {}
        override fun bluetoothNotAvailable(errorMessage: String) {}
        override fun lockDidHandshaked(lock: Lock) {}
        override fun lockDidSync(lock: Lock) {}
        override fun lockDidUnlock(lock: Lock) {}
        override fun lockDidUnlockFail(lock: Lock) {}
        override fun lockDidGetHistory(lock: Lock) {}
        override fun lockDidSetAutoLock(lock: Lock) {}
        override fun lockDidSetAutoLockFail(lock: Lock) {}
        override fun lockDidSetBreakInAlarm(lock: Lock) {}
        override fun lockDidSetBreakInAlarmFail(lock: Lock) {}
        override fun lockDidSetLockSound(lock: Lock) {}
        override fun lockDidSetLockSoundFail(lock: Lock) {}
        override fun lockDidUpdatePasscode(lock: Lock) {}
        override fun lockDidUpdatePasscodeFail(lock: Lock) {}
        override fun lockDidUpdateFingerprint(lock: Lock) {}
        override fun lockDidUpdateFingerprintFail(lock: Lock) {}
        override fun lockDidSyncAllPasscodes(lock: Lock) {}
        override fun lockDidRemovePasscode(lock: Lock) {}
        override fun lockDidRemovePasscodeFail(lock: Lock) {}
        override fun lockDidRemoveFingerprint(lock: Lock) {}
        override fun lockDidRemoveFingerprintFail(lock: Lock) {}
        override fun lockDidRegisterFingerprint(lock: Lock, id: Int) {}
        override fun lockDidCommandFail(lock: Lock) {}
        override fun lockDidSetAdminPasscode(lock: Lock) {}
        override fun lockDidSetAdminPasscodeFail(lock: Lock) {}
        override fun lockDidSetNormalLock(lock: Lock) {}
        override fun lockDidSetNormalLockFail(lock: Lock) {}
        override fun lockDidUnpair(lock: Lock) {}
        override fun lockDidUnpairFail(lock: Lock) {}
        override fun lockDidEnterDfu(lock: Lock) {}
        override fun lockDidPair(lock: Lock) {}
        override fun lockDidPairFail(lock: Lock, error: String?) {}
        override fun lockIsWaitingForReleaseFinger(lock: Lock) {}
        override fun lockIsWaitingForFingerprint(lock: Lock, attempt: Int) {}
        override fun lockDidRegisterFingerPrintFail(
            lock: Lock,
            errorCode: Int
        ) {}
        override fun lockDidCalibrateDoorUnlocked(lock: Lock) {}
        override fun lockDidCalibrateDoorLocked(lock: Lock) {}
        override fun lockDidCalibrateDoorSlightlyOpen(lock: Lock) {}
        override fun lockDidCalibrateDoorClosedAndLocked(lock: Lock) {}
        override fun lockDidCalibrateDoorClosedAndUnlocked(lock: Lock) {}
        override fun lockDidSetLockDirection(lock: Lock) {}
        override fun lockDidCalibrateDoorClosedAndLockedFail(lock: Lock) {}
        override fun lockDidCalibrateDoorClosedAndUnlockedFail(lock: Lock) {}
        override fun lockDidCalibrateDoorUnlockedFail(lock: Lock) {}
        override fun lockDidCalibrateDoorLockedFail(lock: Lock) {}
        override fun lockDidCalibrateDoorSlightlyOpenFail(lock: Lock) {}
        override fun lockDidSetLockDirectionFail(lock: Lock) {}
        override fun lockDidLock(lock: Lock) {}
        override fun lockDidLockFail(lock: Lock) {}
        override fun lockDidSetUnlatch(lock: Lock) {}
        override fun lockDidSetUnlatchFail(lock: Lock) {}
        override fun lockDidSetButtonEnabled(lock: Lock) {}
        override fun lockDidSetButtonEnabledFail(lock: Lock) {}
        override fun lockDidStartGetHistory(lock: Lock) {}
        override fun lockDidCalibrateDoorClosedAndUnlockedLossen(lock: Lock) {}
        override fun lockDidCalibrateDoorClosedAndUnlockedLossenFail(lock: Lock) {}
        override fun lockDidCalibrateDoorUnlockedLossen(lock: Lock) {}
        override fun lockDidCalibrateDoorUnlockedLossenFail(lock: Lock) {}
        override fun lockDidPairKeypad(lock: Lock) {}
        override fun lockDidPairKeypadFail(lock: Lock) {}
        override fun lockDidUnpairKeypad(lock: Lock) {}
        override fun lockDidUnpairKeypadFail(lock: Lock) {}
    }

    /**
     * The step to go on with after a permission request: PAIR_NEW_LOCK opens the pairing screen.
     */
    enum class RequestPermissionCallback {
        PAIR_NEW_LOCK
    }

    companion object {
        /**
         * Request codes that tell activity results apart in onActivityResult.
         */
        const val RC_SIGN_IN = 9002
        const val RC_CONFIRM_DEVICE_CREDENTIAL = 9004
        const val RC_VERIFY_PIN = 9005
        /**
         * Reference of rxBleClient singleton that is accessible anywhere.
         * ble object client
         * Only this class can assign the client.
         * Shared by every MainActivity instance and kept beyond any single activity. Reading it
         * before assignment throws UninitializedPropertyAccessException, and only code inside
         * MainActivity can assign it.
         */
        @get:JvmName("rxBleClientProperty")
        lateinit var rxBleClient: RxBleClient
            /**
             * Only code in this class can assign the client, and onCreate does so with a new
             * client each time.
             */
            private set
        /**
         * client setter and getter
         */
        private fun setRxBleClient(rxBleClient: RxBleClient) {
            Companion.rxBleClient = rxBleClient
        }
        /**
         * Java-style getter; the JvmName on the property getter keeps the generated getter from
         * clashing with this function.
         */
        fun getRxBleClient(): RxBleClient {
            return rxBleClient
        }
    }
}
