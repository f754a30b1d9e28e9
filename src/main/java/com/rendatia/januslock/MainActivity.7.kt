package com.rendatia.januslock

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.responses.ErrorResponse
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.ui.main.ProfileViewModel
import com.rendatia.januslock.utilities.InjectorUtils
import com.rendatia.januslock.utilities.Utils
import com.rendatia.januslock.wxapi.WXEntryActivity
import com.google.gson.GsonBuilder
import com.polidea.rxandroidble2.RxBleClient
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zeugmasolutions.localehelper.LocaleHelperActivityDelegateImpl
import io.reactivex.disposables.Disposable
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    private lateinit var lock: Lock

    lateinit var viewModel: ProfileViewModel
    private val localeDelegate = LocaleHelperActivityDelegateImpl()
    lateinit var progressDialogMessage: TextView
    lateinit var progressDialog: AlertDialog
    /// the disposable is used when initiating a scan
    private var scanDisposable: Disposable? = null
    var fragmentListener: FragmentListener? = null
    var isUnlocking = false
    var isToSync = false

    val TAG: String = MainActivity::class.java.simpleName

    companion object {
        lateinit var rxBleClient: RxBleClient
            private set
    }


    fun showNetworkError(errorString: String) {
        val gson = GsonBuilder().setPrettyPrinting().create()
        val errorResponse = gson.fromJson(errorString, ErrorResponse::class.java)
        // Parsing happens on the calling thread; only the dialog is shown on the UI thread.
        runOnUiThread {
            // Prefers errorDescription and falls back to description when the former is absent.
            val message = translate(errorResponse?.errorDescription) ?: translate(errorResponse?.description)
            Utils.showAlertDialog(this, getString(R.string.label_error), message!!)
        }
    }

    fun stopScan() {
        scanDisposable?.dispose()
    }

    /**
     * Each command method queues one named command and then processes the queue.
     */
    fun sync() {
        issue("sync", null)
        processCommandQueue()
    }

    fun translate(message: String?): String? {
        if (message == null) return null
        // Both credential messages map to one localized string; any other message is returned
        // unchanged.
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
        GlobalScope.launch(Dispatchers.Main) {
            // Runs on the main thread so the listener callbacks below can touch views; a thrown
            // exception is reported as the same unpair failure as an unsuccessful response.
            try {
                val response = Webservice.getInstance(null)
                        .service
                        .removeLock(lock.lockId!!)
                        .await()
                if (response.isSuccessful) {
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
        // Set before the command is queued, so it is already true while the queue is processed.
        isUnlocking = true
        // Admins unlock with the lock's master token; other users use their first token.
        if (isAdmin()) issue("unlock", lock.masterToken)
        else issue("unlock", lock.tokens!![0].tokenRaw)
        processCommandQueue()
    }

    fun unregisterFragmentListener(fragmentListener: FragmentListener?) {
        // Clears only when the caller is the current listener, so an older fragment unregistering
        // late cannot drop a newer one.
        if (this.fragmentListener == fragmentListener) this.fragmentListener = null
    }

    fun updateAdminPasscode(passcode: String) {
        issue("updateAdminPasscode", passcode)
        processCommandQueue()
    }

    fun updateFingerprint(token: ProfileResponse.Token) {
        issue("updateFingerprint1", mapOf("tokenId" to token.tokenId, "tokenRaw" to token.tokenRaw, "fingerprintId" to token.fingerprintId))
        processCommandQueue()
    }

    open fun updateLocale(locale: Locale) {
        localeDelegate.setLocale(this, locale)
    }

    fun updatePasscode(token: ProfileResponse.Token) {
        issue("updatePasscode1", mapOf("tokenId" to token.tokenId, "tokenRaw" to token.tokenRaw, "passcode" to token.passcode))
        processCommandQueue()
    }

    fun watchProfile() {
        val prefs = Prefs.getInstance(null)
        viewModel = ViewModelProviders.of(this, InjectorUtils.provideProfileViewModelFactory(this, prefs["currentUser", ""]))
                .get(ProfileViewModel::class.java)
        viewModel.profile.observe(this, Observer<Profile> {
            Log.d("janusLog", "MainActivity: " + it?.data)
            val gson = GsonBuilder().setPrettyPrinting().create()
            val profileResponse = gson.fromJson(it?.data, ProfileResponse::class.java)
            Log.d("janusLog", "MainActivity: $profileResponse")

            profileResponse?.locks?.let {
                // Stops at the first profile lock whose _id matches the current lockId; the
                // current lock stays as is when none matches.
                for (lock in it) if (lock._id == this.lock.lockId) {
                    setLock(lock)
                    break
                }
            }

            // Reset before running the tasks so a later profile emission does not start them
            // again.
            if (isToSync) {
                isToSync = false
                doBackgroundTasks()
            }
        })
    }

    fun wechatLogin() {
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
        // A null message shows the default please-wait text.
        progressDialogMessage.text = message ?: getString(R.string.dialog_please_wait)
        progressDialog.show()
    }

    fun doBackgroundTasks() {
        Log.d(TAG, "doBackgroundTasks")
        getPasscodeTokenIdToSync()
        // History is fetched only when syncPasscodeToken() returns false.
        if (!syncPasscodeToken())
            getHistory()
    }

}
