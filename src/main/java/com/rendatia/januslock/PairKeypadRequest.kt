/*
 * Sends a keypad pairing request for the current lock and tells the fragment listener whether the
 * response succeeded; thrown exceptions are only logged.
 */
package com.rendatia.januslock

import android.util.Log

internal suspend fun MainActivity.pairKeypadRequest(pairCode: String, pairToken: String) {
    try {
        val response = Webservice.getInstance(null).service.pairKeypad(lock.lockId!!, pairCode, pairToken).await()
        if (response.isSuccessful) {
            fragmentListener?.lockDidPairKeypad(lock)
        } else {
            fragmentListener?.lockDidPairKeypadFail(lock)
        }
    } catch (e: Exception) {
        Log.e(TAG, e.toString())
    }
}
