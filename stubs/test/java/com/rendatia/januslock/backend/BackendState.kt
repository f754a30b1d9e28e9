// Stand-in for the lock backend and the account server, which cannot be had here: the state the
// stand-in keeps in memory (accounts, sessions, reset codes, locks, access rights, unlock
// histories, keypads) and every call's work on it. Callers hold the object's monitor.
package com.rendatia.januslock.backend

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** A user; the e-mail (lower case) is the username. password is null for SSO-only accounts. */
internal class Account(val email: String, var first: String, var last: String, val created: String) {
    private var salt: String = ""
    private var hash: String? = null

    fun setPassword(password: String) {
        salt = BackendState.hex(8)
        hash = BackendState.sha256(salt + password)
    }

    fun checkPassword(password: String): Boolean = hash != null && hash == BackendState.sha256(salt + password)
}

internal class Session(val email: String, var expiresAt: Long)

internal class ResetCode(val code: String, val expiresAt: Long)

internal class Weekday(val days: BooleanArray) {
    fun json(): Map<String, Boolean> = NAMES.indices.associate { NAMES[it] to days[it] }

    companion object {
        val NAMES = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
        val ALL = Weekday(BooleanArray(7) { true })
    }
}

/** An access right: a token of a lock with its schedule and, maybe, a passcode or fingerprint. */
internal class AccessToken(val tokenId: Int, val tokenRaw: String, val userEmail: String) {
    var fingerprintId: Int? = null
    var passcode: String? = ""
    var passcodeActivated = false
    var passcodeSynced = false
    var passcodeToBeRemoved = false
    var remainingUnlockCount = 255
    var dateValidFrom: String? = null
    var dateValidTo: String? = null
    var timeValidFrom: String? = null
    var timeValidTo: String? = null
    var weekday = Weekday.ALL
    var version = 1
    var lastUpdate = BackendState.now()

    /** True when the lock holds (or is to hold) a passcode or fingerprint for this token. */
    val onLock: Boolean get() = !passcode.isNullOrBlank() || (fingerprintId ?: 0) > 0
}

internal class History(
    val historyId: Int,
    val date: String,
    val result: Int,
    val tokenId: Int,
    val tokenVersion: Int,
    val updated: String,
    val username: String
)

internal class LockRecord(
    val lockId: String,
    val hardwareId: String,
    val ownerEmail: String,
    val aesKey: String,
    val masterToken: String
) {
    val created = BackendState.now()
    var uuid = ""
    var name = ""
    var alias = ""
    var image = ""
    var hardwareModel: String? = null
    var firmwareVersion = ""
    var batteryLevel = 0
    var isNormalLock = false
    var isLockSoundOn = false
    var isAutoLock = false
    var isBreakInAlarmOn = false
    var isUnlatchOn: Boolean? = null
    var isButtonEnabled: Boolean? = null
    var isCalibrated = false
    var unlockHistoryIdStart = 0
    var unlockHistoryIdEnd = 0

    /** The last history id the backend holds; null until a history arrives. */
    var lastUploadedHistoryId: Int? = null
    val tokens = LinkedHashMap<Int, AccessToken>()
    var nextTokenId = 1
    var keypadSerial: String? = null
    var keypadPairToken: String? = null
    var keypadVersion: String? = null
    val histories = mutableListOf<History>()

    fun hasAccess(email: String) = ownerEmail == email || tokens.values.any { it.userEmail == email }
}

internal class BackendState {
    private val accounts = LinkedHashMap<String, Account>()
    private val ssoUsers = HashMap<String, String>()
    private val sessions = HashMap<String, Session>()
    private val refreshTokens = HashMap<String, String>()
    private val resetCodes = HashMap<String, ResetCode>()
    private val locks = LinkedHashMap<String, LockRecord>()
    var accessLifetimeSeconds = 3600

    fun clear() {
        accounts.clear(); ssoUsers.clear(); sessions.clear(); refreshTokens.clear()
        resetCodes.clear(); locks.clear()
    }

    fun expireAccessTokens() {
        val past = System.currentTimeMillis() - 1
        sessions.values.forEach { it.expiresAt = past }
    }

    fun lastResetCode(email: String): String? = resetCodes[key(email)]?.code

    // ---- accounts and tokens (Auth.Service) ----

