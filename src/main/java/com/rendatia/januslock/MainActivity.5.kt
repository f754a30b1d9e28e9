package com.rendatia.januslock

import android.app.AlertDialog
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.rendatia.januslock.blemodule.DfuService
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.ui.main.ProfileViewModel
import com.rendatia.januslock.utilities.InjectorUtils
import com.rendatia.januslock.utilities.Utils
import com.rendatia.januslock.wxapi.WXEntryActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zeugmasolutions.localehelper.LocaleHelperActivityDelegateImpl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import no.nordicsemi.android.dfu.DfuServiceInitiator

class MainActivity : AppCompatActivity() {
    var fragmentListener: FragmentListener? = null

    private val TAG = "MainActivity"

    // LocaleHelperActivityDelegate
    private val localeDelegate = LocaleHelperActivityDelegateImpl()

    lateinit var currentLocale: Locale

    lateinit var prefs: Prefs

    lateinit var lock: Lock

    private lateinit var viewModel: ProfileViewModel

    // Google SSO:
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    // facebook SSO:
    private lateinit var callbackManager: CallbackManager

    private lateinit var progressDialog: AlertDialog
    lateinit var progressDialogMessage: TextView

    // BLE
    companion object {
        lateinit var rxBleClient: RxBleClient
    }
    var mCharacteristic: BluetoothGattCharacteristic? = null
    var deviceAddress: String = ""
    private lateinit var connectionObservable: Observable<RxBleConnection>
    private val connectionDisposable = CompositeDisposable()
    val HEADER = HashMap<String, String>()

    private lateinit var bleDevice: RxBleDevice

    private var isCmdTimerActive = false

    private var isToSync = false

    // Tokens still to be synced to the lock
    private lateinit var passcodeTokenIdToSync: MutableList<ProfileResponse.Token>

