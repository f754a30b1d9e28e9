package com.rendatia.januslock.lock

import com.rendatia.januslock.lock.StandInLock.Companion.bytes
import com.rendatia.januslock.lock.StandInLock.Companion.hex
import com.rendatia.januslock.lock.StandInLock.Companion.status

/**
 * Stand-in (test scope) for the L700's keypad, a device that cannot be had here. It advertises as
 * BluetoothDevice.BleKeypad's scan expects ("L700Key", its serial in the manufacturer data),
 * keeps the lock it is paired with, its enrolled fingerprints and its firmware version, and
 * answers every frame BleKeypad writes the way BleKeypad.processResponse reads it. [comeInRange]
 * puts it on Robolectric's Bluetooth through the same [LockRadio] as the lock.
 */
class StandInKeypad(
    /** Four serial bytes as eight hex characters. */
    serial: String = "5678ef01",
    /** The firmware version it reports: eight ASCII digits. */
    val version: String = "20250731",
    address: String? = null
) : OnTheAir {
    override val serial: String = serial.lowercase()
    override val address: String = address ?: ("D0:" + this.serial.chunked(2).joinToString(":") + ":02").uppercase()
    override val name: String = "L700Key"
    override val companyId: Int = 0xFFFF

    /** Milliseconds between the answers of one frame (the fingerprint steps). */
    @Volatile override var stepMillis: Long = 30

    private var _pairedLock: String? = null
    private val _fingerprints = LinkedHashSet<Int>()
    private var _inDfu = false
    private var enrolmentFailure: Int? = null

    /** When true, it refuses the lock's pairing (a non-zero result in its f102 answer). */
    @Volatile var refusePairing = false

    @Volatile var radio: LockRadio? = null
        private set

    fun comeInRange(): StandInKeypad {
        if (radio == null) radio = LockRadio(this).also { it.start() }
        return this
    }

    fun leaveRange() {
        radio?.stop()
        radio = null
    }

    /** The hardware id of the lock it was paired with (pairKeypad), or null. */
    val pairedLock: String? @Synchronized get() = _pairedLock
    override val inDfu: Boolean @Synchronized get() = _inDfu
    @Synchronized fun fingerprints(): Set<Int> = LinkedHashSet(_fingerprints)

    /** The next enrolment fails after the first finger with [reason] in byte 3. */
    @Synchronized fun failNextEnrolment(reason: Int = StandInLock.DUPLICATE_FINGER) { enrolmentFailure = reason }

    /** Leaves the DFU bootloader and advertises as a keypad again. */
    override fun leaveDfu() {
        synchronized(this) { _inDfu = false }
        radio?.advertise()
    }

    /** Its serial, as BleKeypad.filterDevice reads the first four bytes. */
    override fun manufacturerData(): ByteArray = bytes(serial).copyOf(4)

    override fun connectionClosed() {}

    @Synchronized override fun answer(frame: ByteArray): List<ByteArray> {
        val hex = hex(frame)
        return when (hex.take(4)) {
            "aaaa" -> listOf(handshake("aaaa"))
            // In pairing mode the keypad asks to be paired after its handshake, naming the lock it holds.
            "aabb" -> listOf(handshake("aabb"), bytes("f101" + (_pairedLock ?: "").take(12)))
            "aacc" -> { _pairedLock = null; listOf(status("f103", 0)) }
            "f101" -> if (refusePairing) listOf(status("f102", 1)) else { _pairedLock = hex.substring(4, 20); listOf(status("f102", 0)) }
            "f201" -> addFingerprint()
            "f001" -> { _inDfu = true; emptyList() }
            else -> emptyList()
        }
    }

    /** Serial in bytes 2-5, version as ASCII in bytes 10-17. */
    private fun handshake(header: String): ByteArray =
        bytes(header + serial + "00000000" + hex(version.toByteArray(Charsets.US_ASCII)))

    /** Asks for the finger three times (1, 2, 3), to lift it in between (4), then gives the id. */
    private fun addFingerprint(): List<ByteArray> {
        val failure = enrolmentFailure
        enrolmentFailure = null
        if (failure != null) return listOf(status("f201", 1), status("f201", 4), status("f201", 5, failure))
        val id = (1..0xFFFF).first { it !in _fingerprints }
        _fingerprints += id
        return listOf(
            status("f201", 1), status("f201", 4), status("f201", 2), status("f201", 4),
            status("f201", 3), status("f201", 0, id and 0xFF, id shr 8 and 0xFF)
        )
    }
}