    fun register(r: BackendRequest): Map<String, Any?> {
        val email = key(r.text("email"))
        val password = r.field("password")
        if (!email.contains('@')) throw ApiError(400, "invalid_email", "The e-mail address is not valid")
        if (password.isBlank()) throw ApiError(400, "invalid_password", "The password cannot be empty")
        if (accounts.containsKey(email)) {
            throw ApiError(409, "user_exists", "An account with this e-mail already exists")
        }
        val account = Account(email, r.form["firstname"]?.trim() ?: "", r.form["lastname"]?.trim() ?: "", now())
        account.setPassword(password)
        accounts[email] = account
        return userJson(account)
    }

    /** oauth/token: the password grant and the refresh grant (which rotates the refresh token). */
    fun token(r: BackendRequest): Map<String, Any?> {
        return when (r.form["grant_type"]) {
            "password" -> {
                val account = accounts[key(r.form["username"] ?: "")]
                if (account == null || !account.checkPassword(r.form["password"] ?: "")) {
                    throw ApiError(400, "invalid_grant", INVALID_CREDENTIALS, oauth = true)
                }
                issueTokens(account)
            }
            "refresh_token" -> {
                val email = refreshTokens.remove(r.form["refresh_token"] ?: "")
                val account = email?.let { accounts[it] }
                    ?: throw ApiError(400, "invalid_grant", "Invalid grant: refresh token is invalid", oauth = true)
                issueTokens(account)
            }
            null, "" -> throw ApiError(400, "invalid_request", "Missing parameter: grant_type", oauth = true)
            else -> throw ApiError(400, "unsupported_grant_type", "Unsupported grant type: ${r.form["grant_type"]}", oauth = true)
        }
    }

    /**
     * oauth/sso: the token string stands for the provider's user id, so source and token name one
     * user; the first sign-in makes the account, with the e-mail "<token>@<source>.example".
     */
    fun loginSso(r: BackendRequest): Map<String, Any?> {
        val token = r.form["token"]?.trim().orEmpty()
        val source = r.form["source"]?.trim().orEmpty()
        if (token.isEmpty() || source.isEmpty()) {
            throw ApiError(400, "invalid_request", "Missing parameter: token and source", oauth = true)
        }
        val ssoKey = "$source:$token"
        var account = ssoUsers[ssoKey]?.let { accounts[it] }
        if (account == null) {
            val email = key("$token@$source.example")
            account = accounts[email] ?: Account(email, source.replaceFirstChar { it.uppercase() }, "User", now())
            accounts[email] = account
            ssoUsers[ssoKey] = email
        }
        return issueTokens(account)
    }

    /** Makes a 6-digit one-time code and prints it, as the reset mail would carry it. */
    fun forgotPassword(r: BackendRequest): Map<String, Any?> {
        val email = key(r.text("email"))
        if (!accounts.containsKey(email)) throw ApiError(404, "user_not_found", "No account with this e-mail")
        val code = String.format("%06d", random.nextInt(1_000_000))
        resetCodes[email] = ResetCode(code, System.currentTimeMillis() + 15 * 60 * 1000)
        println("[Backend] password reset code for $email: $code")
        return emptyMap()
    }

    /** Sets the new password when the code matches; a code works once. */
    fun changePassword(r: BackendRequest): Map<String, Any?> {
        val email = key(r.text("email"))
        val code = r.field("code").trim()
        val password = r.field("password")
        val account = accounts[email] ?: throw ApiError(404, "user_not_found", "No account with this e-mail")
        val reset = resetCodes[email]
        if (reset == null || reset.code != code || reset.expiresAt < System.currentTimeMillis()) {
            throw ApiError(400, "invalid_code", "The code is wrong or has expired")
        }
        if (password.isBlank()) throw ApiError(400, "invalid_password", "The password cannot be empty")
        resetCodes.remove(email)
        account.setPassword(password)
        return emptyMap()
    }

    /** The account of a known, unexpired access token, else 401. */
    fun authenticate(bearer: String?): Account {
        if (bearer == null) throw ApiError(401, "invalid_token", "Missing access token", oauth = true)
        val session = sessions[bearer] ?: throw ApiError(401, "invalid_token", "Invalid access token", oauth = true)
        if (session.expiresAt <= System.currentTimeMillis()) {
            throw ApiError(401, "invalid_token", "The access token has expired", oauth = true)
        }
        return accounts[session.email] ?: throw ApiError(401, "invalid_token", "Invalid access token", oauth = true)
    }

