package com.rendatia.januslock

import android.util.Log
import kotlin.jvm.internal.Ref

/**
 * Sends the lock's current fields and the given settings to the web service. tempUrl is read
 * through its ObjectRef, so the element it holds at call time is sent.
 */
suspend fun MainActivity.updateLockInfo(tempUrl: Ref.ObjectRef<String>, macNumber: String, useStrictAlphaSet: Int, showKeypad: Boolean, showMedicalAlert: Boolean, showAlarmSetting: Boolean, showChangeUser: Boolean, showKeyBeep: Boolean, showUserManagement: Boolean, showOtherSettings: Boolean, showFrontLight: Int, showSideLight: Int) {
    try {
        val loginResponse = Webservice.getInstance(null)
            .service.updateLockInfo(
                this.lock.lockId!!,
                this.lock.uuid,
                this.lock.name,
                this.lock.alias,
                tempUrl.element,
                macNumber,
                useStrictAlphaSet,
                this.lock.image,
                showKeypad,
                showMedicalAlert,
                showAlarmSetting,
                showChangeUser,
                showKeyBeep,
                showUserManagement,
                showOtherSettings,
                showFrontLight,
                showSideLight
            ).await()

        if (loginResponse.isSuccessful) {
            val errorResponse =
                loginResponse.body()!!
        }

    } catch (ex: Exception) {
        // Every failure is only logged. Nothing is shown to the user or rethrown.
        Log.e(TAG, ex.toString())
    }
}
