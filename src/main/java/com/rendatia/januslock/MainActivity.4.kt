package com.rendatia.januslock

import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.rendatia.januslock.blemodule.Command
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.service.requests.UploadUnlockHistoryRequest
import com.rendatia.januslock.service.requests.UploadUnlockHistoryRequest.UnlockHistory
import com.rendatia.januslock.utilities.Utils
import com.rendatia.januslock.utilities.toHexString
import com.polidea.rxandroidble2.RxBleClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    /**
     * properties
     */
    val TAG: String = MainActivity::class.java.simpleName
    /**
     * Maps command names to the two-byte response prefix in hex. It must be filled before any
     * response arrives; a missing key gives null, which never matches a branch.
     */
    val HEADER = hashMapOf<String, String>()
    /**
     * Pending commands; add(0, …) puts an entry at the head.
     */
    val commands = ArrayList<Command>()
    /**
     * Set while an unlock is in progress. The history branches clear it when they report the
     * unlock result.
     */
    var isUnlocking = false
    lateinit var cmdTimer: Handler
    /**
     * True while a timeout is posted on cmdTimer.
     */
    var isCmdTimerActive = false
    var fragmentListener: FragmentListener? = null
    lateinit var lock: Lock
    lateinit var lastArgs: Any
    lateinit var tempUnlockHistory: MutableList<UnlockHistory>
    var isToSync = false
    var lastUnlockSuccess = false
    /**
     * Parses one BLE notification from the lock, updates lock and the listener, may issue
     * follow-up commands, then lets the command queue continue.
     */
    private fun processResponse(response: ByteArray) {
        Log.d(TAG, "processResponse")
        Log.d(TAG, response.toHexString())

        // Responses are told apart by their first two bytes, compared as hex against the HEADER
        // values. A prefix matching no entry does nothing and falls through to
        // processCommandQueue. If two entries share a value, the first branch listed wins.
        when (response.slice(0..1).toByteArray().toHexString()) {
            HEADER["handshake"], HEADER["handshakeH03"], HEADER["handshakeL100"], HEADER["handshakeL200"] ,HEADER["handshakeL300"]-> {
                // The plain handshake header means H02. The other handshake headers override it
                // below.
                var hardwareModel = "H02"
                when (response.slice(0..1).toByteArray().toHexString()) {
                    HEADER["handshakeH03"] -> {
                        hardwareModel = "H03"
                    }
                    HEADER["handshakeL100"] -> {
                        hardwareModel = "L100"
                    }
                    HEADER["handshakeL200"] -> {
                        hardwareModel = "L200"
                    }
                    HEADER["handshakeL300"] -> {
                        hardwareModel = "L300"
                    }
                }

                lock.hardwareModel = hardwareModel

                val firmwareVersion =
                    String.format("%d.%d", response[10].toUByte().toInt(), response[11].toUByte().toInt())
                // The slice runs from byte 13 down to byte 12, so the field is little-endian.
                // Bytes 12..13 = 34 12 read as 0x1234 = 4660.
                val batteryRaw = response.slice(13 downTo 12).toByteArray().toHexString().toInt(16)
                val batteryLevel = Utils.getBatteryLevel(batteryRaw, hardwareModel)
                // Only a value of exactly 1 counts as valid. Any other value makes an admin queue
                // updateClock.
                val isTimerValid = (response[14] == 1.toByte())

                // Byte 15 is a bit set: bit 0 normal lock, bit 1 sound, bit 2 auto lock, bit 3
                // break-in alarm, bit 7 calibrated. Bits 4 to 6 are ignored. Sign extension from
                // toInt leaves bit 7 testable with 128.
                val isNormalLock = (response[15].toInt() and 1) != 0
                val isLockSoundOn = (response[15].toInt() and 2) != 0
                val isAutoLock = (response[15].toInt() and 4) != 0
                val isBreakInAlarmOn = (response[15].toInt() and 8) != 0
                val isCalibrated = (response[15].toInt() and 128) != 0
                val unlockHistoryIdStart = response.slice(17 downTo 16).toByteArray().toHexString().toInt(16)
                val unlockHistoryIdEnd = response.slice(19 downTo 18).toByteArray().toHexString().toInt(16)

                Log.d(TAG, " - hardwareModel: v" + hardwareModel)
                Log.d(TAG, " - firmwareVerison: v" + firmwareVersion)
                Log.d(TAG, " - batteryRaw: " + batteryRaw)
                Log.d(TAG, " - batteryLevel: " + batteryLevel)
                Log.d(TAG, " - isTimerValid: " + isTimerValid)
                Log.d(TAG, " - isNormalLock: " + isNormalLock)
                Log.d(TAG, " - isLockSoundOn: " + isLockSoundOn)
                Log.d(TAG, " - isAutoLock: " + isAutoLock)
                Log.d(TAG, " - isBreakInAlarmOn: " + isBreakInAlarmOn)
                Log.d(TAG, " - isCalibrated: " + isCalibrated)
                Log.d(TAG, " - unlockHistoryIdStart: " + unlockHistoryIdStart)
                Log.d(TAG, " - unlockHistoryIdEnd: " + unlockHistoryIdEnd)

                // This comparison runs before the fields are overwritten further down, so the
                // server is told only when a reported value differs from the cached one.
                if (lock.hardwareModel != hardwareModel ||
                    lock.firmwareVersion != firmwareVersion ||
                    lock.batteryLevel != batteryLevel ||
                    lock.isNormalLock != isNormalLock ||
                    lock.isLockSoundOn != isLockSoundOn ||
                    lock.isAutoLock != isAutoLock ||
                    lock.isBreakInAlarmOn != isBreakInAlarmOn ||
                    lock.isCalibrated != isCalibrated ||
                    lock.unlockHistoryIdStart != unlockHistoryIdStart ||
                    lock.unlockHistoryIdEnd != unlockHistoryIdEnd) {

                    // Only a lock that has a lockId and a non-empty name is pushed to the server.
                    if (lock.lockId != null && lock.name != "") {
                        GlobalScope.launch(Dispatchers.Main) {
                            try {
                                // This response shadows the BLE byte array for the rest of the
                                // coroutine.
                                val response = Webservice.getInstance(null).service.updateLockInfo(
                                    lock.lockId!!, lock.uuid, lock.name, lock.alias, hardwareModel, firmwareVersion,
                                    batteryLevel, lock.image, isNormalLock, isLockSoundOn, isAutoLock, isBreakInAlarmOn, isCalibrated,
                                    unlockHistoryIdStart, unlockHistoryIdEnd
                                ).await()

                                if (response.isSuccessful) {
                                    val errorResponse = response.body()!!
                                }

                            } catch (e: Exception) {
                                Log.e(TAG, e.toString())
                            }
                        }
                    }
                }


                // The eight id bytes 2..9 are kept in wire order and are not reversed like the
                // numeric fields.
                lock.hardwareId = response.slice(2..9).toByteArray().toHexString()
                lock.firmwareVersion = firmwareVersion
                lock.batteryLevel = batteryLevel
                lock.isNormalLock = isNormalLock
                lock.isLockSoundOn = isLockSoundOn
                lock.isAutoLock = isAutoLock
                lock.isBreakInAlarmOn = isBreakInAlarmOn
                lock.isCalibrated = isCalibrated
                lock.unlockHistoryIdStart = unlockHistoryIdStart
                lock.unlockHistoryIdEnd = unlockHistoryIdEnd

                if (isAdmin() && !isTimerValid) {
                    // Inserting at index 0 puts the clock update ahead of anything already queued.
                    // processCommandQueue at the end of this method picks the queue up.
                    commands.add(0, Command("updateClock", null))
                }

                fragmentListener?.lockDidHandshaked(lock)

            }

            HEADER["updateClock"] -> {
                stopCmdTimer()
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updateClock failed")
                }
            }

            // Byte 2 is the status: 0 success, 1 already paired, anything else a failure. On
            // success the pair1 response bytes are passed on to pair2.
            HEADER["pair1"] -> {
                if (response[2] != 0.toByte()) {
                    if (response[2] == 1.toByte()) {
                        Log.d(TAG, "lock is already paired")
                    } else {
                        Log.d(TAG, "pair fail")
                    }
                    stopCmdTimer()
                    fragmentListener?.lockDidPairFail(lock, null)
                } else {
                    Log.d(TAG, "pair1 done")
                    stopCmdTimer()
                    run {
                        // issue runs later on the main thread, not inside this call.
                        GlobalScope.launch(Dispatchers.Main) {
                            issue("pair2", response)
                        }
                    }
                }
            }

            HEADER["pair2"] -> {
                if (response[2] != 0.toByte()) {
                    stopCmdTimer()
                    fragmentListener?.lockDidPairFail(lock, null)
                } else {
                    Log.d(TAG, "pair2 done!")
                    stopCmdTimer()

                    // After pairing, each model gets its own default: H02 and H03 clear
                    // isNormalLock, and the L models turn lock sound on. Other model strings are
                    // left unchanged.
                    when (lock.hardwareModel) {
                        "H02" -> {
                            lock.isNormalLock = false
                        }
                        "H03" -> {
                            lock.isNormalLock = false
                        }
                        "L100" -> {
                            lock.isLockSoundOn = true
                        }
                        "L200" -> {
                            lock.isLockSoundOn = true
                        }
                        "L300" -> {
                            lock.isLockSoundOn = true
                        }
                    }

                    fragmentListener?.lockDidPair(lock)
                }
            }

            // The unlock outcome is not reported here. It is kept in lastUnlockSuccess and
            // delivered as lockDidUnlock or lockDidUnlockFail by the history branches while
            // isUnlocking is set. On success the command timer is left running.
            HEADER["unlock"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "unlock failed")
                    stopCmdTimer()
                    lastUnlockSuccess = false

                    doBackgroundTasks()
                } else {
                    Log.d(TAG, "unlock done!")

                    lastUnlockSuccess = true

                    doBackgroundTasks()


                }
            }

            HEADER["getUnlockHistory1"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "getUnlockHistory1 failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCommandFail(lock)
                } else {
                    // Each download starts from an empty list. tempUnlockHistory is lateinit, so a
                    // getUnlockHistory2 or getUnlockHistory3 response arriving before any
                    // getUnlockHistory1 success would throw here.
                    tempUnlockHistory = mutableListOf()
                    val count = response.slice(4 downTo 3).toByteArray().toHexString().toInt(16)
                    Log.d(TAG, "unlock history count: " + count)
                    stopCmdTimer()
                    if (count > 0) {
                        issue("getUnlockHistory2", null)
                    } else {
                        Log.d(TAG, "no history to download :)")
                        fragmentListener?.lockDidGetHistory(lock)
                        // This is the same closing step as in getUnlockHistory3. With nothing to
                        // download, the pending unlock result is reported here instead.
                        if (isUnlocking) {
                            isUnlocking = false
                            if (lastUnlockSuccess) {
                                fragmentListener?.lockDidUnlock(lock)
                            }
                            else {
                                fragmentListener?.lockDidUnlockFail(lock)
                            }
                        }
                        if (isAdmin()) {
                            issue("updateClock", null)
                        }
                    }
                    Log.d(TAG, "getUnlockHistory1");
                }
            }

            HEADER["getUnlockHistory2"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "getUnlockHistory2 failed")
                    stopCmdTimer()
                    // A failed record read still moves on to getUnlockHistory3, so the records
                    // gathered so far get reported and uploaded.
                    issue("getUnlockHistory3", null)
                } else {

                    // tokenId, version and history id are little-endian two-byte fields, like the
                    // others in this method.
                    val tokenId = response.slice(4 downTo 3).toByteArray().toHexString().toInt(16)
                    val result = response[5]
                    val century = response[6]
                    val year = response[7]
                    val month = response[8]
                    val day = response[9]
                    val hour = response[10]
                    val minute = response[11]
                    val second = response[12]
                    // The weekday is only logged and is not part of the stored record.
                    val weekday = response[13]+1
                    val version = response.slice(15 downTo 14).toByteArray().toHexString().toInt(16)
                    val unlockHistoryId = response.slice(17 downTo 16).toByteArray().toHexString().toInt(16)
                    // The fields are formatted as plain binary values. Century 20, year 24, month
                    // 3, day 5, 9:07:00 gives "2024-03-05 09:07:00".
                    val dateString = String.format(
                        "%02d%02d-%02d-%02d %02d:%02d:%02d", century, year, month, day, hour, minute, second
                    )

                    val unlockHistory = UnlockHistory(unlockHistoryId, dateString, result, tokenId, version)
                    tempUnlockHistory.add(unlockHistory)

                    Log.i(
                        TAG,
                        "unlockHistory: historyId:[" + unlockHistoryId + "], tokenId:" + tokenId + ", dateString:" + dateString + ", weekday: " + weekday + ", version:" + version + ", result:" + result
                    )

                    Log.d(TAG, "getUnlockHistory2 done!")
                    stopCmdTimer()

                    // The download loop does not use the count from getUnlockHistory1. It ends
                    // only on a non-zero status or once 10 records are held. Either way
                    // getUnlockHistory3 follows, so a partial batch is still uploaded.
                    if (tempUnlockHistory.size == 10) {
                        isToSync = true
                        issue("getUnlockHistory3", null)
                    } else {
                        issue("getUnlockHistory2", null)
                    }
                }
            }

            HEADER["getUnlockHistory3"] -> {
                stopCmdTimer()
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "getUnlockHistory3 failed")
                    fragmentListener?.lockDidGetHistory(lock)
                } else {
                    Log.d(TAG, "getUnlockHistory3 done!")
                    fragmentListener?.lockDidGetHistory(lock)
                }

                if (isUnlocking) {
                    isUnlocking = false
                    if (lastUnlockSuccess) {
                        fragmentListener?.lockDidUnlock(lock)
                    }
                    else {
                        fragmentListener?.lockDidUnlockFail(lock)
                    }
                }

                if (isAdmin()) {
                    issue("updateClock", null)
                }

                // The upload runs after the listeners have been told the history is done. It reads
                // unlockHistoryIdStart and unlockHistoryIdEnd as cached by the last handshake.
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        val uploadUnlockHistoryRequest = UploadUnlockHistoryRequest(lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd, tempUnlockHistory)
                        // For a lock with no lockId, `!!` throws NullPointerException. The catch
                        // below logs it and the upload is dropped.
                        val response = Webservice.getInstance(null).service.uploadUnlockHistory(lock.lockId!!, uploadUnlockHistoryRequest).await()
                        if (response.isSuccessful) {
                            val uploadUnlockHistoryResponse = response.body()!!
                            // After a successful upload, only admins refresh their profile.
                            if (isAdmin()) {
                                fetchProfile()
                            }
                        }
                    } catch (e: Exception) {
                        Log.i(TAG, e.toString())
                    }
                }




            }

            // The history is re-read whether the flush succeeded or not.
            HEADER["flushUnlockHistoryUntil"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "flushUnlockHistoryUntil failed")
                    stopCmdTimer()
                    issue("getUnlockHistory1", null)
                } else {
                    Log.d(TAG, "flushUnlockHistoryUntil done")
                    stopCmdTimer()
                    issue("getUnlockHistory1", null)
                }
            }

            HEADER["setNormalLock"] -> {
                // The flag from byte 3 is stored before the status check, so the lock object takes
                // the reported value even when the command failed.
                lock.isNormalLock = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setNormalLock failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetNormalLockFail(lock)
                } else {



                    // The timer is stopped and success is reported in finally, so the listener
                    // hears of success whatever the server call does. Until that call returns, the
                    // command timer keeps running. A null among the `!!` fields throws inside try
                    // and is only logged.
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.updateLockInfo(
                                lock.lockId!!, lock.uuid, lock.name, lock.alias, lock.hardwareModel!!, lock.firmwareVersion,
                                lock.batteryLevel, lock.image, lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isCalibrated!!,
                                lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd
                            ).await()

                            if (response.isSuccessful) {
                            }

                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            stopCmdTimer()
                            Log.d(TAG, "setNormalLock done")
                            fragmentListener?.lockDidSetNormalLock(lock)
                        }
                    }

                }
            }

            HEADER["setLockSound"] -> {
                lock.isLockSoundOn = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setLockSound failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetLockSoundFail(lock)
                } else {

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.updateLockInfo(
                                lock.lockId!!, lock.uuid, lock.name, lock.alias, lock.hardwareModel!!, lock.firmwareVersion,
                                lock.batteryLevel, lock.image, lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isCalibrated!!,
                                lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd
                            ).await()

                            if (response.isSuccessful) {
                            }

                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            stopCmdTimer()
                            Log.d(TAG, "setLockSound done")
                            fragmentListener?.lockDidSetLockSound(lock)
                        }
                    }

                }
            }

            HEADER["setAutoLock"] -> {
                lock.isAutoLock = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setAutoLock failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetAutoLockFail(lock)
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.updateLockInfo(
                                lock.lockId!!, lock.uuid, lock.name, lock.alias, lock.hardwareModel!!, lock.firmwareVersion,
                                lock.batteryLevel, lock.image, lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isCalibrated!!,
                                lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd
                            ).await()

                            if (response.isSuccessful) {
                            }

                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            stopCmdTimer()
                            Log.d(TAG, "setAutoLock done")
                            fragmentListener?.lockDidSetAutoLock(lock)
                        }
                    }
                }
            }

            HEADER["setBreakInAlarm"] -> {
                lock.isBreakInAlarmOn = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setBreakInAlarm failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetBreakInAlarmFail(lock)
                } else {

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.updateLockInfo(
                                lock.lockId!!, lock.uuid, lock.name, lock.alias, lock.hardwareModel!!, lock.firmwareVersion,
                                lock.batteryLevel, lock.image, lock.isNormalLock, lock.isLockSoundOn!!, lock.isAutoLock!!, lock.isBreakInAlarmOn!!, lock.isCalibrated!!,
                                lock.unlockHistoryIdStart, lock.unlockHistoryIdEnd
                            ).await()

                            if (response.isSuccessful) {
                            }

                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            stopCmdTimer()
                            Log.d(TAG, "setBreakInAlarm done")
                            fragmentListener?.lockDidSetBreakInAlarm(lock)
                        }
                    }
                }
            }

            HEADER["setLockDirection"] -> {
                lock.isAutoLock = (response[3] == 1.toByte())

                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "setLockDirection failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetLockDirectionFail(lock)
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        stopCmdTimer()
                        Log.d(TAG, "setLockDirection done")
                        fragmentListener?.lockDidSetLockDirection(lock)
                    }
                }
            }

            HEADER["updateAdminPasscode"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updateAdminPasscode failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidSetAdminPasscodeFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidSetAdminPasscode(lock)
                }
            }

            HEADER["updatePasscode1"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updatePasscode1 failed")
                    stopCmdTimer()

                    fragmentListener?.lockDidUpdatePasscodeFail(lock)

                    // The history is fetched only when syncPasscodeToken returns false.
                    if (!syncPasscodeToken()) {
                        getHistory()
                    }
                } else {
                    Log.d(TAG, "updatePasscode1 done")
                    stopCmdTimer()
                    issue("updatePasscode2", null)
                }
            }

            HEADER["updatePasscode2"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updatePasscode2 failed")
                    stopCmdTimer()

                    fragmentListener?.lockDidUpdatePasscodeFail(lock)

                    if (!syncPasscodeToken()) {
                        getHistory()
                    }
                } else {
                    Log.d(TAG, "updatePasscode2 done")
                    stopCmdTimer()
                    fragmentListener?.lockDidUpdatePasscode(lock)

                    // lastArgs must hold a Map whose "tokenId" entry is an Int, set by the call
                    // that issued this command. Otherwise the cast throws outside any try, so
                    // processCommandQueue at the end is skipped.
                    val tokenId = (lastArgs as Map<*, *>)["tokenId"] as Int

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.confirmPasscodeSynced(lock.lockId!!, tokenId).await()
                            if (response.isSuccessful) {
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            if (!syncPasscodeToken()) {
                                getHistory()
                            }
                        }
                    }
                }
            }

            HEADER["removePasscode"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "removePasscode failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidRemovePasscodeFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidRemovePasscode(lock)

                    val tokenId = (lastArgs as Map<*, *>)["tokenId"] as Int

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.confirmPasscodeSynced(lock.lockId!!, tokenId).await()
                            if (response.isSuccessful) {
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            if (!syncPasscodeToken()) {
                                getHistory()
                            }
                        }
                    }
                }
            }

            // Status 1 to 3 means the lock is still waiting for the finger and 4 means it wants
            // the finger lifted. Each of these re-arms a fresh 10000 ms timeout, so every
            // enrolment step gets its own 10 s. Any other non-zero status is a failure with its
            // reason in byte 3. Zero is success with the id in bytes 3..4.
            HEADER["addFingerprint"] -> {
                if (response[2] == 1.toByte() ||
                    response[2] == 2.toByte() ||
                    response[2] == 3.toByte()) {
                    stopCmdTimer()
                    isCmdTimerActive = true
                    // On timeout the scan is stopped and the command is reported failed.
                    // isCmdTimerActive is cleared first, because the timeout fires only once.
                    cmdTimer.postDelayed({
                        isCmdTimerActive = false
                        Log.d(TAG, "command timeout!")
                        stopScan()
                        fragmentListener?.lockDidCommandFail(lock)
                    }, 10000)
                    fragmentListener?.lockIsWaitingForFingerprint(lock, response[2])
                } else if (response[2] == 4.toByte()) {
                    stopCmdTimer()
                    isCmdTimerActive = true
                    cmdTimer.postDelayed({
                        isCmdTimerActive = false
                        Log.d(TAG, "command timeout!")
                        stopScan()
                        fragmentListener?.lockDidCommandFail(lock)
                    }, 10000)
                    fragmentListener?.lockIsWaitingForReleaseFinger(lock)
                } else if (response[2] != 0.toByte()) {
                    Log.d(TAG, "addFingerprint failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidRegisterFingerPrintFail(lock, response[3])

                    if (!syncPasscodeToken()) {
                        getHistory()
                    }

                } else {
                    // The fingerprint id is little-endian, as the slice runs from byte 4 down to
                    // byte 3.
                    val fingerprintId = response.slice(4 downTo 3).toByteArray().toHexString().toInt(16)
                    stopCmdTimer()
                    fragmentListener?.lockDidRegisterFingerprint(lock, fingerprintId)
                }
            }

            HEADER["updateFingerprint1"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updateFingerprint1 failed")
                    stopCmdTimer()

                    fragmentListener?.lockDidUpdateFingerprintFail(lock)

                    if (!syncPasscodeToken()) {
                        getHistory()
                    }

                } else {
                    Log.d(TAG, "updateFingerprint1 done")
                    stopCmdTimer()
                    issue("updateFingerprint2", null)
                }
            }

            HEADER["updateFingerprint2"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "updateFingerprint2 failed")
                    stopCmdTimer()

                    fragmentListener?.lockDidUpdateFingerprintFail(lock)

                    if (!syncPasscodeToken()) {
                        getHistory()
                    }

                } else {
                    Log.d(TAG, "updateFingerprint2 done")
                    stopCmdTimer()
                    fragmentListener?.lockDidUpdateFingerprint(lock)

                    val tokenId = (lastArgs as Map<*, *>)["tokenId"] as Int

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.confirmPasscodeSynced(lock.lockId!!, tokenId).await()
                            if (response.isSuccessful) {
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            if (!syncPasscodeToken()) {
                                getHistory()
                            }
                        }
                    }
                }
            }

            HEADER["removeFingerprint"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "removeFingerprint failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidRemoveFingerprintFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidRemoveFingerprint(lock)

                    val tokenId = (lastArgs as Map<*, *>)["tokenId"] as Int

                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            val response = Webservice.getInstance(null).service.confirmPasscodeSynced(lock.lockId!!, tokenId).await()
                            if (response.isSuccessful) {
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, e.toString())
                        } finally {
                            if (!syncPasscodeToken()) {
                                getHistory()
                            }
                        }
                    }
                }
            }

            HEADER["calibrationDoorLocked"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorLocked failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorLockedFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorLocked(lock)
                }
            }

            HEADER["calibrationDoorUnlocked"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorUnlocked failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorUnlockedFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorUnlocked(lock)
                }
            }

            HEADER["calibrationDoorClosedAndLocked"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorClosedAndLocked failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorClosedAndLockedFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorClosedAndLocked(lock)
                }
            }

            HEADER["calibrationDoorClosedAndUnlocked"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorClosedAndUnlocked failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorClosedAndUnlockedFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorClosedAndUnlocked(lock)
                }
            }

            HEADER["calibrationDoorSlightlyOpen"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "calibrationDoorSlightlyOpen failed")
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorSlightlyOpenFail(lock)
                } else {
                    stopCmdTimer()
                    fragmentListener?.lockDidCalibrateDoorSlightlyOpen(lock)
                }
            }

            // A failed unbind calls no listener; it only stops the timer.
            HEADER["unbind"] -> {
                if (response[2] != 0.toByte()) {
                    Log.d(TAG, "unbind failed")
                    stopCmdTimer()
                } else {
                    Log.d(TAG, "unbind done")
                    stopCmdTimer()
                    fragmentListener?.lockDidUnpair(lock)
                }
            }
        }

        // This runs after every response, matched or not. An exception thrown above skips it.
        processCommandQueue()
    }

    companion object {
        /**
         * Only this class can assign the client.
         */
        lateinit var rxBleClient: RxBleClient
            private set
    }
}