    private fun issueTokens(account: Account): Map<String, Any?> {
        val access = hex(20)
        val refresh = hex(20)
        sessions[access] = Session(account.email, System.currentTimeMillis() + accessLifetimeSeconds * 1000L)
        refreshTokens[refresh] = account.email
        return linkedMapOf(
            "username" to account.email,
            "access_token" to access,
            "refresh_token" to refresh,
            "token_type" to "Bearer",
            "expires_in" to accessLifetimeSeconds,
            "firstname" to account.first
        )
    }

    // ---- the user (Webservice.Service) ----

    /** The user, and every lock the user owns or holds a token for. */
    fun profile(user: Account): Map<String, Any?> = linkedMapOf(
        "user" to userJson(user),
        "locks" to locks.values.filter { it.hasAccess(user.email) }.map { lockJson(it, user) }
    )

    /** Deletes the user with their sessions, owned locks and access rights on other locks. */
    fun deleteAccount(user: Account): Map<String, Any?> {
        val email = user.email
        accounts.remove(email)
        sessions.values.removeIf { it.email == email }
        refreshTokens.values.removeIf { it == email }
        resetCodes.remove(email)
        ssoUsers.values.removeIf { it == email }
        locks.values.removeIf { it.ownerEmail == email }
        locks.values.forEach { lock -> lock.tokens.values.removeIf { it.userEmail == email } }
        return emptyMap()
    }

    // ---- locks ----

    /**
     * Registers a paired lock with a new id, AES key and master token (token 1, the owner's).
     * The owner pairing a lock again (after a reset) gets a fresh record.
     */
    fun registerLock(user: Account, r: BackendRequest): Map<String, Any?> {
        val hardwareId = r.text("hardwareId").lowercase()
        val existing = locks.values.firstOrNull { it.hardwareId == hardwareId }
        if (existing != null) {
            if (existing.ownerEmail != user.email) {
                throw ApiError(409, "lock_registered", "This lock is already paired with another account")
            }
            locks.remove(existing.lockId)
        }
        val lock = LockRecord(hex(12), hardwareId, user.email, hex(16), hex(16))
        val master = AccessToken(lock.nextTokenId++, lock.masterToken, user.email)
        master.passcodeSynced = true
        lock.tokens[master.tokenId] = master
        locks[lock.lockId] = lock
        return linkedMapOf("lockId" to lock.lockId, "aesKey" to lock.aesKey, "masterToken" to lock.masterToken)
    }

    /** Stores the lock's settings; a left-out isUnlatchOn or isButtonEnabled keeps its value. */
    fun updateLockInfo(user: Account, lockId: String, r: BackendRequest): Map<String, Any?> {
        val lock = lockOf(user, lockId, ownerOnly = false)
        val uuid = r.field("uuid")
        val name = r.field("name")
        val alias = r.field("alias")
        val hardwareModel = r.field("hardwareModel")
        val firmwareVersion = r.field("firmwareVersion")
        val batteryLevel = r.int("batteryLevel")
        val image = r.field("image")
        val isNormalLock = r.bool("isNormalLock")
        val isLockSoundOn = r.bool("isLockSoundOn")
        val isAutoLock = r.bool("isAutoLock")
        val isBreakInAlarmOn = r.bool("isBreakInAlarmOn")
        val isUnlatchOn = r.optBool("isUnlatchOn")
        val isButtonEnabled = r.optBool("isButtonEnabled")
        val isCalibrated = r.bool("isCalibrated")
        val start = r.int("unlockHistoryIdStart")
        val end = r.int("unlockHistoryIdEnd")
        lock.uuid = uuid; lock.name = name; lock.alias = alias; lock.hardwareModel = hardwareModel
        lock.firmwareVersion = firmwareVersion; lock.batteryLevel = batteryLevel; lock.image = image
        lock.isNormalLock = isNormalLock; lock.isLockSoundOn = isLockSoundOn; lock.isAutoLock = isAutoLock
        lock.isBreakInAlarmOn = isBreakInAlarmOn; lock.isCalibrated = isCalibrated
        if (isUnlatchOn != null) lock.isUnlatchOn = isUnlatchOn
        if (isButtonEnabled != null) lock.isButtonEnabled = isButtonEnabled
        lock.unlockHistoryIdStart = start
        lock.unlockHistoryIdEnd = end
        return emptyMap()
    }

