package com.rendatia.januslock

import android.app.AlertDialog
import android.app.NotificationManager
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.blemodule.Command
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.requests.UploadUnlockHistoryRequest
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.ui.main.ProfileViewModel
import com.rendatia.januslock.utilities.Utils
import com.rendatia.januslock.utilities.toHexString
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult
import com.zeugmasolutions.localehelper.LocaleHelperActivityDelegateImpl
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import java.util.Locale

class MainActivity : AppCompatActivity() {
    val localeDelegate = LocaleHelperActivityDelegateImpl()
    lateinit var currentLocale: Locale
    val TAG = "MainActivity"
    val commands = ArrayList<Command>()
    var cmdTimer: Handler? = null
    var mCharacteristic: BluetoothGattCharacteristic? = null
    var deviceAddress = ""
    var isDfuMode = false
    var fragmentListener: FragmentListener? = null
    val connectionDisposable: CompositeDisposable = CompositeDisposable()
    val disconnectTriggerSubject = PublishSubject.create<Unit>()
    var connectionObservable: Observable<RxBleConnection>? = null
    var lastArgs: Any? = null
    var isUnlocking = false
    lateinit var progressDialogMessage: TextView
    var progressDialog: AlertDialog? = null
    var callbackManager: CallbackManager? = null
    var mGoogleSignInClient: GoogleSignInClient? = null
    var lastUnlockSuccess = false
    lateinit var lock: Lock
    var isAppPinVerifying = false
    var isAppPinVerified = false
    var isCmdTimerActive = false
    lateinit var prefs: Prefs
    var passcodeTokenIdToSync: List<ProfileResponse.Token>? = null
    var isToSync = false

    var bleDevice: RxBleDevice? = null

    var viewModel: ProfileViewModel? = null
    lateinit var tempUnlockHistory: List<UploadUnlockHistoryRequest.UnlockHistory>

    // BEGIN BLE settings
    var isLockSoundRequest = false;
    var isLeftHandedLockRequest = false;
    var isBreakInAlarmRequest = false;
    var isNormalLockRequest = false;
    var isAutoLockRequest = false
    // END BLE settings

    val HEADER = hashMapOf<String, String>(
            Pair("heartbeat", "aa55"),
            Pair("handshake", "aabb"),
            Pair("handshakeH03", "aa03"),
            Pair("handshakeL100", "aa1a"),
            Pair("handshakeL200", "aa1b"),
            Pair("handshakeL300", "aa1c"),

            Pair("pair1", "0101"),
            Pair("pair2", "0102"),

            Pair("getTokenVersion", "0201"),

            Pair("unlock", "0401"),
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

            Pair("enterDfu", "f001"),
            Pair("sync", "ffff")
    )

