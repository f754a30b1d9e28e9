package com.rendatia.januslock

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.Auth
import com.rendatia.januslock.service.LoginResponse
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.utilities.Locales
import com.rendatia.januslock.utilities.isLocationPermissionGranted
import com.rendatia.januslock.utilities.isReadPhoneStatePermissionGranted
import com.rendatia.januslock.utilities.Utils
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.polidea.rxandroidble2.RxBleClient
import com.zeugmasolutions.localehelper.LocaleHelperActivityDelegateImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Collections
import java.util.Locale
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class MainActivity : AppCompatActivity() {

    private val localeDelegate = LocaleHelperActivityDelegateImpl()

    private val TAG = MainActivity::class.java.simpleName

    lateinit var prefs: Prefs

    var fragmentListener: FragmentListener? = null

    private lateinit var lock: Lock
    private lateinit var cmdTimer: Handler
    lateinit var deviceAddress: String
    private var scanDisposable: Disposable? = null

    var isAutoLockRequest: Boolean = false
    var isBreakInAlarmRequest: Boolean = false
    var isLeftHandedLockRequest: Boolean = false
    var isLockSoundRequest: Boolean = false
    var isNormalLockRequest: Boolean = false

    var isAppPinVerifying = false
    var isAppPinVerified = false

    private var progressDialog: AlertDialog? = null
    lateinit var progressDialogMessage: TextView

    lateinit var currentLocale: Locale

    var callbackManager: CallbackManager? = null

    private val mDfuProgressListener = object : DfuProgressListenerAdapter() {}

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
        // Popping up to and including the graph root clears the whole back stack, so Back cannot
        // return to the login screens.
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
        // Clearing "protection" removes the app PIN, so the next session starts without PIN
        // protection.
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
        // This is a nullable cast, so logout skips navigation when the host fragment is absent,
        // whereas loginSuccess would throw.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        navHostFragment?.navController?.navigate(R.id.landingFragment, null, navOptions)
    }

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
            // The flag is cleared whatever the result, so a later verification can start. Any
            // result other than RESULT_OK closes the activity, so the app stays unusable without
            // the PIN.
            synchronized(this) { isAppPinVerifying = false }
            if (resultCode == RESULT_OK) {
                isAppPinVerified = true
            } else {
                finish()
            }
        }

        // The Facebook callback manager receives every result, including the request codes handled
        // above.
        if (callbackManager != null) callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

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
        // This is stored in the companion object, so it is shared across instances. Reading it
        // before any onCreate throws UninitializedPropertyAccessException.
        rxBleClient = RxBleClient.create(this)

        registerWechatSSO()
        registerGoogleSSO()

        prefs = Prefs.getInstance(this)

        setContentView(R.layout.main_activity)

        // When the host fragment is absent, all setup below is skipped. progressDialog then stays
        // null, and progressDialogMessage and currentLocale stay uninitialized, so reading them
        // throws.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        if (navHostFragment != null) {
            val navController = navHostFragment.navController

            supportActionBar?.hide()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
                window.statusBarColor = Color.TRANSPARENT
                // ORing keeps the layout flags set above. The light-status-bar flag draws dark
                // icons on the transparent bar and needs API 23.
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }

            var view = View.inflate(this, R.layout.progressbar, null)
            progressDialogMessage = view.findViewById(R.id.tvTitle)
            progressDialog = AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog_Alert)
                .setTitle("")
                .setView(view)
                .setCancelable(false)
                .create()

            watchProfile()

            currentLocale = Locales.getLocale(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a notification channel must exist before the DFU service can post
                // its notification.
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
        // Without location permission the pending command is abandoned: the dialog is hidden, the
        // timer stopped and the user warned. The queue resumes only when read-phone-state
        // permission is granted.
        if (!isLocationPermissionGranted(requestCode, grantResults)) {
            hideDialog()
            stopCmdTimer()
            Utils.showAlertDialog(this, getString(R.string.label_notice), getString(R.string.dialog_please_turn_on_bluetooth))
        } else if (isReadPhoneStatePermissionGranted(requestCode, grantResults)) {
            processCommandQueue()
        }
    }

    override fun onResume() {
        super.onResume()
        // This is registered in onResume and unregistered in onPause, so each registration is
        // balanced while the activity is visible.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener)
    }

    override fun onStart() {
        super.onStart()
        val sharedPref = getSharedPreferences("protection", Context.MODE_PRIVATE)
        // A missing "code" entry yields the empty default, which means protection is off and no
        // prompt appears.
        val pin = sharedPref.getString("code", "") ?: throw NullPointerException()
        if (pin.isEmpty()) return // if user not enabled pin, return

        // User has not authenticated, present authentication screen
        if (!isAppPinVerified) {
            verifyAppProtection()
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground drops the verified state, so onStart asks for the PIN again when
        // the app returns.
        isAppPinVerified = false
    }

    fun pairDevice(address: String) {
        // A fresh Lock keeps state from a previously selected lock out of the new pairing.
        lock = Lock()
        deviceAddress = address
        issue("pair1", null)
        processCommandQueue()
    }

    fun registerFingerprint() {
        issue("addFingerprint", null)
        processCommandQueue()
    }

    fun removeFingerprint(profileToken: ProfileResponse.Token) {
        // The map is immutable and holds a single entry with the token id.
        issue("removeFingerprint", Collections.singletonMap("tokenId", profileToken.tokenId))
        processCommandQueue()
    }

    fun removePasscode(profileToken: ProfileResponse.Token) {
        issue("removePasscode", Collections.singletonMap("tokenId", profileToken.tokenId))
        processCommandQueue()
    }

    fun scanDevice(b: String?) {
        Log.d(TAG, "scanDevice: $b")
        // doFinally runs on completion, error or disposal, so the scan is always released.
        scanDisposable = scanBleDevices().observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                disposeScan()
            }
            .subscribe(
                { scanResult ->
                    filterDevice(scanResult, b)
                }
            ) { throwable -> onScanFailure(throwable) }
    }

    fun setAutoLock(isAutoLock: Boolean) {
        // The requested value travels in this field rather than in the command's arguments, which
        // are null. It must be set before issue() queues the command.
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
        lock = Lock()
        lock.lockId = lockX._id
        lock.name = lockX.info.name
        lock.alias = lockX.info.alias
        lock.image = lockX.info.image
        lock.lastUnlockHistoryId = lockX.info.lastUnlockHistoryId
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
        // This copies the container, so the lock and the profile response don't share it. The
        // tokens inside are still the same objects.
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

    companion object {
        const val RC_SIGN_IN = 9002
        const val RC_CONFIRM_DEVICE_CREDENTIAL = 9004
        const val RC_VERIFY_PIN = 9005
        lateinit var rxBleClient: RxBleClient
    }
}