    /** The owner deletes the lock; a guest gives up their access rights on it. */
    fun removeLock(user: Account, lockId: String): Map<String, Any?> {
        val lock = lockOf(user, lockId, ownerOnly = false)
        if (lock.ownerEmail == user.email) locks.remove(lockId)
        else lock.tokens.values.removeIf { it.userEmail == user.email }
        return emptyMap()
    }

    // ---- access rights ----

    /** A new token: an invite of a registered user, a passcode, or a fingerprint (named in passcode). */
    fun grantAccessRight(user: Account, r: BackendRequest): Map<String, Any?> {
        val body = r.body()
        val lock = lockOf(user, body.string("lockId"), ownerOnly = true)
        val recipient = body.optString("recipientUsername")?.trim()?.takeIf { it.isNotEmpty() }?.let { key(it) }
        val fingerprintId = body.optInt("fingerprintId")?.takeIf { it > 0 }
        val passcode = body.optString("passcode")?.trim() ?: ""
        val active = lock.tokens.values.filter { !it.passcodeToBeRemoved }
        val holder: String
        if (recipient != null) {
            if (!accounts.containsKey(recipient)) throw ApiError(404, "user_not_found", "No account with this e-mail")
            if (recipient == lock.ownerEmail) throw ApiError(400, "invalid_recipient", "The owner already has access to this lock")
            if (active.any { it.userEmail == recipient }) {
                throw ApiError(409, "access_right_exists", "This user already has access to this lock")
            }
            holder = recipient
        } else {
            if (fingerprintId == null) {
                if (passcode.length < 4 || !passcode.all { it in '0'..'9' }) {
                    throw ApiError(400, "invalid_passcode", "The passcode must be 4 digits or more")
                }
                if (active.any { it.fingerprintId == null && it.passcode == passcode }) {
                    throw ApiError(409, "passcode_exists", "This passcode is already in use on this lock")
                }
            } else if (active.any { it.fingerprintId == fingerprintId }) {
                throw ApiError(409, "fingerprint_exists", "This fingerprint is already in use on this lock")
            }
            holder = user.email
        }
        val token = AccessToken(lock.nextTokenId++, hex(16), holder)
        token.fingerprintId = fingerprintId
        token.passcode = passcode
        token.passcodeActivated = token.onLock
        readSchedule(token, body)
        lock.tokens[token.tokenId] = token
        return tokenJson(token)
    }

    /** A new schedule for a token; a passcode or fingerprint on the lock then needs a new sync. */
    fun editAccessRight(user: Account, r: BackendRequest): Map<String, Any?> {
        val body = r.body()
        val lock = lockOf(user, body.string("lockId"), ownerOnly = true)
        val token = tokenOf(lock, body.int("tokenId"))
        if (token.tokenId == 1) throw ApiError(400, "invalid_token_id", "The owner's access cannot be edited")
        if (token.passcodeToBeRemoved) throw ApiError(400, "access_right_removed", "This access right is being removed")
        readSchedule(token, body)
        token.version++
        token.lastUpdate = now()
        if (token.onLock) token.passcodeSynced = false
        return tokenJson(token)
    }

    /**
     * An invite goes at once; a passcode or fingerprint stays, marked to be removed, until the
     * lock confirms the removal through confirmPasscodeSynced.
     */
    fun removeAccessRight(user: Account, lockId: String, tokenId: Int): Map<String, Any?> {
        val lock = lockOf(user, lockId, ownerOnly = true)
        val token = tokenOf(lock, tokenId)
        if (tokenId == 1) throw ApiError(400, "invalid_token_id", "The owner's access cannot be removed")
        if (token.onLock || token.passcodeToBeRemoved) {
            token.passcode = null
            token.passcodeToBeRemoved = true
            token.passcodeSynced = false
            token.lastUpdate = now()
        } else {
            lock.tokens.remove(tokenId)
        }
        return emptyMap()
    }

    /** The lock holds the token's change: marks it synced, or drops a removed token. */
    fun confirmPasscodeSynced(user: Account, lockId: String, tokenId: Int): Map<String, Any?> {
        val lock = lockOf(user, lockId, ownerOnly = false)
        val token = tokenOf(lock, tokenId)
        if (token.passcodeToBeRemoved) {
            lock.tokens.remove(tokenId)
        } else {
            token.passcodeSynced = true
            token.passcodeActivated = true
            token.lastUpdate = now()
        }
        return emptyMap()
    }