    private fun registerGoogleSSO() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com") // GOOGLE_OAUTH_WEB_CLIENT_ID.apps.googleusercontent.com
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun registerWechatSSO() {
        // initial wechatuApp in runtime
        WXEntryActivity.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        // register wechat
        WXEntryActivity.mWxApi.registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * Low-latency mode with all matches reports every advertisement, so the same device can appear
     * many times while the scan runs.
     */
    private fun scanBleDevices(): Observable<ScanResult> {
        val scanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build()

        // empty filter: every device found is reported
        val scanFilter = ScanFilter.Builder()
            .build()

        // rxBleClient lives in the companion object, so it is shared by every instance and has to
        // be assigned before any scan or connection.
        return rxBleClient.scanBleDevices(scanSettings, scanFilter)
    }

    private fun setWindowFlag(bits: Int, on: Boolean) {
        val win = window
        val winParams = win.attributes
        if (on) {
            // OR sets only the given bits, and AND with the inverse clears only them: flags 0b0110
            // with bits 0b0100 gives 0b0110 when on and 0b0010 when off.
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        // The changed params take effect only once they are assigned back to the window.
        win.attributes = winParams
    }

    private fun setupNotification( characteristicUuid: UUID) {
        // When the device is not connected nothing is subscribed and no notification or failure
        // callback runs.
        if (bleDevice.isConnected) {
            // The first flatMap emits one inner observable once notifications are enabled, so
            // doOnNext fires once, before any data; the second flatMap then emits each notified
            // ByteArray.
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
        showDialog(getString(R.string.dfu_preparing_firmware_update))
        val dfuInitiator = DfuServiceInitiator(address)
            .setDeviceName("Janus Lock") // appName
            .setKeepBond(false)
            .setForceDfu(false)

        // enable the buttonless secure DFU service
        dfuInitiator.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)

        val type = when {
            // Any model not listed here, including null, gets the h02 firmware.
            lock.hardwareModel == "H03" -> "lock_firmware_h03"
            lock.hardwareModel == "L100" -> "lock_firmware_l100"
            lock.hardwareModel == "L200" -> "lock_firmware_l200"
            lock.hardwareModel == "L300" -> "lock_firmware_l300"
            else -> "lock_firmware_h02"
        }
        dfuInitiator.setZip(Uri.parse("android.resource://" + packageName + "/raw/" + type), null)
        dfuInitiator.start(this, DfuService::class.java)
    }

    // Command Timer - guards scans and connection attempts
    internal lateinit var cmdTimer : Handler
    internal fun stopCmdTimer() {
        Log.d(TAG, "stopCmdTimer")
        // A null token removes every pending callback and message on this handler, not only the
        // scan or command timeout.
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
            // passcodeTokenIdToSync must be assigned before the first call. Tokens leave the list
            // front first, so the list order is the sync order.
            return false
        }
        // user may remove fingerprints, passcodes on remote
        // Take the next token to sync
        val token = passcodeTokenIdToSync.removeAt(0)
        // If the passcode has been flagged for removal send bluetooth command to send bluetooth Passcode DELETE
        if (token.passcodeToBeRemoved) {
            // Only a fingerprintId above zero counts as a fingerprint; null or zero is handled as
            // a passcode.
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
        return true
    }

    private fun verifyAppProtection() {
        val intent = Intent(this, ProtectionActivity::class.java)
        intent.putExtra("enabled", true)
        // The request code comes back with the result, which tells this verification apart from
        // 9004 in configureAppProtection.
        startActivityForResult(intent, 9005)
    }

    // for multi-language support, the base context is wrapped by the locale delegate
    override fun attachBaseContext(newBase: Context) {
        // Wrapping here makes the context resolve resources in the chosen locale before the
        // activity reads any of them.
        super.attachBaseContext(localeDelegate.attachBaseContext(newBase))
    }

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
        val intent = Intent(this, ProtectionActivity::class.java)
        intent.putExtra("enabled", enabled)
        startActivityForResult(intent, 9004)
    }

    /**
     * Scans for the lock when no device address is known, otherwise connects to it.
     * Returns false when the device is already connected.
     */
    fun connectDevice(): Boolean {
        Log.d(TAG, "connectDevice(): $deviceAddress")

        if (deviceAddress.isNullOrEmpty()) {
            // Start countdown scanning
            isCmdTimerActive = true
            // Scan timeout of 8000 ms; if it fires first, the scan stops and the listener is told
            // the command failed.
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
            // The timer is posted before the connected check, so it is also pending when this
            // returns false.
            cmdTimer.postDelayed({
                isCmdTimerActive = false
                Log.d(TAG, "command timeout!")
                stopScan()
                fragmentListener?.lockDidCommandFail(lock)
            }, 8000)

            // From here bleDevice, and so isConnected in setupNotification, refer to this address.
            bleDevice = rxBleClient.getBleDevice(deviceAddress)

            // check already connected
            if (bleDevice.isConnected) {
                Log.d(TAG, "BLE already connected. No New connection needed")
                return false
            }

            // start new ble connection
            connectionObservable = prepareConnectionObservable()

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
                        // A failure anywhere in connect, discovery or characteristic lookup ends
                        // up here.
                        onConnectionFailure(it)
                    },
                    Action { }
                )
            )
            return true
        }
    }

    fun doBackgroundTasks(toSync: Boolean) {
        this.isToSync = toSync
        // viewModel is lateinit and is only assigned in fetchProfile, which must run first.
        viewModel.fetchProfile()
    }

    fun enterDfu() {
        issue("enterDfu", null)
        processCommandQueue()
    }

    fun facebookLogin() {
        // Each call makes a new CallbackManager, so only the latest one receives this login's
        // callback.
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

    fun fetchProfile() {
        val prefs = Prefs.getInstance(null)
        val email = prefs.get("currentUser", "")
        // ViewModelProviders returns the model already held for this activity, so the factory and
        // its email take effect only on the first call.
        viewModel = ViewModelProviders.of(
            this,
            InjectorUtils.provideProfileViewModelFactory(this, email)
        ).get(ProfileViewModel::class.java)
        viewModel.fetchProfile()
    }


    fun googleLogin() {
        val signInIntent = mGoogleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, 9002)
    }

    fun handleWechatSignInResult(code: String) {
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
        // progressDialog is lateinit and has to be built before this is called.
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
}
