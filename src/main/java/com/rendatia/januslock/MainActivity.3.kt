package com.rendatia.januslock

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.rendatia.januslock.blemodule.Command
import com.rendatia.januslock.model.Lock
import com.rendatia.januslock.utilities.isLocationPermissionGranted
import com.rendatia.januslock.utilities.requestLocationPermission
import com.rendatia.januslock.utilities.toByteArrayFromHexString
import com.rendatia.januslock.utilities.toHexString
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar

class MainActivity : AppCompatActivity() {
    lateinit var lock: Lock
    /**
     * BLE通訊特性
     */
    private var mCharacteristic: BluetoothGattCharacteristic? = null
    lateinit var bleDevice: RxBleDevice
    lateinit private var connectionObservable: Observable<RxBleConnection>
    private val connectionDisposable = CompositeDisposable()
    private val TAG = MainActivity::class.java.simpleName
    /**
     * 命令queue
     */
    private val commands = ArrayList<Command>()

    private var isDfuMode = false

    private var fragmentListener: FragmentListener? = null

    private var isNormalLockRequest = false
    private var isAutoLockRequest = false
    private var isBreakInAlarmRequest = false
    private var isLeftHandedLockRequest = false
    private var isLockSoundRequest = false

    /**
     * 每個指令的頭
     */
    private val HEADER = HashMap<String, String>()

    private lateinit var lastArgs: Any

