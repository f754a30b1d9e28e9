/*
 * Registers the current lock's hardware ID with the web service and stores the returned lock ID,
 * AES key and master token on lock. It then issues pair2 with that key and processes the command
 * queue. A thrown error stops the command timer, hides the dialog, and then shows a no-internet
 * alert or reports the error. An unsuccessful response only reports its error body to the fragment
 * listener.
 */
package com.rendatia.januslock

import android.util.Log
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.utilities.Utils

fun showNoInternetDialog(activity: MainActivity, context: MainActivity) {
    Utils.showAlertDialog(activity, context.getString(R.string.label_error), context.getString(R.string.error_no_internet))
}

internal suspend fun MainActivity.registerLockRequest(activity: MainActivity) {
    try {
        val response = Webservice.getInstance(null).service.registerLock(lock.hardwareId).await()
        if (response.isSuccessful) {
            val result = response.body()!!
            lock.lockId = result.lockId
            lock.aesKey = result.aesKey
            lock.masterToken = result.masterToken

            // Send pair2 with the aes key to the lock
            issue("pair2", lock.aesKey)
            processCommandQueue()
        } else
            fragmentListener?.lockDidPairFail(lock, response.errorBody()!!.string())
    } catch (e: Exception) {
        Log.i(TAG, e.toString())
        stopCmdTimer()
        hideDialog()

        if (e is NetworkInterceptor.NoNetworkException)
            // The alert is posted to the UI thread, because this coroutine may be running
            // elsewhere.
            runOnUiThread { showNoInternetDialog(activity, this@registerLockRequest) }
        else
            fragmentListener?.lockDidPairFail(lock, e.toString())
    }
}
