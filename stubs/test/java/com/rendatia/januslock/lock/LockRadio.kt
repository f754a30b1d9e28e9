@file:Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")

package com.rendatia.januslock.lock

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothManager
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** What [LockRadio] puts on the air: a [StandInLock], or an L700's [StandInKeypad]. */
interface OnTheAir {
    val serial: String
    val address: String
    val name: String
    val companyId: Int
    val inDfu: Boolean
    val stepMillis: Long
    fun manufacturerData(): ByteArray
    fun answer(frame: ByteArray): List<ByteArray>
    fun connectionClosed()
    fun leaveDfu()
}

/**
 * Stand-in (test scope) for the lock's (or keypad's) radio: puts a [StandInLock] on Robolectric's Bluetooth
 * shadows so that the app's real RxAndroidBle scans, connects, discovers the Nordic UART service,
 * enables notifications and writes to it. Advertisement: a ScanRecord from bytes in a ScanResult
 * given to the LE scanner's shadow (and to scans already running). Connection: the device
 * shadow's interceptor hands over each new BluetoothGatt; the app's gatt callback is wrapped so a
 * write to RX reaches the lock, whose answers go back as TX notifications from this radio's own
 * thread. Made by [StandInLock.comeInRange].
 */
class LockRadio internal constructor(private val lock: OnTheAir) {
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "StandInLock-" + lock.serial).apply { isDaemon = true }
    }
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(lock.address)

    @Volatile private var inRange = false
    @Volatile private var advertised: ScanResult? = null
    @Volatile private var link: Link? = null

    /** One GATT connection: the app's gatt, its own callback, and the lock's TX characteristic. */
    private inner class Link(val gatt: BluetoothGatt, val appCallback: BluetoothGattCallback, val tx: BluetoothGattCharacteristic)

    val isConnected: Boolean get() = link != null

    internal fun start() {
        inRange = true
        shadowOf(device).setName(lock.name)
        shadowOf(device).setGattConnectionInterceptor { gatt -> onNewConnection(gatt) }
        advertise()
    }

    internal fun stop() {
        inRange = false
        dropConnection()
        withdrawAdvertisement()
        executor.shutdown()
    }

    /** (Re)places the device's advertisement: as itself, or as its DFU bootloader. */
    fun advertise() {
        if (!inRange) return
        val name = if (lock.inDfu) "JDFU-" + lock.serial else lock.name
        val out = java.io.ByteArrayOutputStream()
        out.write(byteArrayOf(2, 0x01, 0x06))
        val nameBytes = name.toByteArray(Charsets.US_ASCII)
        out.write(nameBytes.size + 1)
        out.write(0x09)
        out.write(nameBytes)
        if (!lock.inDfu) {
            val data = lock.manufacturerData()
            out.write(data.size + 3)
            out.write(0xFF)
            out.write(lock.companyId and 0xFF)
            out.write(lock.companyId shr 8 and 0xFF)
            out.write(data)
        }
        val result = ScanResult(device, ScanRecord.parseFromBytes(out.toByteArray()), -55, SystemClock.elapsedRealtimeNanos())
        withdrawAdvertisement()
        advertised = result
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        val running: Set<ScanCallback> = scanner.scanCallbacks
        running.forEach { it.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** Removes the stored advertisement from the scanner shadow, which has no call for it. */
    private fun withdrawAdvertisement() {
        val old = advertised ?: return
        advertised = null
        try {
            val scanner = shadowOf(adapter.bluetoothLeScanner)
            val field = scanner.javaClass.getDeclaredField("scanResults").apply { isAccessible = true }
            (field.get(scanner) as MutableSet<*>).remove(old)
        } catch (e: ReflectiveOperationException) {
            Log.w(TAG, "cannot withdraw advertisement: $e")
        }
    }

    /** Runs on the app's connecting thread, inside connectGatt. */
    private fun onNewConnection(gatt: BluetoothGatt) {
        if (!inRange || lock.inDfu) return // never answers: the app's connection attempt times out
        val shadow = shadowOf(gatt)
        val service = BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val rx = BluetoothGattCharacteristic(
            UART_RX,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        val tx = BluetoothGattCharacteristic(
            UART_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ
        )
        tx.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(rx)
        service.addCharacteristic(tx)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(tx)
        val appCallback = shadow.gattCallback
        val newLink = Link(gatt, appCallback, tx)
        shadow.gattCallback = Wrapper(newLink)
        dropConnection()
        link = newLink
        executor.schedule({
            if (link === newLink) {
                shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device)
                shadow.notifyConnection(lock.address)
            }
        }, 10, TimeUnit.MILLISECONDS)
    }

    /** Ends the connection from the lock's side. */
    fun dropConnection() {
        val old = link ?: return
        link = null
        lock.connectionClosed()
        forgetInManager()
        shadowOf(old.gatt).notifyDisconnection(lock.address)
    }

    /** The manager shadow keeps added devices for good; a closed link must read as disconnected. */
    private fun forgetInManager() {
        try {
            val field = ShadowBluetoothManager::class.java.getDeclaredField("bleDevices").apply { isAccessible = true }
            val entry = Class.forName(ShadowBluetoothManager::class.java.name + "\$BleDevice")
                .getDeclaredMethod("device").apply { isAccessible = true }
            synchronized(field.get(null)!!) {
                (field.get(null) as MutableList<*>).removeAll { entry.invoke(it) == device }
            }
        } catch (e: ReflectiveOperationException) {
            Log.w(TAG, "cannot mark $device disconnected: $e")
        }
    }

    private fun onWrite(from: Link, frame: ByteArray) {
        executor.execute {
            val answers = lock.answer(frame)
            for ((i, answer) in answers.withIndex()) {
                if (i > 0) Thread.sleep(lock.stepMillis)
                notify(from, answer)
            }
            if (lock.inDfu) {
                // The lock reboots into its DFU bootloader: the link drops and the advertisement changes.
                Thread.sleep(lock.stepMillis)
                if (link === from) dropConnection()
                advertise()
            }
        }
    }

    /** Sends one notification on TX, if this link is still up and the app enabled notifications. */
    private fun notify(to: Link, value: ByteArray) {
        if (link !== to) return
        val cccd = to.tx.getDescriptor(CCCD)
        if (!cccd.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            Log.w(TAG, "notifications off, answer dropped: " + StandInLock.hex(value))
            return
        }
        synchronized(to.tx) {
            to.tx.value = value
            to.appCallback.onCharacteristicChanged(to.gatt, to.tx)
        }
    }

    /** Hands every callback on to the app's, and passes writes on RX to the lock. */
    private inner class Wrapper(private val l: Link) : BluetoothGattCallback() {
        private val app = l.appCallback

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link === l) {
                link = null
                lock.connectionClosed()
                forgetInManager()
            }
            app.onConnectionStateChange(gatt, status, newState)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val frame = characteristic.value?.copyOf()
            app.onCharacteristicWrite(gatt, characteristic, status)
            if (characteristic.uuid == UART_RX && frame != null && status == BluetoothGatt.GATT_SUCCESS) onWrite(l, frame)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
        override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = app.onCharacteristicRead(gatt, c, status)
        override fun onCharacteristicChanged(gatt: BluetoothGatt, c: BluetoothGattCharacteristic) = app.onCharacteristicChanged(gatt, c)
        override fun onDescriptorRead(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorRead(gatt, d, status)
        override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(gatt, d, status)
        override fun onReliableWriteCompleted(gatt: BluetoothGatt, status: Int) = app.onReliableWriteCompleted(gatt, status)
        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) = app.onReadRemoteRssi(gatt, rssi, status)
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
        override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = app.onPhyUpdate(gatt, txPhy, rxPhy, status)
        override fun onPhyRead(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = app.onPhyRead(gatt, txPhy, rxPhy, status)
        override fun onServiceChanged(gatt: BluetoothGatt) = app.onServiceChanged(gatt)
        override fun onConnectionUpdated(gatt: BluetoothGatt, interval: Int, latency: Int, timeout: Int, status: Int) =
            app.onConnectionUpdated(gatt, interval, latency, timeout, status)
    }

    companion object {
        private const val TAG = "StandInLock"
        val UART_SERVICE: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        val UART_RX: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        val UART_TX: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /**
         * Idles the main looper in a short loop until [done] holds or [millis] pass (the app
         * observes RxAndroidBle, which runs on its own threads, on the main thread). Call it from
         * the test thread. Returns whether [done] held.
         */
        fun awaitMain(millis: Long = 5_000, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + millis
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return true
                if (System.currentTimeMillis() > end) return false
                Thread.sleep(10)
            }
        }
    }
}
