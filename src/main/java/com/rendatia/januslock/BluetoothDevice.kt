/*
 * Drives a BLE keypad through scanning, connecting, notification setup and a small command queue,
 * and reports each outcome to a registered FragmentListener. setFragmentListener must run first,
 * because it creates the timer Handler, the shared RxBleClient and the Keypad that the other
 * methods read. A connect request does one of two things: it scans until a keypad advertising the
 * wanted serial is seen, or it opens a GATT connection, finds the write characteristic and
 * subscribes to notifications. Once notifications are live, the handshake commands chosen by
 * setCommand are queued and written one per call. Each notification is parsed by its two-byte
 * header, may queue or trigger further steps, and then sends the next queued command. One Handler
 * carries the 8- and 10-second timeouts, and isCmdTimerActive decides whether later failures still
 * reach the listener.
 */
package com.rendatia.januslock

import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.blemodule.Command
import com.rendatia.januslock.model.Keypad
import com.rendatia.januslock.utilities.getErrorMessage
import com.rendatia.januslock.utilities.toByteArrayFromHexString
import com.rendatia.januslock.utilities.toHexString
import com.jakewharton.rx.ReplayingShare
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sealed base that keeps the Activity and lock id. BleKeypad uses activity for the lock lookup,
 * scan error messages and the BLE client, and uses lockId for the pairing web call.
 */
