/*
 * Pushes the current lock's state to the web service. The lock's id, uuid, name, alias and image
 * come from the activity, while the hardware, battery, setting flags and unlock history id range
 * come from the caller.
 */
package com.rendatia.januslock

import android.util.Log

/**
 * Sends the lock's current fields and the given settings to the web service.
 */
suspend fun MainActivity.updateLockInfo(hardwareModel: String, firmwareVersion: String, batteryLevel: Int, isNormalLock: Boolean, isLockSoundOn: Boolean, isAutoLock: Boolean, isBreakInAlarmOn: Boolean, isUnlatchOn: Boolean, isButtonEnabled: Boolean, isCalibrated: Boolean, unlockHistoryIdStart: Int, unlockHistoryIdEnd: Int) {
    try {
        // The lockId!! assertion throws if the lock has no id; that exception is caught below like
        // any network failure.
        val response = Webservice.getInstance(null)
            .service.updateLockInfo(
                this.lock.lockId!!,
                this.lock.uuid,
                this.lock.name,
                this.lock.alias,
                hardwareModel,
                firmwareVersion,
                batteryLevel,
                this.lock.image,
                isNormalLock,
                isLockSoundOn,
                isAutoLock,
                isBreakInAlarmOn,
                isUnlatchOn,
                isButtonEnabled,
                isCalibrated,
                unlockHistoryIdStart,
                unlockHistoryIdEnd
            ).await()

        if (response.isSuccessful) {
            val responseBody =
                response.body()!!
        }

    } catch (ex: Exception) {
        // Failures are only logged under TAG, so callers get no signal that the update did not
        // reach the server.
        Log.e(TAG, ex.toString())
    }
}