    val mDfuProgressListener: DfuProgressListener = object : DfuProgressListenerAdapter() {
        override fun onDeviceConnecting(deviceAddress: String) {
            Log.d("DFU", "onDeviceConnecting")
            showDialog(getString(R.string.dfu_connecting))
        }

        override fun onDeviceDisconnected(address: String) {
            // The stored address is cleared before sync() runs after the DFU connection drops.
            setDeviceAddress("")
            sync()
        }

        override fun onDeviceDisconnecting(deviceAddress: String?) {
            showDialog(getString(R.string.dfu_disconnecting))
        }

        override fun onDfuAborted(deviceAddress: String) {
            // Notification 283 is cancelled 200 ms later rather than at once. The same
            // cancellation runs on abort, completion and error.
            Handler().postDelayed({
                val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(283)
            }, 200)

            hideDialog()
            Utils.showAlertDialog(
                    this@MainActivity,
                    getString(R.string.label_notice),
                    getString(R.string.dfu_firmware_update_aborted)
            )
        }

        override fun onDfuCompleted(deviceAddress: String) {
            Handler().postDelayed({
                val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(283)
            }, 200)

            hideDialog()
            Utils.showAlertDialog(
                    this@MainActivity,
                    getString(R.string.label_notice),
                    getString(R.string.dfu_firmware_update_completed)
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
                notificationManager.cancel(283)
            }, 200)

            hideDialog()
            Utils.showAlertDialog(
                    this@MainActivity,
                    getString(R.string.label_error),
                    message!!
            )
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            showDialog(getString(R.string.dfu_validating))
        }

        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            Log.d("DFU", "onProgressChanged: " + percent)
            // The %PROGRESS% token is replaced with the percent and a sign, e.g. 42 becomes "42%".
            showDialog(getString(R.string.dfu_update_in_progress).replace("%PROGRESS%", "$percent%"))
        }
    }

    private fun disposeScan() {
        scanDisposable = null
    }

    var scanDisposable: Disposable? = null;

    /**
     * @param serialToConnect connect to this specific serial if it is not null
     */
    private fun filterDevice(result: ScanResult, serialToConnect: String?) {
        serialToConnect?.let { Log.d(TAG, "filterDevice: serialToConnect=$it") }
        if(isDfuMode) {
            Log.d(TAG, "filterDevice: isDfuMode == true")
            // serialToConnect must have at least eight characters here, or substring throws.
            val dfuSerial = "JDFU-" + serialToConnect?.substring(0,8);
            // The advertised name must be contained in "JDFU-" plus the first eight serial
            // characters, so a shortened advertised name still matches.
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

                this.deviceAddress = deviceAddress
                Log.d(TAG, "DFU device matched, starting DFU now")
                startDfu(this.deviceAddress)
            }
            // In DFU mode, normal lock advertisements are never reported or connected to.
            return
        }

        // The advertised name only has to be a substring of one of these names, so a shortened
        // name passes. The model bytes below do the real filtering.
        if ("SmartLock".contains(result.scanRecord.deviceName.toString())
                || "Smart Lock".contains(result.scanRecord.deviceName.toString())
                || "Smart Handle".contains(result.scanRecord.deviceName.toString())
        ) {
            // Each manufacturer-data entry is read as bytes 0..3 serial, 4..5 model and 6 paired
            // flag, so entries shorter than 7 bytes are skipped.
            for (index in 0 until result.scanRecord.manufacturerSpecificData.size()) {
                val data = result.scanRecord.manufacturerSpecificData.valueAt(index)

                if (data.size >= 7) {
                    val serialNumber = data.sliceArray(0..3)
                    val model = data.sliceArray(4..5)
                    // Only the exact value 0x01 counts as paired; any other byte is treated as
                    // unpaired.
                    val isPaired = data[6] == 0x01.toByte()

                    // The four serial bytes give eight hex characters, e.g. 12 34 ab cd becomes
                    // "1234abcd".
                    val serial = serialNumber.toHexString()
                    val modelHex = model.toHexString()

                    // Only these model codes are reported to the fragment. Other devices whose
                    // names match are ignored.
                    if (
                            modelHex == "aabb" // h02
                            || modelHex == "aa33" // h03
                            || modelHex == "aa1a" // l100
                            || modelHex == "aa1b" // l200
                            || modelHex == "aa1c" // l300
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
                        device.paired = isPaired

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
                        }

                        fragmentListener?.onDeviceFound(device)
                        if (serialToConnect != null) {
                            // The requested serial may be longer than the eight advertised hex
                            // characters; a substring match is enough.
                            if(serialToConnect.contains(serial)) {
                                Log.d(TAG, "  - serialToConnect matched!")
                                this.deviceAddress = device.mDeviceAddress
                                stopScan()
                                stopCmdTimer()
                                // Scanning and the command timer stop before connecting. The
                                // return keeps later manufacturer entries in this result from
                                // being handled after the connection has started.
                                connectDevice()
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getHistory() {
        // If a last history id is known and differs from the start id, history is flushed up to
        // that id. Otherwise reading starts at getUnlockHistory1. Either way the queue is
        // processed at once.
        if(lock.lastUnlockHistoryId != null && lock.lastUnlockHistoryId != lock.unlockHistoryIdStart) {
            issue("flushUnlockHistoryUntil", lock.lastUnlockHistoryId)
            processCommandQueue()
        } else {
            issue("getUnlockHistory1", null)
            processCommandQueue()
        }
    }

    companion object {
        /**
         * Reference of rxBleClient singleton that is accessible anywhere.
         */
        lateinit var rxBleClient: RxBleClient
            /**
             * Can be read anywhere but assigned only inside MainActivity.
             */
            private set
    }
}