sealed class BluetoothDevice(val activity: Activity,
                             val lockId: String
) {
    /**
     * Connects to the device with the specified serial number. If no device address is known yet,
     * the device is scanned for first.
     *
     * @param serialToConnect the serial number of the device to connect to.
     * @return false if the device is already connected and no new connection is attempted.
     */
    abstract fun connectDevice(serialToConnect: String?): Boolean

    /**
     * Pass the command string which decides which commands are queued once notifications are set up.
     * Must be called before the command queue is processed.
     */
    abstract fun setCommand(command: String)

    /**
     * Registers the listener and prepares the timer, the BLE client and the keypad.
     * @param fragmentListener the listener to notify
     */

    abstract fun setFragmentListener(fragmentListener: BleKeypad.FragmentListener?)
    /**
     * Removes the listener if it is the registered one, and then closes the keypad connection.
     * @param fragmentListener the listener to remove
     */

    abstract fun unregisterFragmentListener(fragmentListener: BleKeypad.FragmentListener?)

    /**
     * Scans for devices until a matching one is found or the timer runs out (8 seconds).
     * Every scan result is passed to filterDevice().
     */
    abstract fun scanDevice(serial: String?, connectToFirstCompatibleDeviceIfSerialIsNullOrEmpty: Boolean)

    /**
     * BleKeypad for connecting, scanning keypads and sending data to the keypads
     */
    class BleKeypad(activity: Activity,
                    lockId: String
    ) : BluetoothDevice(activity, lockId) {
        private val TAG = "BleKeypad"

        // Pending commands, front first. notificationHasBeenSetUp inserts handshakes at index 0,
        // and processCommandQueue takes index 0 for each write. Failures and the 8-second timeouts
        // clear the whole list.
        private val commands = ArrayList<Command>()

        // Single Handler for all timeouts, created in setFragmentListener on the caller's thread.
        // Each place that posts a timeout calls stopCmdTimer first, which cancels any timeout
        // still pending.
        private lateinit var cmdTimer: Handler
        // True while a timeout is pending. The failure handlers notify the listener only when it
        // is set, so a failure after a timeout has already fired and reported, or after
        // stopCmdTimer, is not reported again.
        private var isCmdTimerActive: Boolean = false
        // Set after the enterDfu write, so the next scan matches the DFU-style advertised name and
        // a disconnect triggers a rescan. Cleared at the start of each processCommandQueue call
        // and when the DFU device is found.
        private var isDfuMode: Boolean = false
        // One of the companion TO_* values. It is lateinit, so notificationHasBeenSetUp throws if
        // setCommand was never called.
        private lateinit var command: String
        private var fragmentListener: FragmentListener? = null
        // Target keypad. serial and deviceAddress are filled by scanning, and serial is compared
        // with the one in handshake replies. hardwareVersion is filled from the handshake_pair
        // reply.
        private lateinit var keypad: Keypad
        private lateinit var bleDevice: RxBleDevice
        // Shared connection built by prepareConnectionObservable. Later subscribers, such as each
        // write, receive the same RxBleConnection instead of opening a new one.
        private lateinit var connectionObservable: Observable<RxBleConnection>
        // Write characteristic found after service discovery. processCommandQueue writes only once
        // it is non-null.
        private var mCharacteristic: BluetoothGattCharacteristic? = null
        // Holds the connection, notification and write subscriptions. clear() disposes them but
        // leaves the container usable for the next connection.
        private val connectionDisposable = CompositeDisposable()
        // Emitting on this subject ends establishConnection through takeUntil, which drops the
        // GATT link.
        private val disconnectTriggerSubject = PublishSubject.create<Unit>()
        // Current scan subscription. doFinally resets it to null when the scan ends or is
        // disposed.
        private var scanDisposable: Disposable? = null

        // Two-byte message headers as hex, keyed by command name. processCommandQueue looks up
        // outgoing headers here, and processResponse compares the first two bytes of each
        // notification against the same values.
        val HEADER = hashMapOf(
            "heartbeat" to "aa55",
            "handshake" to "aaaa",
            "handshake_pair" to "aabb",
            "handshake_unpair" to "aacc",
            "pairKeypad" to "f101",
            "pairKeypadDone" to "f102",
            "unpairKeypad" to "f103",
            "addFingerPrint" to "f201",
            "removeFingerPrint" to "f401",
            "enterDfu" to "f001",
        )

        override fun connectDevice(serialToConnect: String?): Boolean {
            Log.d(TAG, "connectDevice(): previous scanned device = ${keypad.serial}, ${keypad.deviceAddress}")

            // A different target serial invalidates the cached address and forces a fresh scan. A
            // null or empty serial keeps whatever keypad was found before.
            if (!serialToConnect.isNullOrEmpty()){
                if (keypad.serial != serialToConnect) {
                    Log.d(TAG, "connectDevice(): target device = $serialToConnect, resetting deviceAddress and keypadSerial now...")
                    keypad.serial = ""
                    keypad.deviceAddress = ""
                }
            }

            // No address yet, so scan instead of connecting. scanDevice calls stopCmdTimer at
            // once, which removes this 8-second callback, so the scan's own timeout
            // (didScanTimeout) applies. Returning true tells processCommandQueue to wait;
            // filterDevice resumes the flow when the keypad is seen.
            if (keypad.deviceAddress.isNullOrEmpty()) {
                stopCmdTimer()

                isCmdTimerActive = true
                cmdTimer.postDelayed({
                    isCmdTimerActive = false
                    Log.d(TAG, "scan timeout!")

                    commands.clear()

                    stopScan()

                    fragmentListener?.didCommandFail(keypad)
                }, 8000)

                scanDevice(serialToConnect, false)

                return true
            }
            Log.d(TAG, "start timer")

            // Each call with a known address restarts the 8-second command timeout. This includes
            // the call processCommandQueue makes before every write, so each command gets its own
            // window.
            stopCmdTimer()

            isCmdTimerActive = true
            cmdTimer.postDelayed({
                isCmdTimerActive = false
                Log.d(TAG, "command timeout!")
                commands.clear()
                stopScan()
                fragmentListener?.didCommandFail(keypad)
            }, 8000)

            bleDevice = rxBleClient.getBleDevice(keypad.deviceAddress)

            // false means the caller may write straight away over the existing link. Both
            // processCommandQueue and filterDevice rely on this.
            if (bleDevice.isConnected) {
                Log.d(TAG, "BLE already connected. No New connection needed")
                return false
            }

            // Watches for the first disconnect. If isDfuMode is still set when the link drops, the
            // keypad is scanned for again under its DFU name.
            bleDevice.observeConnectionStateChanges()
                    .filter { connectingState -> connectingState == RxBleConnection.RxBleConnectionState.DISCONNECTED }
                    .firstOrError()
                    .subscribe(
                            {
                                if (isDfuMode)
                                    scanDevice(keypad.serial, false)
                            },
                            { Log.e("BLE", "Error observing state", it) }
                    )
            // Connects, discovers services, fetches the write characteristic, then subscribes to
            // the notify characteristic. Only once that subscription emits does
            // notificationHasBeenSetUp queue and send the handshake.
            connectionObservable = prepareConnectionObservable()
            connectionDisposable.add(
                    connectionObservable
                    .flatMapSingle { it.discoverServices() }
                    .flatMapSingle { it.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { }
                    .subscribe({ characteristic ->
                                Log.i(javaClass.simpleName, "Hey, connection has been established!")
                                mCharacteristic = characteristic
                                val CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
                                setupNotification(CHARACTERISTIC_UUID)
                            },
                            { err -> onConnectionFailure(err) },
                            { })
            )
            // true means the caller must wait; the chain above continues the queue through
            // setupNotification.
            return true
        }

        /**
         * Starts the scan timer and scans for BLE devices, passing each result to filterDevice()
         */
        override fun scanDevice(serial: String?, connectToFirstCompatibleDeviceIfSerialIsNullOrEmpty: Boolean) {
            Log.d(TAG, "scanDevice: ${serial}")

            // Replaces any pending timeout with the scan timeout. On expiry the queue is cleared,
            // the scan is stopped and didScanTimeout is reported.
            stopCmdTimer()

            isCmdTimerActive = true
            cmdTimer.postDelayed({
                isCmdTimerActive = false
                Log.d(TAG, "scan timeout!")

                commands.clear()

                stopScan()

                fragmentListener?.didScanTimeout(keypad)
            }, 8000)

            // Ends a scan already running, so only one scan subscription is held at a time.
            stopScan()

            // Results are handled on the main thread, so filterDevice touches keypad, commands and
            // the timer on the same thread as the other callbacks.
            val scanObservable = scanBleDevices()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { disposeScan() }

            scanDisposable = scanObservable.subscribe(
                    { scanResult -> filterDevice(scanResult, serial, connectToFirstCompatibleDeviceIfSerialIsNullOrEmpty) },
                    { onScanFailure(it) }
            )
        }

        /**
         * Set command for processing
         * @param command String command
         */
        override fun setCommand(command: String) {
            this.command = command
        }

        /**
         * Registers the listener and prepares the timer, the BLE client and the keypad.
         * @param fragmentListener the listener to notify
         */
        override fun setFragmentListener(fragmentListener: FragmentListener?) {
            // Each call recreates the Handler, the shared companion RxBleClient and an empty
            // Keypad. Registering again therefore forgets the previously found serial and address.
            this.fragmentListener = fragmentListener
            cmdTimer = Handler()
            rxBleClient = RxBleClient.create(activity)
            keypad = Keypad()
        }

        /**
         * Removes the listener if it is the registered one, and then closes the keypad connection.
         * @param fragmentListener the listener to remove
         */
        override fun unregisterFragmentListener(fragmentListener: FragmentListener?) {
            // Only the currently registered listener can tear down. The trigger closes the GATT
            // link, and clear() drops all pending connection, notification and write
            // subscriptions.
            if (this.fragmentListener == fragmentListener) {
                this.fragmentListener = null
                disconnectTriggerSubject.onNext(Unit) // disconnect
                connectionDisposable.clear()
            }
        }

        // Events raised by BleKeypad. FragmentListener below gives each one an empty body, so a
        // screen overrides only what it needs.
        interface Listener {
            /**
             * It should triggers when a new device has been found
             * @param device the scanned device information
             */
            fun onDeviceFound(device: BleDeviceData)

            /**
             * It should triggers when keypad associate with lock
             * @param keypadSerial the serial number of the paired keypad
             * @param keypadVersion the hardware version of the paired keypad
             */
            fun pairKeypadWithLock(keypadSerial: String, keypadVersion: String)

            /**
             * It should triggers when keypad unpaired with lock
             * @param keypadSerial the serial number of the unpaired keypad
             */
            fun unpairKeypadWithLock(keypadSerial: String)

            /**
             * Called with the id decoded from an addFingerPrint reply whose status byte is 0.
             */
            fun keypadDidRegisterFingerprint(keypad: Keypad, fingerprintId: Int)
            /**
             * Called one second after the keypad is seen under its DFU name, with the serial and
             * the MAC address found in that scan.
             */
            fun keypadDidEnterDfu(keypadSerial: String, deviceAddress: String)
            /**
             * It should triggers when Keypad has been asking for a fingerprint (repeatedly)
             * @param keypad the associated Keypad
             * @param attempt the fingerprint scan attempt count
             */
            fun keypadIsWaitingForFingerprint(keypad: Keypad, attempt: Int)

            /**
             * It should triggers when Keypad has been asking to release the finger from the sensor (repeatedly)
             * @param keypad the associated Keypad
             */
            fun keypadIsWaitingForReleaseFinger(keypad: Keypad)

            /**
             * Wrong operation or error on command handling
             */
            fun didCommandFail(keypad: Keypad)
            /**
             * errorCode is byte 3 of an addFingerPrint reply whose status is outside 0 to 4.
             */
            fun keypadDidRegisterFingerPrintFail(keypad: Keypad, errorCode: Int)

            /**
             * Wrong operation or error on Bluetooth searching
             */
            fun bluetoothNotAvailable(errorMessage: String)

            /**
             * It should triggers when scan is over time
             */
            fun didScanTimeout(keypad: Keypad)
            /**
             * Receives the web service's error body, or the exception text, when the pairing check
             * does not succeed.
             */
            fun didPairKeypadFail(errorString: String)
        }

        interface FragmentListener: Listener {
            override fun onDeviceFound(device: BleDeviceData) {}
            override fun pairKeypadWithLock(keypadSerial: String, keypadVersion: String) {}
            override fun unpairKeypadWithLock(keypadSerial: String) {}
            override fun keypadDidRegisterFingerprint(keypad: Keypad, fingerprintId: Int){}
            override fun keypadDidEnterDfu(keypadSerial: String, deviceAddress: String) {}
            override fun keypadIsWaitingForFingerprint(keypad: Keypad, attempt: Int) {}
            override fun keypadIsWaitingForReleaseFinger(keypad: Keypad) {}
            override fun didCommandFail(keypad: Keypad){}
            override fun keypadDidRegisterFingerPrintFail(keypad: Keypad, errorCode: Int){}
            override fun bluetoothNotAvailable(errorMessage: String) {}
            override fun didScanTimeout(keypad: Keypad){}

            override fun didPairKeypadFail(errorString: String) {}
        }

        companion object {
            /**
             * Shared by all BleKeypad instances and replaced on each setFragmentListener call. It
             * can be read from outside but set only inside this class.
             */
            lateinit var rxBleClient: RxBleClient
                private set

            /**
             * Values for setCommand. notificationHasBeenSetUp maps each one to its handshake and
             * follow-up command; any other string gets a plain handshake only.
             */
            val TO_PAIR = "TO_PAIR"
            val TO_UNPAIR = "TO_UNPAIR"
            val TO_REGISTER_FINGERPRINT = "TO_REGISTER_FINGERPRINT"
            val TO_REMOVE_FINGERPRINT = "TO_REMOVE_FINGERPRINT"
            val TO_ENTER_DFU = "TO_ENTER_DFU"


        }

        // Only CONNECTED counts. CONNECTING and DISCONNECTING read as not connected, so
        // connectDevice starts a new connection in those states.
        private val RxBleDevice.isConnected: Boolean
            get() = connectionState == RxBleConnection.RxBleConnectionState.CONNECTED

        // Inserts at the front, so the handshake is sent before any command left in the queue,
        // then starts sending. For example, TO_REGISTER_FINGERPRINT queues handshake and then
        // addFingerPrint. The handshake goes out first, and addFingerPrint follows once the
        // handshake reply arrives, because processResponse ends by calling processCommandQueue.
        private fun notificationHasBeenSetUp() {
            Log.d(TAG, "Notifications has been set up")
            when (command) {
                // Only handshake_pair is queued. The pairKeypad write is queued later, when a
                // pairKeypad notification arrives and the web check passes.
                TO_PAIR -> {
                    commands.add(0, Command("handshake_pair", null))
                }
                TO_UNPAIR -> {
                    commands.add(0, Command("handshake_unpair", null))
                }
                TO_REGISTER_FINGERPRINT -> {
                    commands.add(0, Command("handshake", null))
                    commands.add(1, Command("addFingerPrint", null))
                }
                TO_REMOVE_FINGERPRINT -> {
                    commands.add(0, Command("handshake", null))
                    commands.add(1, Command("removeFingerPrint", null))
                }
                TO_ENTER_DFU -> {
                    commands.add(0, Command("handshake", null))
                    commands.add(1, Command("enterDfu", null))
                }
                else -> {
                    commands.add(0, Command("handshake", null))
                }
            }
            processCommandQueue()
        }


        // Reports only while a timeout is pending, then cancels it and drops the queue, so nothing
        // further is sent in this attempt.
        private fun onConnectionFailure(throwable: Throwable) {
            Log.e(TAG, "onConnectionFailure error: $throwable")

            Log.e(TAG, "isCmdTimerActive: $isCmdTimerActive")
            if (isCmdTimerActive) {
                fragmentListener?.didCommandFail(keypad)
            }

            // handle connection failure
            stopCmdTimer()
            commands.clear()
        }

        private fun onNotificationReceived(bytes: ByteArray) {
            processResponse(bytes)
        }


        // Handled the same way as a connection failure. This subscription covers the whole
        // notification stream, so errors after setup land here too.
        private fun onNotificationSetupFailure(throwable: Throwable) {
            // This is actually an error while setting up a notification
            Log.d(TAG, "Notifications error: $throwable")

            Log.e(TAG, "isCmdTimerActive: $isCmdTimerActive")
            if (isCmdTimerActive) {
                fragmentListener?.didCommandFail(keypad)
            }

            stopCmdTimer()
            commands.clear()
        }

        // A BleScanException is always reported through bluetoothNotAvailable with a readable
        // message, whether or not a timeout is pending. Other errors follow the same timer rule as
        // the other failure handlers.
        private fun onScanFailure(throwable: Throwable) {
            Log.e(TAG, "onScanFailure error: $throwable")
            if (throwable is BleScanException) {
                stopCmdTimer()
                commands.clear()
                val text: String = getErrorMessage(activity, throwable)
                Log.e("Scanning", text, throwable)
                fragmentListener?.bluetoothNotAvailable(text)
            } else {
                // handle other scan failures
                if (isCmdTimerActive) {
                    fragmentListener?.didCommandFail(keypad)
                }
                stopCmdTimer()
                commands.clear()
            }
        }

        // A failed write ends the attempt: queued commands are dropped and the timeout is
        // cancelled, so no reply-driven step follows.
        private fun onWriteFailure(throwable: Throwable) {
            // handle write failure
            Log.e(TAG, "Write error: $throwable")
            Log.e(TAG, "isCmdTimerActive: $isCmdTimerActive")
            if (isCmdTimerActive) {
                fragmentListener?.didCommandFail(keypad)
            }
            stopCmdTimer()
            commands.clear()
        }

        private fun onWriteSuccess() {
            // Write success. Not much here to be done :-)
            Log.d(TAG, "Write success")
        }

        // establishConnection(false) connects directly with autoConnect off. takeUntil lets
        // disconnectTriggerSubject end the connection. ReplayingShare keeps one connection for all
        // subscribers and hands the latest one to late subscribers.
        private fun prepareConnectionObservable(): Observable<RxBleConnection> {
            return bleDevice
                    .establishConnection(false)
                    .takeUntil(disconnectTriggerSubject)
                    .compose(ReplayingShare.instance())
        }

        // Sends one command per call. It first makes sure the link is up: connectDevice returns
        // true when it must scan or connect first, and the queue then resumes from
        // setupNotification or filterDevice. It then removes the head, builds the payload and
        // writes it. The next call comes from processResponse after a reply, or from the pairing
        // check.
        private fun processCommandQueue() {
            Log.d(TAG, "processCommandQueue, size: ${commands.size}")
            if (commands.size == 0) {
                return
            }

            val currentCommand = commands[0].cmd
            // Cleared before connectDevice, so a disconnect during an ordinary command does not
            // trigger a DFU rescan. It is set again below only after an enterDfu write.
            isDfuMode = false;

            if (connectDevice(keypad.serial)) {
                return
            }

            val commandSet = commands.removeAt(0)
            Log.d(TAG, "[currentCommand]: ${commandSet.cmd}")

            // The payload is hex text: two header bytes followed by command data.
            var headerIdWithData = HEADER[commandSet.cmd]

            // Handshakes append the hex of a fixed ten-character ASCII tag. pairKeypad and
            // unpairKeypad append the lock's hardwareId, read through a cast that requires
            // activity to be a MainActivity. The remaining commands carry only the header.
            when(commandSet.cmd){
                "handshake", "handshake_pair", "handshake_unpair" ->
                    headerIdWithData += "BIGTEARICE".toByteArray(Charsets.UTF_8).toHexString()
                "pairKeypad", "unpairKeypad" -> {
                    val lock = (activity as MainActivity).lock
                    headerIdWithData += lock.hardwareId

                }
                "enterDfu", "addFingerPrint", "removeFingerPrint" -> {
                }
            }

            // Pads to 40 hex digits, a 20-byte frame. Example: heartbeat gives aa55 (4 digits) and
            // gets 18 pairs of 00. A handshake is 4 header digits plus 20 for the tag, so 8 pairs
            // are added. A payload already 40 digits or longer is written as is.
            while (headerIdWithData!!.length < 40){
                headerIdWithData += "00"
            }

            Log.d(TAG, "payload: $headerIdWithData")

            // firstOrError takes the current shared connection instead of opening another.
            if (bleDevice.isConnected && mCharacteristic != null) {
                val disposable = connectionObservable
                        .firstOrError()
                        .flatMap { it.writeCharacteristic(mCharacteristic!!, headerIdWithData.toByteArrayFromHexString()) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { onWriteSuccess() },
                                { onWriteFailure(it) }
                        )
                connectionDisposable.add(disposable)
            }

            // After enterDfu, the command timeout is replaced by a scan for the same serial.
            // isDfuMode is set so filterDevice matches the DFU name.
            if (commandSet.cmd == "enterDfu") {
                stopCmdTimer()
                isDfuMode = true;
                // scan for the keypad in DFU mode
                scanDevice(keypad.serial, false)
            }
        }

        // Dispatches on the first two bytes of a notification. Handshake replies carry the keypad
        // serial in bytes 2 to 5, which must match keypad.serial. Other replies carry a status in
        // byte 2, where 0 means success. Each branch except a serial mismatch ends by sending the
        // next queued command.
        private fun processResponse(response: ByteArray) {
            Log.d(TAG, "processResponse")
            Log.d(TAG, "${response.toHexString()}")

            // slice throws if a notification is shorter than the bytes a branch reads; here it
            // needs at least two.
            val headerId = response.slice(IntRange(0,1)).toByteArray().toHexString()

            if (headerId == HEADER["handshake"]) {
                // Four bytes give eight hex digits. The result is compared with the serial that
                // filterDevice built the same way from the advertisement.
                val receivedBleDeviceSerialNumber = response.slice(IntRange(2, 5)).toByteArray().toHexString()
                if (keypad.serial != receivedBleDeviceSerialNumber) {
                    rejectMismatchedDevice()
                    return
                }
            } else if (headerId == HEADER["handshake_pair"]) {
                val receivedBleDeviceSerialNumber = response.slice(IntRange(2, 5)).toByteArray().toHexString()
                if (keypad.serial != receivedBleDeviceSerialNumber) {
                    rejectMismatchedDevice()
                    return
                }
                // Bytes 10 to 17 are read as eight ASCII characters, one char per byte. toInt
                // drops leading zeros, so 00000012 becomes 12, and anything not numeric is
                // replaced by a fixed fallback value.
                val keypadVersionAsciiNumber = response.slice(IntRange(10,17)).map{it.toInt().toChar()}.joinToString("")
                keypad.hardwareVersion = keypadVersionAsciiNumber
                try {
                    keypad.hardwareVersion = keypad.hardwareVersion.toInt().toString()
                }
                catch (e: Exception){
                    keypad.hardwareVersion = "20250701"
                }
                Log.d(TAG, "keypad.hardwareVersion = ${keypad.hardwareVersion}")
            } else if (headerId == HEADER["pairKeypad"]) {
                val lockHardwareId = response.slice(IntRange(2,7)).toByteArray().toHexString()

                // Asks the server whether this keypad may pair with lockId. Only on success is
                // pairKeypad, carrying the lock hardwareId, put at the front and sent. Since
                // launch dispatches later, processCommandQueue at the end of processResponse has
                // already run by the time the reply arrives.
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        val deferredRes = Webservice.getInstance(null).service.pairKeypadCheck(lockId, keypad.serial)
                        val res = deferredRes.await()
                        if (res.isSuccessful) {
                            val responseBody = res.body()!!
                            commands.add(0, Command("pairKeypad", null))
                            processCommandQueue()
                        } else {
                            // A refused check stops the timeout without clearing the queue and
                            // passes on the server's error body.
                            stopCmdTimer()
                            fragmentListener?.didPairKeypadFail(res.errorBody()!!.string())
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, e.toString())
                        stopCmdTimer()
                        fragmentListener?.didPairKeypadFail(e.toString())
                    }
                }
            } else if (headerId == HEADER["pairKeypadDone"]) {
                // Status byte 0 means success; the timeout is stopped either way.
                val result = response[2] // non-zero if failed
                if (result != 0x00.toByte()) {
                    Log.d(TAG, "pairKeypadDone failed")
                    stopCmdTimer()
                    fragmentListener?.didCommandFail(keypad)
                }
                else {
                    Log.d(TAG, "pairKeypadDone done")
                    stopCmdTimer()
                    fragmentListener?.pairKeypadWithLock(keypad.serial, keypad.hardwareVersion)
                }
            } else if (headerId == HEADER["unpairKeypad"]) {
                val result = response[2] // non-zero if failed
                if (result != 0x00.toByte()) {
                    Log.d(TAG, "unpairKeypad failed")
                    stopCmdTimer()
                    fragmentListener?.didCommandFail(keypad)
                }
                else {
                    Log.d(TAG, "unpairKeypad done")
                    stopCmdTimer()
                    fragmentListener?.unpairKeypadWithLock(keypad.serial)
                }
            } else if (headerId == HEADER["addFingerPrint"]) {
                // Status 1 to 3 means waiting for a finger, and the status is passed as the
                // attempt number. Status 4 means waiting for the finger to be lifted. Both restart
                // a 10-second timeout that, unlike the 8-second ones, does not clear the queue.
                val status = response[2]
                when (status) {
                    0x01.toByte(), 0x02.toByte(), 0x03.toByte() -> {
                        stopCmdTimer()
                        isCmdTimerActive = true
                        cmdTimer.postDelayed({
                            isCmdTimerActive = false
                            Log.d(TAG, "command timeout!")

                            stopScan()

                            fragmentListener?.didCommandFail(keypad)
                        }, 10000)
                        fragmentListener?.keypadIsWaitingForFingerprint(keypad, response[2].toInt())
                    }
                    0x04.toByte() -> {
                        stopCmdTimer()
                        isCmdTimerActive = true
                        cmdTimer.postDelayed({
                            isCmdTimerActive = false
                            Log.d(TAG, "command timeout!")

                            stopScan()

                            fragmentListener?.didCommandFail(keypad)
                        }, 10000)
                        fragmentListener?.keypadIsWaitingForReleaseFinger(keypad)
                    }
                    0x00.toByte() -> {
                        // Bytes 3 and 4 are little-endian, so reading 4 then 3 builds big-endian
                        // hex. Example: byte 3 = 0x2A and byte 4 = 0x01 give 012a, which is 298.
                        val fingerprintId = response.slice(4 downTo 3).toByteArray().toHexString().toInt(16)
                        stopCmdTimer()
                        fragmentListener?.keypadDidRegisterFingerprint(keypad, fingerprintId)
                    }
                    else -> {
                        Log.d(TAG, "addFingerprint failed")
                        stopCmdTimer()
                        fragmentListener?.keypadDidRegisterFingerPrintFail(keypad, response[3].toInt())
                    }
                }
            } else if (headerId == HEADER["removeFingerPrint"]) {
                val result = response[2] // non-zero if failed
                if (result != 0x00.toByte()) {
                    Log.d(TAG, "removeFingerPrint failed")
                    stopCmdTimer()
                    fragmentListener?.didCommandFail(keypad)
                }
                else {
                    Log.d(TAG, "removeFingerPrint done")
                    stopCmdTimer()
                }
            }

            // Reached for every header, including unknown ones, so any reply moves the queue on.
            processCommandQueue()
        }

        // Used when a handshake reply names another keypad. It drops the queue, closes the link
        // and reports failure. The caller returns before processCommandQueue, so nothing more is
        // sent to that device.
        private fun rejectMismatchedDevice() {
            Log.e(TAG, "the serials did not match!")
            stopCmdTimer()
            commands.clear()
            disconnectTriggerSubject.onNext(Unit) // disconnect
            connectionDisposable.clear()
            fragmentListener?.didCommandFail(keypad)
        }

        // Low-latency mode reporting every advertisement, with an empty filter. Every nearby
        // device reaches filterDevice, which does the matching.
        private fun scanBleDevices(): Observable<ScanResult> {
            val scanSettings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .build()

            val scanFilter = ScanFilter.Builder().build()

            return rxBleClient.scanBleDevices(scanSettings, scanFilter)
        }

        // Runs for each advertisement until one matches. In DFU mode it looks only for a device
        // name holding the DFU prefix plus the serial's first eight characters. Otherwise it reads
        // keypad serials from the manufacturer data of devices whose name holds the keypad marker,
        // and reports each one to onDeviceFound.
        private fun filterDevice(scanResult: ScanResult,
                                 serialToConnect: String?,
                                 connectToFirstCompatibleDeviceIfSerialIsNullOrEmpty: Boolean) {
            val bleDevice = scanResult.bleDevice
            val scanRecord = scanResult.scanRecord
            val deviceName = scanRecord.deviceName
            val deviceData = scanRecord.manufacturerSpecificData
            val macAddress = bleDevice.macAddress

            Log.d(TAG, "filterDevice: serialToConnect=$serialToConnect, found $deviceName, $deviceData")


            if(isDfuMode){
                Log.d(TAG, "filterDevice: isDfuMode == true")
                // A serial read from a scan is four bytes, eight hex digits, so this prefix is the
                // whole serial.
                val serialPrefix = serialToConnect?.substring(0, 8)
                // A null deviceName becomes the text null and does not match.
                if(deviceName.toString().contains("JDFU-${serialPrefix}")) {

                    val device = BleDeviceData()
                    device.mDeviceName = if (deviceName != null) deviceName.toString() else "Unknown"
                    device.mDeviceAddress = macAddress


                    stopScan()
                    stopCmdTimer()

                    keypad.serial = serialToConnect!!
                    keypad.deviceAddress = device.mDeviceAddress

                    Log.d(TAG, "DFU device matched, starting DFU now")
                    // The earlier connection may still be open or pending. Closing it and clearing
                    // its subscriptions stops its callbacks from acting while the DFU device is
                    // used.
                    if (this::bleDevice.isInitialized) {
                        disconnectTriggerSubject.onNext(Unit) // disconnect

                        // clear all previous connection listeners.
                        connectionDisposable.clear()
                    }

                    isDfuMode = false

                    // The listener is told after one second on the main looper, with the DFU
                    // device's address now in keypad.deviceAddress.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        fragmentListener?.keypadDidEnterDfu(keypad.serial, keypad.deviceAddress)
                    }, 1000)
                }
            }

            else {
                if (deviceName.toString().contains("L700Key")) {
                    var keypadSerial = ""
                    // deviceData is a SparseArray keyed by manufacturer id. Entries shorter than
                    // four bytes are skipped, and the first four bytes of each other entry become
                    // the eight-hex-digit serial.
                    for (i in 0..deviceData.size() - 1) {
                        val deviceBleData = deviceData.valueAt(i)
                        if (deviceBleData.size < 4) continue
                        keypadSerial = deviceBleData.slice(IntRange(0, 3)).toByteArray().toHexString()

                        val device = BleDeviceData()
                        device.mDeviceName = if (deviceName != null) deviceName.toString() else "Unknown"
                        device.mDeviceAddress = macAddress
                        device.mSerial = keypadSerial

                        fragmentListener?.onDeviceFound(device)
                        // Connects either to the first keypad seen, when no serial was asked for
                        // and the flag allows it, or to one whose serial appears in
                        // serialToConnect. connectDevice returns false only when the link is
                        // already up; notifications then already exist, so the handshake is queued
                        // here directly. Otherwise setupNotification queues it later.
                        if (serialToConnect.isNullOrEmpty() && connectToFirstCompatibleDeviceIfSerialIsNullOrEmpty) {
                            Log.d(TAG, "  - connect to the first compatible device!")
                            keypad.serial = keypadSerial
                            keypad.deviceAddress = device.mDeviceAddress
                            stopScan()
                            stopCmdTimer()
                            if (!connectDevice(keypad.serial)) notificationHasBeenSetUp()
                            return
                        } else if (!serialToConnect.isNullOrEmpty() && serialToConnect.contains(keypadSerial)) {
                            Log.d(TAG, "  - serialToConnect matched!")
                            keypad.serial = keypadSerial
                            keypad.deviceAddress = device.mDeviceAddress
                            stopScan()
                            stopCmdTimer()
                            if (!connectDevice(keypad.serial)) notificationHasBeenSetUp()
                            return
                        }
                    }
                }
            }
        }

        // Subscribes only if the device is connected at this moment. The emitted notification
        // Observable runs the handshake setup once on the UI thread. flatMap { it } then flattens
        // it into the stream of received byte arrays passed to processResponse.
        private fun setupNotification(characteristicUuid: UUID) {
            if (bleDevice.isConnected) {
                val disposable = connectionObservable
                        .flatMap { it.setupNotification(characteristicUuid) }
                        .doOnNext {
                            activity.runOnUiThread {
                                notificationHasBeenSetUp()
                            }
                        }
                        .flatMap { it }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { this.onNotificationReceived(it) },
                                { this.onNotificationSetupFailure(it) }
                        )
                connectionDisposable.add(disposable)
            }
        }

        private fun isScanning(): Boolean {
            return scanDisposable != null
        }

        // Called by doFinally when the scan completes, fails or is disposed, so stopScan also
        // leaves scanDisposable null.
        private fun disposeScan() {
            scanDisposable = null
        }

        // removeCallbacksAndMessages(null) clears every pending callback on cmdTimer, not only the
        // latest timeout. Because cmdTimer is lateinit, this throws if setFragmentListener has not
        // run.
        private fun stopCmdTimer() {
            Log.d(TAG, "stopCmdTimer")
            cmdTimer.removeCallbacksAndMessages(null)
            isCmdTimerActive = false
        }

        // Does nothing when no scan subscription is held.
        private fun stopScan() {
            scanDisposable?.dispose()
        }
    }
}
