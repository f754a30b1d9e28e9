package com.rendatia.januslock

import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.rendatia.januslock.blemodule.Command
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.Auth
import com.rendatia.januslock.service.LoginResponse
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.utilities.Utils
import com.rendatia.januslock.utilities.getErrorMessage
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.jakewharton.rx.ReplayingShare
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.exceptions.BleScanException
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private val TAG = "MainActivity"

    private lateinit var lock: Lock
    private var isDfuMode: Boolean = false

    private val commands = arrayListOf<Command>()
    private lateinit var passcodeTokenIdToSync: MutableList<ProfileResponse.Token>
    private var isCmdTimerActive = false
    private lateinit var cmdTimer: Handler

    fun issue(command: String, args: Any?) {
        // A null argument keeps the previous lastArgs instead of clearing it.
        if (args != null)
            lastArgs = args

        // Report a failure if the command gets no answer within 10 seconds
        isCmdTimerActive = true
        // Every call posts its own timeout, so issuing several commands arms several callbacks.
        cmdTimer.postDelayed({
            isCmdTimerActive = false
            Log.d(TAG, "command timeout!")
            stopScan()
            fragmentListener?.lockDidCommandFail(lock)
        }, 10_000)

        commands.add(Command(command, args))
    }


    var lastArgs: Any? = null


    private fun getPasscodeTokenIdToSync() {
        if (lock.tokens == null)
            return

        // The list is rebuilt on each call; when tokens is null the early return leaves the
        // previous list as it was.
        passcodeTokenIdToSync = mutableListOf()

        lock.tokens!!.forEach {
            // This collects tokens whose passcode removal is still unsynced. A token can match
            // only one of the two checks, because they need opposite passcode nullness, and an
            // empty unsynced passcode matches neither.
            if (it.passcode == null && it.passcodeToBeRemoved && !it.passcodeSynced) {
                passcodeTokenIdToSync.add(it)
            }

            if (it.passcode != null && it.passcode!!.isNotEmpty() && !it.passcodeSynced) {
                passcodeTokenIdToSync.add(it)
            }
        }
    }

    private fun isAdmin(): Boolean {
        if (lock.tokens != null) {
            lock.tokens!!.forEach {
                // The first token with tokenId 1 also sets lock.masterToken as a side effect.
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
        // A scan counts as running for as long as scanDisposable is non-null.
        return scanDisposable != null
    }


    /**
     * scanning callbacks
     */
    lateinit var bleDevice: RxBleDevice

    private val disconnectTriggerSubject = PublishSubject.create<Unit>()

    /**
     * Connects directly rather than with auto-connect. Emitting on disconnectTriggerSubject ends
     * the connection, and ReplayingShare lets every subscriber share one connection, with late
     * subscribers getting the last one.
     */
    private fun prepareConnectionObservable(): Observable<RxBleConnection> =
            bleDevice
                    .establishConnection(false)
                    .takeUntil(disconnectTriggerSubject)
                    .compose(ReplayingShare.instance())

    private fun notificationHasBeenSetUp() {
        Log.d(TAG, "Notifications has been set up")

        // Add device handshake in queue
        commands.add(0, Command("handshake", null))
        // The handshake was put at index 0 so it runs before any commands queued while connecting.
        processCommandQueue()
    }

    private fun onNotificationReceived(bytes: ByteArray) {
        processResponse(bytes)
    }

    private fun onNotificationSetupFailure(throwable: Throwable) {
        Log.d(TAG, "Notifications error: $throwable")
        Log.e(TAG, "isCmdTimerActive: $isCmdTimerActive")

        // Failure is reported only while the timer is armed. The timeout callback clears the flag
        // after reporting, so a later error does not report the same command twice.
        if (isCmdTimerActive) {
            fragmentListener?.lockDidCommandFail(lock)
        }

        stopCmdTimer()

        // Pending commands are dropped, so nothing runs on the failed connection.
        commands.clear()
    }

    private fun onScanFailure(throwable: Throwable) {
        Log.e(TAG, "onScanFailure error: $throwable")

        // A scan exception is reported as Bluetooth being unavailable, and the early return skips
        // lockDidCommandFail.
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

    companion object {
        /**
         * ble object client
         */
        private lateinit var rxBleClient: RxBleClient
        /**
         * client setter and getter
         */
        private fun setRxBleClient(rxBleClient: RxBleClient) {
            // This is held in the companion object, so every instance shares one client.
            Companion.rxBleClient = rxBleClient
        }
        fun getRxBleClient(): RxBleClient {
            return rxBleClient
        }
    }

    /**
     * google signIn
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            // A null account or idToken throws here, outside the ApiException catch.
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

    private fun loginSSO(token: String, loginSource: String) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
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
                // The dialog is hidden after success, an error response or an exception.
                hideDialog()
            }
        }
    }

    private fun onConnectionFailure(throwable: Throwable) {
        Log.e(TAG, "onConnectionFailure error: $throwable")
        Log.e(TAG, "isCmdTimerActive: $isCmdTimerActive")

        // In DFU mode a lost connection starts a new scan for the same hardwareId instead of
        // failing, and the queue and timer are kept.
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
    var scanDisposable: Disposable? = null
    var fragmentListener: FragmentListener? = null
}
