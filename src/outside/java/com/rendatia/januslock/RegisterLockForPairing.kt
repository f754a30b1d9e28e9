package com.rendatia.januslock

import android.util.Log

import com.rendatia.januslock.service.NetworkInterceptor

// Registers the lock with the web service and continues pairing with the returned key
private suspend fun registerLockForPairing(activity:MainActivity,dialogActivity:MainActivity,data:ByteArray) {
    try {

        val response = Webservice.getInstance(null).service.registerLock(activity.lock.hardwareId).await()

        if (response.isSuccessful) {

            // A successful response with no body is thrown here and handled by the catch below.
            val item = response.body() ?: throw NullPointerException()


            // All three fields are set before pair2 is issued and the queue resumes.
            activity.lock.lockId = item.lockId
            activity.lock.aesKey = item.aesKey
            activity.lock.masterToken = item.masterToken

            // we need the aes key first before setup
            activity.issue("pair2", activity.lock.aesKey)
            activity.processCommandQueue()

        } else {
            // error
            val listener = activity.fragmentListener
            // If errorBody() is null, the !! throws inside the try and the catch reports it
            // instead.
            listener?.lockDidPairFail(
                activity.lock,
                response.errorBody()!!.string()
            )
        }
    } catch (e: Exception) {
        Log.i(activity.TAG, e.toString())

        // Any failure stops the command timer and hides the dialog before reporting.
        activity.stopCmdTimer()
        activity.hideDialog()

        if (e is NetworkInterceptor.NoNetworkException) {
            //send ui thread work to activity object
            activity.runOnUiThread(ProcessResponseNoInternetRunnable(activity,dialogActivity))

        } else {
            val listener = activity.fragmentListener
            listener?.lockDidPairFail(activity.lock, e.toString())
        }
    }
}