    private fun readSchedule(token: AccessToken, body: JsonObject) {
        val count = body.int("remainingUnlockCount")
        if (count < 0 || count > 255) throw ApiError.invalid("remainingUnlockCount")
        val dateFrom = checked(body.optString("dateValidFrom"), "yyyy-MM-dd", "dateValidFrom")
        val dateTo = checked(body.optString("dateValidTo"), "yyyy-MM-dd", "dateValidTo")
        val timeFrom = checkedTime(body.optString("timeValidFrom"), "timeValidFrom")
        val timeTo = checkedTime(body.optString("timeValidTo"), "timeValidTo")
        if ((dateFrom == null) != (dateTo == null)) throw ApiError(400, "invalid_request", "Give both dates or none")
        if ((timeFrom == null) != (timeTo == null)) throw ApiError(400, "invalid_request", "Give both times or none")
        if (dateFrom != null && dateFrom > dateTo!!) throw ApiError(400, "invalid_request", "The end date is before the start date")
        val w = body.get("weekday")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw ApiError.missing("weekday")
        val days = BooleanArray(7) { i -> w.get(Weekday.NAMES[i])?.takeIf { !it.isJsonNull }?.asBoolean ?: false }
        token.remainingUnlockCount = count
        token.dateValidFrom = dateFrom
        token.dateValidTo = dateTo
        token.timeValidFrom = timeFrom
        token.timeValidTo = timeTo
        token.weekday = Weekday(days)
    }

    /** An HH:mm time of an access right, or "24:00", which the app sends for the end of the day. */
    private fun checkedTime(text: String?, name: String): String? =
        if (text == "24:00") text else checked(text, "HH:mm", name)

    // ---- unlock histories ----

    /**
     * Stores new records (by history id and date) with the username of their token's user, counts
     * a successful unlock (result 0) off a token with a limited count, and answers the summary.
     */
    fun uploadUnlockHistory(user: Account, lockId: String, r: BackendRequest): Map<String, Any?> {
        val lock = lockOf(user, lockId, ownerOnly = false)
        val body = r.body()
        val list = body.get("histories")?.takeIf { it.isJsonArray }?.asJsonArray ?: throw ApiError.missing("histories")
        val incoming = list.map { e ->
            val h = e.takeIf { it.isJsonObject }?.asJsonObject ?: throw ApiError.invalid("histories")
            val date = checked(h.optString("date"), "yyyy-MM-dd HH:mm:ss", "date") ?: throw ApiError.missing("date")
            listOf(h.int("historyId"), h.int("result"), h.int("tokenId"), h.int("tokenVersion")) to date
        }
        val updated = now()
        for ((v, date) in incoming) {
            val (historyId, result, tokenId, tokenVersion) = v
            if (lock.histories.any { it.historyId == historyId && it.date == date }) continue
            val token = lock.tokens[tokenId]
            val username = token?.userEmail ?: "unknown"
            lock.histories.add(History(historyId, date, result, tokenId, tokenVersion, updated, username))
            if (token != null && result == 0 && token.remainingUnlockCount in 1..254) token.remainingUnlockCount--
        }
        if (incoming.isNotEmpty()) lock.lastUploadedHistoryId = incoming.last().first[0]
        body.optInt("unlockHistoryIdStart")?.let { lock.unlockHistoryIdStart = it }
        body.optInt("unlockHistoryIdEnd")?.let { lock.unlockHistoryIdEnd = it }
        return mapOf("unlockSummary" to summary(lock))
    }

    /** The owner gets every record of the lock, a guest those of their own tokens; newest first. */
    fun downloadUnlockHistory(user: Account, lockId: String): List<Map<String, Any?>> {
        val lock = lockOf(user, lockId, ownerOnly = false)
        val mine = lock.ownerEmail == user.email
        return lock.histories
            .filter { mine || lock.tokens[it.tokenId]?.userEmail == user.email }
            .sortedWith(compareByDescending<History> { it.date }.thenByDescending { it.historyId })
            .map {
                linkedMapOf(
                    "date" to it.date, "historyId" to it.historyId, "lockId" to lock.lockId,
                    "result" to it.result, "tokenId" to it.tokenId, "tokenVersion" to it.tokenVersion,
                    "updated" to it.updated, "username" to it.username
                )
            }
    }

