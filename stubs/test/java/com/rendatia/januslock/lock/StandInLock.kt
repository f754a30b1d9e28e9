package com.rendatia.januslock.lock

import java.time.Duration
import java.time.LocalDateTime

/**
 * Stand-in (test scope) for one Janus smart lock, a device that cannot be had here. It keeps the
 * lock's state (pairing, AES key, tokens, passcodes, fingerprints, settings, clock, unlock
 * history) and answers every 20-byte frame MainActivity writes the way MainActivity's
 * processResponse reads it. Frames are plain (the app encrypts nothing); the AES key the app sends
 * in pair2 is only kept (the app's unbind carries the key it holds, which after a profile load is
 * none, so unbind does not compare it).
 *
 * [comeInRange] puts it on Robolectric's Bluetooth ([LockRadio]) so the real RxAndroidBle finds and
 * connects to it; [answer] is the frame logic alone. Hooks read its state and make it refuse.
 *
 * Answers, byte 2 being the status (0 ok): 1 refused token / already paired / unknown slot,
 * 2 not paired or out of order, 3 bad value, 5 fingerprint enrolment failed (reason in byte 3).
 */
class StandInLock(
    /** Four serial bytes as eight hex characters, advertised in the manufacturer data. */
    serial: String = "1234abcd",
    val model: LockModel = LockModel.L100,
    /** Eight bytes in hex, sent in the handshake; the app later scans for a serial it contains. */
    hardwareId: String? = null,
    /** The Bluetooth address; by default made from the serial. */
    address: String? = null,
    /** The advertised name; by default the model's. */
    override val name: String = model.advertisedName,
    override val companyId: Int = 0xFFFF,
    val firmwareMajor: Int = 1,
    val firmwareMinor: Int = 0,
    /** Raw battery value of the handshake (Utils.getBatteryLevel reads it per model). */
    @Volatile var batteryVoltage: Int = model.fullBatteryVoltage,
    paired: Boolean = false,
    /** The AES key (16 bytes, hex) a paired lock holds. */
    aesKey: String? = null,
    /** The master token (tokenId 1) this lock accepts for unlock. */
    masterToken: String? = null,
    /** Further tokens it accepts for unlock: tokenRaw (hex) to tokenId. */
    tokens: Map<String, Int> = emptyMap(),
    /** Keypad passcodes: tokenId to passcode. */
    passcodes: Map<Int, String> = emptyMap(),
    /** Enrolled fingerprints: fingerprintId to the tokenId bound to it (null while unbound). */
    fingerprints: Map<Int, Int?> = emptyMap(),
    /** Unlock records held (not yet flushed); ids ascending. */
    history: List<UnlockRecord> = emptyList(),
    /** Id of the last flushed record (handshake "start"); by default the one before the first held. */
    historyStart: Int? = null,
    clockValid: Boolean = true,
    normalLock: Boolean = false,
    lockSound: Boolean = false,
    autoLock: Boolean = false,
    breakInAlarm: Boolean = false,
    calibrated: Boolean = false,
    leftHanded: Boolean = false,
    /** L700: the latch is pulled back on unlock. */
    unlatch: Boolean = false,
    /** L700: the button on the lock works. */
    buttonEnabled: Boolean = false,
    /** L700: the serial of the keypad paired with it. */
    keypadSerial: String? = null
) : OnTheAir {
    /** One unlock record as getUnlockHistory2 reports it; result 0 is a success. */
    data class UnlockRecord(
        val historyId: Int,
        val tokenId: Int,
        val result: Int = 0,
        val time: LocalDateTime = LocalDateTime.of(2024, 1, 1, 12, 0, 0),
        val version: Int = 0
    )

    override val serial: String = serial.lowercase()
    val hardwareId: String = (hardwareId ?: (this.serial + "00000000")).lowercase()
    override val address: String = address ?: ("D0:" + this.serial.chunked(2).joinToString(":") + ":01").uppercase()

    init {
        require(this.serial.length == 8) { "serial must be eight hex characters" }
        require(this.hardwareId.length == 16) { "hardwareId must be sixteen hex characters" }
    }

    // State. Frames arrive on the radio's thread and hooks run on the test thread: all access
    // goes through synchronized members.
    private var _paired = paired
    private var _aesKey: String? = aesKey?.lowercase() ?: if (paired) PLACEHOLDER_KEY else null
    private var _masterToken: String? = masterToken?.let { tokenKey(it) }
    private val tokensById = LinkedHashMap<Int, String>().apply { tokens.forEach { (raw, id) -> put(id, tokenKey(raw)) } }
    private val _passcodes = LinkedHashMap(passcodes)
    private val _fingerprints = LinkedHashMap(fingerprints)
    private val tokenVersions = HashMap<Int, Int>()
    private val _history = ArrayList(history)
    private var _historyStart = historyStart ?: ((history.firstOrNull()?.historyId ?: 1) - 1)
    private var _historyEnd = history.lastOrNull()?.historyId ?: _historyStart
    private var _clockValid = clockValid
    private var clockBase: LocalDateTime = if (clockValid) LocalDateTime.now() else LocalDateTime.of(2000, 1, 1, 0, 0)
    private var clockSetAt = System.currentTimeMillis()
    private var _normalLock = normalLock
    private var _lockSound = lockSound
    private var _autoLock = autoLock
    private var _breakInAlarm = breakInAlarm
    private var _calibrated = calibrated
    private var _leftHanded = leftHanded
    private var _unlatch = unlatch
    private var _buttonEnabled = buttonEnabled
    private var _lockCount = 0
    private var _adminPasscode: String? = null
    private var _inDfu = false
    private var _keypadSerial: String? = keypadSerial
    private var _keypadVersion: String? = null
    private var _keypadToken: String? = null
    private val calibrationDone = LinkedHashSet<String>()
    private val _received = ArrayList<String>()
    private var _unlockCount = 0

    // Per-connection state, cleared by [connectionClosed].
    private var pairingOpen = false
    private var pendingPasscodeToken: String? = null
    private var pendingFingerprintToken: String? = null
    private var historyCursor = 0

    // Hooks.
    private val refuseOnce = HashMap<String, Int>()
    private val refuseAlways = HashMap<String, Int>()
    private val muted = HashSet<String>()
    private var enrolmentFailure: Int? = null

    /** Milliseconds between the answers of one frame (the fingerprint steps). */
    @Volatile override var stepMillis: Long = 30

    /** Set while [comeInRange] has put the lock on the air. */
    @Volatile var radio: LockRadio? = null
        private set

    // ---- on the air ----

    /** Advertises on Robolectric's Bluetooth and accepts connections (after Phone.setUp()). */
    fun comeInRange(): StandInLock {
        if (radio == null) radio = LockRadio(this).also { it.start() }
        return this
    }

    /** Stops advertising and drops any connection. */
    fun leaveRange() {
        radio?.stop()
        radio = null
    }

    /** Drops the current connection from the lock's side, as a lock that goes out of reach. */
    fun dropConnection() {
        radio?.dropConnection()
    }

    val isConnected: Boolean get() = radio?.isConnected == true

    // ---- hooks: state ----

    val paired: Boolean @Synchronized get() = _paired
    val aesKey: String? @Synchronized get() = _aesKey
    val masterToken: String? @Synchronized get() = _masterToken
    val clockValid: Boolean @Synchronized get() = _clockValid
    val normalLock: Boolean @Synchronized get() = _normalLock
    val lockSound: Boolean @Synchronized get() = _lockSound
    val autoLock: Boolean @Synchronized get() = _autoLock
    val breakInAlarm: Boolean @Synchronized get() = _breakInAlarm
    val calibrated: Boolean @Synchronized get() = _calibrated
    val leftHanded: Boolean @Synchronized get() = _leftHanded
    val unlatch: Boolean @Synchronized get() = _unlatch
    val buttonEnabled: Boolean @Synchronized get() = _buttonEnabled
    /** How often the lock was locked by a lock command. */
    val lockCount: Int @Synchronized get() = _lockCount
    val adminPasscode: String? @Synchronized get() = _adminPasscode
    override val inDfu: Boolean @Synchronized get() = _inDfu
    /** The L700's keypad: its serial, the version the app reported and the pairing's token. */
    val keypadSerial: String? @Synchronized get() = _keypadSerial
    val keypadVersion: String? @Synchronized get() = _keypadVersion
    val keypadToken: String? @Synchronized get() = _keypadToken
    val unlockCount: Int @Synchronized get() = _unlockCount
    val historyStart: Int @Synchronized get() = _historyStart
    val historyEnd: Int @Synchronized get() = _historyEnd

    /** The handshake's flag byte as the lock would send it now. */
    val flags: Int @Synchronized get() = flagByte()

    /** The lock's clock now. */
    @Synchronized fun clock(): LocalDateTime = now()

    @Synchronized fun passcodes(): Map<Int, String> = LinkedHashMap(_passcodes)
    @Synchronized fun fingerprints(): Map<Int, Int?> = LinkedHashMap(_fingerprints)
    /** Tokens accepted for unlock besides the master token: tokenId to tokenRaw (padded hex). */
    @Synchronized fun tokens(): Map<Int, String> = LinkedHashMap(tokensById)
    @Synchronized fun history(): List<UnlockRecord> = ArrayList(_history)
    @Synchronized fun calibrationSteps(): Set<String> = LinkedHashSet(calibrationDone)

    /** Every frame received, in hex, oldest first. */
    @Synchronized fun received(): List<String> = ArrayList(_received)

    /** The command names of the frames received, oldest first (names as in MainActivity.HEADER). */
    @Synchronized fun receivedCommands(): List<String> = _received.map { COMMANDS[it.take(4)] ?: it.take(4) }

    // ---- hooks: set up and misbehave ----

    @Synchronized fun setMasterToken(tokenRaw: String?) { _masterToken = tokenRaw?.let { tokenKey(it) } }

    /** Accepts [tokenRaw] for unlock as [tokenId], as after a sync. */
    @Synchronized fun acceptToken(tokenRaw: String, tokenId: Int, version: Int = 0) {
        tokensById[tokenId] = tokenKey(tokenRaw)
        tokenVersions[tokenId] = version
    }

    @Synchronized fun addRecord(tokenId: Int, result: Int = 0, time: LocalDateTime = now(), version: Int = 0): UnlockRecord =
        record(tokenId, result, time, version)

    @Synchronized fun setClockValid(valid: Boolean) { _clockValid = valid }

    /** The next frame of [command] (a HEADER name) is answered with [status] and changes nothing. */
    @Synchronized fun refuseNext(command: String, status: Int = 0xEE) { refuseOnce[command] = status }

    /** Every frame of [command] is answered with [status] until [stopRefusing]. */
    @Synchronized fun refuseAlways(command: String, status: Int = 0xEE) { refuseAlways[command] = status }

    @Synchronized fun stopRefusing(command: String) { refuseAlways.remove(command); refuseOnce.remove(command) }

    /** Frames of [command] get no answer at all (the app's command timer then runs out). */
    @Synchronized fun mute(command: String) { muted += command }

    @Synchronized fun unmute(command: String) { muted -= command }

    /** The next fingerprint enrolment fails after the first finger with [reason] in byte 3. */
    @Synchronized fun failNextEnrolment(reason: Int = DUPLICATE_FINGER) { enrolmentFailure = reason }

    /** Someone types [code] on the lock's keypad: true and a history record when it is known. */
    @Synchronized fun enterPasscode(code: String): Boolean {
        val tokenId = _passcodes.entries.firstOrNull { it.value == code }?.key ?: return false
        record(tokenId, 0, now(), tokenVersions[tokenId] ?: 0)
        _unlockCount++
        return true
    }

    /** Someone lays enrolled finger [fingerprintId] on the sensor: true when it is bound to a token. */
    @Synchronized fun touchFinger(fingerprintId: Int): Boolean {
        val tokenId = _fingerprints[fingerprintId] ?: return false
        record(tokenId, 0, now(), tokenVersions[tokenId] ?: 0)
        _unlockCount++
        return true
    }

    /** Leaves the DFU bootloader and advertises as a lock again. */
    override fun leaveDfu() {
        synchronized(this) { _inDfu = false }
        radio?.advertise()
    }

    // ---- frames ----

    /**
     * Answers one frame the app wrote: the notifications the lock sends back, in order (several
     * only for addFingerprint), or none.
     */
    @Synchronized override fun answer(frame: ByteArray): List<ByteArray> {
        val hex = hex(frame)
        _received += hex
        val header = hex.take(4)
        val command = COMMANDS[header] ?: return emptyList()
        if (command in muted || command == "sync") return emptyList()
        val refusal = refuseOnce.remove(command) ?: refuseAlways[command]
        if (refusal != null) return listOf(refused(command, header, refusal))
        return when (command) {
            "heartbeat" -> listOf(status(header, 0))
            "handshake" -> listOf(handshake())
            "pair1" -> listOf(pair1(frame))
            "pair2" -> listOf(pair2(frame))
            "getTokenVersion" -> listOf(status(header, 0, 0, 0))
            "unlock" -> listOf(unlock(frame))
            "lock" -> listOf(lock(frame))
            "getUnlockHistory1" -> listOf(history1())
            "getUnlockHistory2" -> listOf(history2())
            "getUnlockHistory3" -> { historyCursor = 0; listOf(status(header, 0)) }
            "flushUnlockHistoryUntil" -> listOf(flush(frame))
            "updateAdminPasscode" -> listOf(adminPasscode(frame))
            "updateClock" -> listOf(updateClock(frame))
            "updatePasscode1" -> listOf(pendingToken(frame, header, true))
            "updatePasscode2" -> listOf(updatePasscode2(frame))
            "removePasscode" -> listOf(removePasscode(frame))
            "setNormalLock", "setLockSound", "setAutoLock", "setBreakInAlarm", "setLockDirection",
            "setUnlatch", "setButtonEnabled" -> listOf(setting(command, header, frame[2].toInt() and 0xFF))
            "unbind" -> listOf(unbind())
            "addFingerprint" -> addFingerprint()
            "updateFingerprint1" -> listOf(pendingToken(frame, header, false))
            "updateFingerprint2" -> listOf(updateFingerprint2(frame))
            "removeFingerprint" -> listOf(removeFingerprint(frame))
            "calibrationDoorLocked", "calibrationDoorUnlocked", "calibrationDoorClosedAndLocked",
            "calibrationDoorClosedAndUnlocked", "calibrationDoorSlightlyOpen",
            "calibrationDoorClosedAndUnlockedLossen", "calibrationDoorUnlockedLossen" -> listOf(calibration(command, header))
            "pairKeypad" -> listOf(pairKeypad(frame))
            "unpairKeypad" -> listOf(unpairKeypad(frame))
            "enterDfu" -> { _inDfu = true; listOf(status(header, 0)) }
            else -> emptyList()
        }
    }

    /** A connection ended: what was open in it (pairing, half-sent tokens, history read) is dropped. */
    @Synchronized override fun connectionClosed() {
        pairingOpen = false
        pendingPasscodeToken = null
        pendingFingerprintToken = null
        historyCursor = 0
    }

    /** The advertised manufacturer data: serial (4), model code (2), paired flag (1). */
    @Synchronized override fun manufacturerData(): ByteArray = bytes(serial + model.advertisedCode + if (_paired) "01" else "00")

    private fun refused(command: String, header: String, code: Int): ByteArray = when (command) {
        // The settings answers carry the value the lock keeps, which the app stores either way.
        "setNormalLock", "setLockSound", "setAutoLock", "setBreakInAlarm", "setLockDirection",
        "setUnlatch", "setButtonEnabled" -> status(header, code, if (settingOf(command)) 1 else 0)
        "handshake" -> handshake()
        else -> status(header, code)
    }

    private fun handshake(): ByteArray = bytes(
        model.handshakeHeader + hardwareId +
            b(firmwareMajor) + b(firmwareMinor) + le16(batteryVoltage) +
            b(if (_clockValid) 1 else 0) + b(flagByte()) +
            le16(_historyStart) + le16(_historyEnd)
    )

    private fun pair1(frame: ByteArray): ByteArray {
        val id = hex(frame).substring(4, 20)
        val code = when {
            _paired -> 1
            id != hardwareId -> 2
            else -> 0
        }
        pairingOpen = code == 0
        return status("0101", code)
    }

    private fun pair2(frame: ByteArray): ByteArray {
        if (!pairingOpen) return status("0102", 2)
        pairingOpen = false
        _paired = true
        _aesKey = hex(frame).substring(4, 36)
        // The defaults MainActivity's pair2 branch gives its copy of the lock.
        if (model.isHandle) _normalLock = false else _lockSound = true
        radio?.advertise()
        return status("0102", 0)
    }

    private fun unlock(frame: ByteArray): ByteArray {
        if (!_paired) return status("0401", 2)
        val token = tokenKey(hex(frame).substring(4))
        val tokenId = when {
            token == _masterToken -> 1
            else -> tokensById.entries.firstOrNull { it.value == token }?.key
        } ?: return status("0401", 1)
        record(tokenId, 0, now(), tokenVersions[tokenId] ?: 0)
        _unlockCount++
        return status("0401", 0, tokenId and 0xFF, tokenId shr 8 and 0xFF)
    }

    /** Locks with a token unlock accepts; no history record. */
    private fun lock(frame: ByteArray): ByteArray {
        if (!_paired) return status("0402", 2)
        val token = tokenKey(hex(frame).substring(4))
        if (token != _masterToken && token !in tokensById.values) return status("0402", 1)
        _lockCount++
        return status("0402", 0)
    }

    private fun history1(): ByteArray {
        historyCursor = 0
        return bytes("0501" + b(0) + le16(_history.size))
    }

    private fun history2(): ByteArray {
        val r = _history.getOrNull(historyCursor) ?: return status("0502", 1)
        historyCursor++
        val t = r.time
        return bytes(
            "0502" + b(0) + le16(r.tokenId) + b(r.result) +
                b(t.year / 100) + b(t.year % 100) + b(t.monthValue) + b(t.dayOfMonth) +
                b(t.hour) + b(t.minute) + b(t.second) + b(t.dayOfWeek.value % 7) +
                le16(r.version) + le16(r.historyId)
        )
    }

    private fun flush(frame: ByteArray): ByteArray {
        val until = u16(frame, 2)
        if (until < _historyStart || until > _historyEnd) return status("0b01", 1)
        _history.removeAll { it.historyId <= until }
        _historyStart = until
        historyCursor = 0
        return status("0b01", 0)
    }

    private fun adminPasscode(frame: ByteArray): ByteArray {
        if (!_paired) return status("0601", 2)
        val length = frame[2].toInt() and 0xFF
        if (length !in 4..12 || frame.size < 3 + length) return status("0601", 3)
        _adminPasscode = String(frame, 3, length, Charsets.US_ASCII)
        return status("0601", 0)
    }

    private fun updateClock(frame: ByteArray): ByteArray {
        val v = (2..9).map { frame[it].toInt() and 0xFF }
        val time = try {
            LocalDateTime.of(v[0] * 100 + v[1], v[2], v[3], v[4], v[5], v[6])
        } catch (e: Exception) {
            return status("0701", 3)
        }
        clockBase = time
        clockSetAt = System.currentTimeMillis()
        _clockValid = true
        return status("0701", 0)
    }

    private fun pendingToken(frame: ByteArray, header: String, passcode: Boolean): ByteArray {
        if (!_paired) return status(header, 2)
        val token = tokenKey(hex(frame).substring(4))
        if (passcode) pendingPasscodeToken = token else pendingFingerprintToken = token
        return status(header, 0)
    }

    private fun updatePasscode2(frame: ByteArray): ByteArray {
        val token = pendingPasscodeToken ?: return status("0802", 2)
        val tokenId = u16(frame, 2)
        val length = frame[4].toInt() and 0xFF
        if (frame.size < 5 + length) return status("0802", 3)
        val code = String(frame, 5, length, Charsets.US_ASCII)
        if (length < 4 || !code.all { it.isDigit() }) return status("0802", 3)
        pendingPasscodeToken = null
        _passcodes[tokenId] = code
        tokensById[tokenId] = token
        return status("0802", 0, tokenId and 0xFF, tokenId shr 8 and 0xFF)
    }

    private fun removePasscode(frame: ByteArray): ByteArray {
        if (!_paired) return status("0a01", 2)
        val tokenId = u16(frame, 2)
        _passcodes.remove(tokenId)
        tokensById.remove(tokenId)
        return status("0a01", 0, tokenId and 0xFF, tokenId shr 8 and 0xFF)
    }

    private fun setting(command: String, header: String, value: Int): ByteArray {
        if (!_paired) return status(header, 2, if (settingOf(command)) 1 else 0)
        if (value > 1) return status(header, 3, if (settingOf(command)) 1 else 0)
        val on = value == 1
        when (command) {
            "setNormalLock" -> _normalLock = on
            "setLockSound" -> _lockSound = on
            "setAutoLock" -> _autoLock = on
            "setBreakInAlarm" -> _breakInAlarm = on
            "setLockDirection" -> _leftHanded = on
            "setUnlatch" -> _unlatch = on
            "setButtonEnabled" -> _buttonEnabled = on
        }
        return status(header, 0, value)
    }

    private fun settingOf(command: String): Boolean = when (command) {
        "setNormalLock" -> _normalLock
        "setLockSound" -> _lockSound
        "setAutoLock" -> _autoLock
        "setBreakInAlarm" -> _breakInAlarm
        "setUnlatch" -> _unlatch
        "setButtonEnabled" -> _buttonEnabled
        else -> _leftHanded
    }

    private fun unbind(): ByteArray {
        if (!_paired) return status("1001", 2)
        _paired = false
        _aesKey = null
        _masterToken = null
        tokensById.clear()
        _passcodes.clear()
        _fingerprints.clear()
        _adminPasscode = null
        radio?.advertise()
        return status("1001", 0)
    }

    /** Asks for the finger three times (1, 2, 3), to lift it in between (4), then gives the id. */
    private fun addFingerprint(): List<ByteArray> {
        if (!_paired) return listOf(status("1101", 5, 0))
        val failure = enrolmentFailure
        enrolmentFailure = null
        if (failure != null) return listOf(status("1101", 1), status("1101", 4), status("1101", 5, failure))
        val id = (1..0xFFFF).first { it !in _fingerprints }
        _fingerprints[id] = null
        return listOf(
            status("1101", 1), status("1101", 4), status("1101", 2), status("1101", 4),
            status("1101", 3), status("1101", 0, id and 0xFF, id shr 8 and 0xFF)
        )
    }

    private fun updateFingerprint2(frame: ByteArray): ByteArray {
        val token = pendingFingerprintToken ?: return status("1202", 2)
        val tokenId = u16(frame, 2)
        val fingerprintId = frame[4].toInt() and 0xFF
        // With a keypad, a finger the keypad enrolled (and checks) is bound as well.
        if (fingerprintId !in _fingerprints && _keypadSerial == null) return status("1202", 1)
        pendingFingerprintToken = null
        _fingerprints[fingerprintId] = tokenId
        tokensById[tokenId] = token
        return status("1202", 0, tokenId and 0xFF, tokenId shr 8 and 0xFF)
    }

    private fun removeFingerprint(frame: ByteArray): ByteArray {
        if (!_paired) return status("1301", 2)
        val tokenId = u16(frame, 2)
        _fingerprints.entries.removeAll { it.value == tokenId }
        tokensById.remove(tokenId)
        return status("1301", 0, tokenId and 0xFF, tokenId shr 8 and 0xFF)
    }

    /** One keypad: its serial (4 bytes) and version (8 ASCII digits); the answer gives a new token. */
    private fun pairKeypad(frame: ByteArray): ByteArray {
        if (!_paired) return status("1501", 2)
        val serial = hex(frame).substring(4, 12)
        if (_keypadSerial != null && _keypadSerial != serial) return status("1501", 1)
        _keypadSerial = serial
        _keypadVersion = String(frame, 6, 8, Charsets.US_ASCII)
        _keypadToken = hex(ByteArray(8).also { java.security.SecureRandom().nextBytes(it) })
        return bytes("1501" + b(0) + _keypadToken)
    }

    private fun unpairKeypad(frame: ByteArray): ByteArray {
        if (!_paired) return status("1502", 2)
        if (_keypadSerial == null || hex(frame).substring(4, 12) != _keypadSerial) return status("1502", 1)
        _keypadSerial = null
        _keypadVersion = null
        _keypadToken = null
        return status("1502", 0)
    }

    /**
     * Closed-and-locked, closed-and-unlocked (on an L700 then its loosen step), then slightly-open
     * completes a door calibration.
     */
    private fun calibration(command: String, header: String): ByteArray {
        if (!_paired) return status(header, 2)
        calibrationDone += command
        if (command == "calibrationDoorSlightlyOpen" &&
            "calibrationDoorClosedAndLocked" in calibrationDone && "calibrationDoorClosedAndUnlocked" in calibrationDone &&
            (model != LockModel.L700 || "calibrationDoorClosedAndUnlockedLossen" in calibrationDone)
        ) {
            _calibrated = true
        }
        return status(header, 0)
    }

    private fun record(tokenId: Int, result: Int, time: LocalDateTime, version: Int): UnlockRecord {
        _historyEnd = (_historyEnd + 1) and 0xFFFF
        val r = UnlockRecord(_historyEnd, tokenId, result, time.withNano(0), version)
        _history += r
        return r
    }

    private fun flagByte(): Int =
        (if (_normalLock) 1 else 0) or (if (_lockSound) 2 else 0) or (if (_autoLock) 4 else 0) or
            (if (_breakInAlarm) 8 else 0) or (if (_calibrated) 0x80 else 0)

    private fun now(): LocalDateTime = clockBase.plus(Duration.ofMillis(System.currentTimeMillis() - clockSetAt))

    companion object {
        const val DUPLICATE_FINGER = 25
        const val BAD_QUALITY = 33
        /** The key MainActivity's pair2 and unbind frames carry. */
        const val PLACEHOLDER_KEY = "aaaaaaaabbbbbbbbccccccccdddddddd"

        /** Request header (hex) to command name, as in MainActivity.HEADER. */
        val COMMANDS: Map<String, String> = linkedMapOf(
            "aa55" to "heartbeat", "aabb" to "handshake",
            "0101" to "pair1", "0102" to "pair2", "0201" to "getTokenVersion",
            "0401" to "unlock", "0402" to "lock", "0501" to "getUnlockHistory1", "0502" to "getUnlockHistory2",
            "0503" to "getUnlockHistory3", "0b01" to "flushUnlockHistoryUntil",
            "0601" to "updateAdminPasscode", "0701" to "updateClock",
            "0801" to "updatePasscode1", "0802" to "updatePasscode2", "0a01" to "removePasscode",
            "0901" to "setNormalLock", "0902" to "setLockSound", "0903" to "setAutoLock",
            "0904" to "setBreakInAlarm", "0905" to "setLockDirection", "0906" to "setUnlatch",
            "0907" to "setButtonEnabled", "1001" to "unbind",
            "1101" to "addFingerprint", "1201" to "updateFingerprint1", "1202" to "updateFingerprint2",
            "1301" to "removeFingerprint",
            "1401" to "calibrationDoorLocked", "1402" to "calibrationDoorUnlocked",
            "1403" to "calibrationDoorClosedAndLocked", "1405" to "calibrationDoorClosedAndUnlocked",
            "1404" to "calibrationDoorSlightlyOpen", "1406" to "calibrationDoorClosedAndUnlockedLossen",
            "1407" to "calibrationDoorUnlockedLossen", "1501" to "pairKeypad", "1502" to "unpairKeypad",
            "f001" to "enterDfu", "ffff" to "sync"
        )

        /** A token as the lock compares it: lower-case hex, padded with 00 to the 18 bytes after a header. */
        fun tokenKey(hex: String): String = hex.lowercase().padEnd(36, '0')

        fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and 0xFF) }

        /** Hex to a frame, padded with 00 to 20 bytes as the app pads its own. */
        fun bytes(hex: String): ByteArray = hex.padEnd(40, '0').chunked(2).map { it.toInt(16).toByte() }.toByteArray()

        private fun b(v: Int) = "%02x".format(v and 0xFF)
        private fun le16(v: Int) = b(v) + b(v shr 8)
        private fun u16(frame: ByteArray, at: Int) = (frame[at].toInt() and 0xFF) or ((frame[at + 1].toInt() and 0xFF) shl 8)
        internal fun status(header: String, code: Int, vararg values: Int) =
            bytes(header + b(code) + values.joinToString("") { b(it) })
    }
}