    /**
     * 判斷現在指令列的最前一個command
     * 做相對應的指令執行
     */
    private fun processCommandQueue (): Unit {
        Log.d(TAG, "processCommandQueue, size: " + commands.size)
        if (commands.size == 0) {
            return
        }

        // Only enterDfu sets this flag, so each other command clears it.
        isDfuMode = false

        var command:Command
        val cmd = commands.get(0).cmd

        // These commands need location permission; while it is missing, the request is made and
        // the queue is left untouched.
        if (cmd in listOf("unlock", "unbind", "pair1", "enterDfu", "setNormalLock", "updatePasscode1", "removePasscode")
            && !isLocationPermissionGranted()) {
            requestLocationPermission()
            return
        }

        // The command is removed only after the permission and connection checks, so an early
        // return leaves it at the head of the queue for the next call.
        if (connectDevice()) {
            return
        }

        /**
         * payload：指令的頭，後面放這個指令欲傳遞的資訊
         */
        command = commands.removeAt(0)
        Log.d(TAG, "[currentCommand]: " + command.cmd)

        var payload = HEADER[command.cmd]
        when  (command.cmd) {
            "sync" -> {
                stopCmdTimer()
                doBackgroundTasks()
                fragmentListener?.lockDidSync(lock)
            }

            "updateClock" -> {
                val c = Calendar.getInstance()

                // The year goes out as two bytes, century then year within it: 2024 gives 20 and
                // 24, sent as "14" and "18".
                val year1 = c.get(Calendar.YEAR) / 100
                val year2 = c.get(Calendar.YEAR) % 100
                // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
                val month = c.get(Calendar.MONTH) + 1
                val day = c.get(Calendar.DATE)
                val hour = c.get(Calendar.HOUR_OF_DAY)
                val min = c.get(Calendar.MINUTE)
                val sec = c.get(Calendar.SECOND)
                val dayOfWeek = c.get(Calendar.DAY_OF_WEEK)
                // Eight one-byte fields. DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1
                // sends Sunday as 0.
                payload += String.format("%02x%02x%02x%02x%02x%02x%02x%02x",
                                            year1, year2, month, day,
                                            hour, min, sec, dayOfWeek - 1)
            }
            "handshake" -> {
                payload += "BIGTEARICE".toByteArray().toHexString()
            }

            "pair1" -> {
                payload += lock.hardwareId
            }

            "pair2" -> {
                command.args
                payload += "aaaaaaaabbbbbbbbccccccccdddddddd"
            }

            "setNormalLock" -> {
                // Each toggle flag is sent as a single byte, either 00 or 01.
                payload += if (isNormalLockRequest == false) "00" else "01"
            }

            "setAutoLock" -> {
                payload += if (isAutoLockRequest == false) "00" else "01"
            }

            "setBreakInAlarm" -> {
                payload += if (isBreakInAlarmRequest == false) "00" else "01"
            }

            "setLockDirection" -> {
                payload += if (isLeftHandedLockRequest == false) "00" else "01"
            }

            "setLockSound" -> {
                payload += if (isLockSoundRequest == false) "00" else "01"
            }

            "unlock" -> {
                payload += command.args
            }

            "unbind" -> {
                payload += "aaaaaaaabbbbbbbbccccccccdddddddd"
            }

            "addfingerprint", "getUnlockHistory1", "getUnlockHistory2", "getUnlockHistory3" -> {
                // no payload
            }

            "flushUnlockHistoryUntil" -> {
                val timestamp = command.args as Int
                // Only the low 16 bits are sent, low byte first: 0x1234 becomes "3412".
                payload += String.format("%02x%02x", timestamp and 0xFF, (timestamp shr 8) and 0xFF)
            }

            "updateFingerprint1" -> {
                val args = command.args as Map<*, *>
                payload += args["tokenRaw"]
            }
            "updateFingerprint2" -> {
                // This step reads lastArgs, not command.args. lastArgs must already be assigned,
                // or this access throws.
                val args = lastArgs as Map<*, *>

                val tokenId = args["tokenId"] as Int
                payload += String.format("%02x%02x", tokenId and 0xFF, (tokenId shr 8) and 0xFF)

                val fingerprintId = args["fingerprintId"] as Int
                payload += String.format("%02x", fingerprintId and 0xFF, (fingerprintId shr 8) and 0xFF)
            }

            "removeFingerprint"-> {
                val args = lastArgs as Map<*, *>
                val tokenId = args["tokenId"] as Int
                payload += String.format("%02x%02x", tokenId and 0xFF, (tokenId shr 8) and 0xFF)
            }

            "updatePasscode1" -> {
                val args = command.args as Map<*, *>
                payload += args.get("tokenRaw")
            }
            "updatePasscode2" -> {
                val args = lastArgs as Map<*, *>
                val tokenId = args.get("tokenId") as Int
                payload += String.format("%02x%02x", tokenId and 0xFF, (tokenId shr 8) and 0xFF)

                val passcode = args.get("passcode") as String
                // A length byte comes first, then one hex byte per character: "1234" becomes "04"
                // then "31323334".
                payload += String.format("%02x", passcode.length)
                for (c in passcode) {
                    payload += String.format("%02x", c.toInt())
                }
            }
            "updateAdminPasscode" -> {
                val adminPasscode = command.args as String
                payload += String.format("%02x", adminPasscode.length)
                for (c in adminPasscode) {
                    payload += String.format("%02x", c.toInt())
                }
                payload += adminPasscode
            }
            "removePasscode" -> {
                val args = lastArgs as Map<*, *>
                val tokenId = args["tokenId"] as Int
                payload += String.format("%02x%02x", tokenId and 0xFF, (tokenId shr 8) and 0xFF)
            }
            "enterDfu" -> {
                // no payload
                stopCmdTimer()
                isDfuMode = true
                fragmentListener?.lockDidEnterDfu(lock)
                Log.e(TAG, "enterDfu now!")
            }
            else -> {

            }
        }

        /**
         * payload要20bytes，不足補00
         */
        while (payload!!.length < 40) {
            payload += "00"
        }

        Log.d(TAG, "payload: $payload")
        // send payload

        if (bleDevice.isConnected() && this.mCharacteristic != null) {
            connectionDisposable.add(
                // 取得現在的連接
                this.connectionObservable.firstOrError()
                    // 跟現在的特性寫進blePayload
                    .flatMap { rxBleConnection -> rxBleConnection.writeCharacteristic(this.mCharacteristic!!, payload.toByteArrayFromHexString()) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onWriteSuccess() }, { throwable -> onWriteFailure(throwable) })
            )
        }
    }

}