    /** Records per username, with the share of all records as a fraction (0 to 1). */
    private fun summary(lock: LockRecord): List<Map<String, Any?>> {
        val total = lock.histories.size
        return lock.histories.groupingBy { it.username }.eachCount().entries
            .sortedByDescending { it.value }
            .map {
                linkedMapOf(
                    "username" to it.key,
                    "unlockCount" to it.value,
                    "percentage" to Math.round(it.value * 10000.0 / total) / 10000.0
                )
            }
    }

    // ---- one-day code and keypads ----

    fun getTotp(user: Account, lockId: String, r: BackendRequest): Map<String, Any?> {
        val lock = lockOf(user, lockId, ownerOnly = true)
        val date = r.query["date"]?.trim().orEmpty()
        if (date.isEmpty() || !date.all { it in '0'..'9' }) throw ApiError(400, "invalid_date", "The date must be given as digits")
        return mapOf("totp" to totp(lock.aesKey, date))
    }

    /**
     * 2xx when the lock has no keypad yet and the keypad is on no other lock; a refusal carries
     * error_description, which BleKeypad's caller shows.
     */
    fun pairKeypadCheck(user: Account, lockId: String, keypadSerial: String): Map<String, Any?> {
        val lock = lockOf(user, lockId, ownerOnly = true)
        val serial = keypadSerial.lowercase()
        if (lock.keypadSerial != null) {
            throw ApiError(409, "keypad_exists", "This lock already has a keypad. Unpair it first", oauth = true)
        }
        if (locks.values.any { it.keypadSerial == serial }) {
            throw ApiError(409, "keypad_paired", "This keypad is already paired with another lock", oauth = true)
        }
        return emptyMap()
    }

    /** Stores the keypad on the lock: pairCode is the keypad's serial, pairToken is kept with it. */
    fun pairKeypad(user: Account, lockId: String, r: BackendRequest): Map<String, Any?> {
        val lock = lockOf(user, lockId, ownerOnly = true)
        val serial = r.text("pairCode").lowercase()
        val pairToken = r.field("pairToken")
        if (lock.keypadSerial != null && lock.keypadSerial != serial) {
            throw ApiError(409, "keypad_exists", "This lock already has a keypad. Unpair it first")
        }
        if (locks.values.any { it !== lock && it.keypadSerial == serial }) {
            throw ApiError(409, "keypad_paired", "This keypad is already paired with another lock")
        }
        lock.keypadSerial = serial
        lock.keypadPairToken = pairToken
        return emptyMap()
    }

    fun updateKeypadVersion(user: Account, lockId: String, keypadSerial: String, r: BackendRequest): Map<String, Any?> {
        val lock = lockOf(user, lockId, ownerOnly = false)
        val version = r.text("version")
        keypadOf(lock, keypadSerial)
        lock.keypadVersion = version
        return emptyMap()
    }

    fun unpairKeypad(user: Account, lockId: String, keypadSerial: String): Map<String, Any?> {
        val lock = lockOf(user, lockId, ownerOnly = true)
        keypadOf(lock, keypadSerial)
        lock.keypadSerial = null
        lock.keypadPairToken = null
        lock.keypadVersion = null
        return emptyMap()
    }

    private fun keypadOf(lock: LockRecord, keypadSerial: String) {
        if (lock.keypadSerial == null || lock.keypadSerial != keypadSerial.lowercase()) {
            throw ApiError(404, "keypad_not_found", "This keypad is not paired with the lock")
        }
    }

    // ---- lookups and JSON ----

    private fun lockOf(user: Account, lockId: String, ownerOnly: Boolean): LockRecord {
        val lock = locks[lockId]
        if (lock == null || !lock.hasAccess(user.email)) throw ApiError(404, "lock_not_found", "No such lock")
        if (ownerOnly && lock.ownerEmail != user.email) {
            throw ApiError(403, "forbidden", "Only the lock's owner may do this")
        }
        return lock
    }

    private fun tokenOf(lock: LockRecord, tokenId: Int): AccessToken =
        lock.tokens[tokenId] ?: throw ApiError(404, "access_right_not_found", "No such access right")

    private fun userJson(account: Account): Map<String, Any?> = linkedMapOf(
        "name" to linkedMapOf("first" to account.first, "last" to account.last),
        "username" to account.email,
        "email" to account.email,
        "isActivated" to true
    )

    private fun tokenJson(token: AccessToken): LinkedHashMap<String, Any?> = linkedMapOf(
        "tokenId" to token.tokenId,
        "tokenRaw" to token.tokenRaw,
        "info" to linkedMapOf(
            "remainingUnlockCount" to token.remainingUnlockCount,
            "timeValidFrom" to token.timeValidFrom,
            "timeValidTo" to token.timeValidTo,
            "dateValidFrom" to token.dateValidFrom,
            "dateValidTo" to token.dateValidTo,
            "version" to token.version,
            "weekday" to token.weekday.json()
        ),
        "fingerprintId" to token.fingerprintId,
        "passcode" to token.passcode,
        "passcodeActivated" to token.passcodeActivated,
        "passcodeSynced" to token.passcodeSynced,
        "passcodeToBeRemoved" to token.passcodeToBeRemoved,
        "lastUpdate" to token.lastUpdate
    )

    /** A lock as the user sees it: the owner sees every token, a guest only their own. */
    private fun lockJson(lock: LockRecord, user: Account): Map<String, Any?> {
        val owner = lock.ownerEmail == user.email
        val tokens = lock.tokens.values.filter { owner || it.userEmail == user.email }.map { t ->
            tokenJson(t).also { json -> json["user"] = accounts[t.userEmail]?.let { userJson(it) } }
        }
        return linkedMapOf(
            "_id" to lock.lockId,
            "tokens" to tokens,
            "keypads" to listOfNotNull(lock.keypadSerial),
            "keypadSerial" to (lock.keypadSerial ?: ""),
            "keypadVersion" to lock.keypadVersion,
            "info" to linkedMapOf(
                "lastUnlockHistoryId" to (lock.lastUploadedHistoryId ?: lock.unlockHistoryIdStart),
                "isNormalLock" to lock.isNormalLock,
                "isLockSoundOn" to lock.isLockSoundOn,
                "isAutoLock" to lock.isAutoLock,
                "isBreakInAlarmOn" to lock.isBreakInAlarmOn,
                "isUnlatchOn" to lock.isUnlatchOn,
                "isButtonEnabled" to lock.isButtonEnabled,
                "isCalibrated" to lock.isCalibrated,
                "isLeftHandedLock" to null,
                "unlockSummary" to summary(lock),
                "serial" to lock.hardwareId,
                "created" to lock.created,
                "alias" to lock.alias,
                "batteryLevel" to lock.batteryLevel,
                "hardwareModel" to lock.hardwareModel,
                "firmwareVersion" to lock.firmwareVersion,
                "image" to lock.image,
                "name" to lock.name
            ),
            "lockOwner" to accounts[lock.ownerEmail]?.let { userJson(it) }
        )
    }

    companion object {
        /** The message MainActivity.translate turns into "invalid credentials". */
        const val INVALID_CREDENTIALS = "Invalid grant: user credentials are invalid"

        private val random = SecureRandom()
        private val iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

        fun now(): String = iso.format(Instant.now())

        fun key(email: String) = email.trim().lowercase(Locale.ROOT)

        /** n random bytes as lower-case hex. */
        fun hex(n: Int): String = ByteArray(n).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

        fun sha256(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        /** HMAC-SHA256(aesKey, date) with RFC 4226 dynamic truncation to 6 digits. */
        fun totp(aesKeyHex: String, date: String): String {
            val key = ByteArray(aesKeyHex.length / 2) { aesKeyHex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key, "HmacSHA256"))
            val h = mac.doFinal(date.toByteArray(Charsets.UTF_8))
            val o = h[h.size - 1].toInt() and 0x0f
            val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
                ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
            return String.format("%06d", bin % 1_000_000)
        }

        /** The text when it is null or a strict date/time of [pattern], else a 400. */
        fun checked(text: String?, pattern: String, name: String): String? {
            if (text.isNullOrBlank()) return null
            val format = SimpleDateFormat(pattern, Locale.ROOT).apply { isLenient = false }
            val pos = java.text.ParsePosition(0)
            if (format.parse(text, pos) == null || pos.index != text.length) throw ApiError.invalid(name)
            return text
        }
    }
}
