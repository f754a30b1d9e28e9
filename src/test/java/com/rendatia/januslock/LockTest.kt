package com.rendatia.januslock

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.rendatia.januslock.backend.Backend
import com.rendatia.januslock.host.Phone
import com.rendatia.januslock.lock.LockModel
import com.rendatia.januslock.lock.LockRadio
import com.rendatia.januslock.lock.StandInLock
import com.rendatia.januslock.lock.StandInLock.UnlockRecord
import com.rendatia.januslock.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.time.LocalDateTime

/** Pairing, the lock detail, unlocking and the unlock-history list, driven as a user would. */
@RunWith(RobolectricTestRunner::class)
class LockTest {
    private val email = "owner@example.com"
    /**
     * This stays empty until setUp gets a token, and api sends no Authorization header while it is
     * empty, so the sign-up call goes out without one.
     */
    private var token = ""
    /**
     * This stays null in tests that never bring a lock into range, which is why tearDown uses a
     * safe call.
     */
    private var lock: StandInLock? = null

    @Before
    fun setUp() {
        // Phone.setUp runs first so singletons left from an earlier test are gone before
        // Prefs.getInstance is called below.
        Phone.setUp()
        Backend.start(Phone.app)
        Backend.reset()
        api("POST", "users", form("email" to email, "password" to "secret1", "firstname" to "Olive", "lastname" to "Owner"))
        // The password grant's access_token is used by every later api call and is written to
        // Prefs below.
        token = api("POST", "oauth/token", form("grant_type" to "password", "username" to email, "password" to "secret1"))
            .asJsonObject["access_token"].asString
        // Logged in, as LoginFragment leaves the app.
        val prefs = Prefs.getInstance(Phone.app)
        // Prefs holds the same token that api sends, so the app and the test act as the same user
        // against the backend.
        for ((k, v) in listOf("currentUser" to email, "accessToken" to token, "username" to email, "firstname" to "Olive")) prefs.put(k, v)
    }

    @After
    fun tearDown() {
        lock?.leaveRange()
        Backend.stop()
    }

    @Test
    fun pairingALockListsItWithItsNameAndPicture() {
        // The lock is in range but unpaired, so the scan list should offer it.
        lock = StandInLock("1234abcd", LockModel.L100).comeInRange()
        val a = Phone.open()
        click(a, R.id.addLockBtn)
        val found = a.findViewById<RecyclerView>(R.id.lockList)
        // The scan list names the lock after its hardware id "1234abcd".
        await("lock found") { found.childCount == 1 && "Smart Lock (1234abcd)" in Phone.texts(a) }
        found.getChildAt(0).findViewById<View>(R.id.btnPair).performClick()
        await("paired") { a.findViewById<View>(R.id.etLockname) != null }
        a.findViewById<EditText>(R.id.etLockname).setText("Front door")
        click(a, R.id.btnNext)
        val avatars = a.findViewById<RecyclerView>(R.id.recyclerViewProfile)
        // There are five picture choices; child 3 is the fourth, which the assertions below expect
        // to be stored as profileicn_04bike.
        await("pictures") { avatars.childCount == 5 }
        avatars.getChildAt(3).performClick()
        click(a, R.id.btnNext)
        await("direction step of an L100") { a.findViewById<View>(R.id.containerDirectionLeft) != null }
        click(a, R.id.containerDirectionLeft)
        click(a, R.id.btnNext)
        // This await can only pass once the left-direction choice has been sent with the last
        // Next.
        await("done") { "Front door" in Phone.texts(a) && a.findViewById<View>(R.id.tvLockname) != null }
        click(a, R.id.btnNext)
        val list = a.findViewById<RecyclerView>(R.id.recyclerViewYourLocks)
        await("listed") { list.childCount == 1 && "Front door" in Phone.texts(a) }
        // The listed lock's icon is a GradientDrawable tinted with the colour of the chosen
        // picture resource.
        assertEquals(color(R.mipmap.profileicn_04bike), (list.getChildAt(0).findViewById<ImageView>(R.id.ivLock).drawable as GradientDrawable).color!!.defaultColor)
        val l = lock!!
        assertTrue(l.paired && l.leftHanded)
        // distinct() drops repeated commands, but the order of first appearance must be exactly
        // these four.
        assertEquals(listOf("handshake", "pair1", "pair2", "setLockDirection"), l.receivedCommands().distinct())
        // pair2 gave the lock the backend's key: its one-day code is the backend's.
        val lockId = profileLock()["_id"].asString
        // A code computed from the lock's key that matches the backend's code for the same date
        // shows that both hold the same key.
        assertEquals(Backend.totp(l.aesKey!!, "20240105"), api("GET", "locks/$lockId/totp?date=20240105").asJsonObject["totp"].asString)
        assertEquals("profileicn_04bike", profileLock()["info"].asJsonObject["image"].asString)
    }

    @Test
    fun aLockThatRefusesToPairShowsTheFailureDialog() {
        // The lock refuses the next pair1 command once, so pairing fails at its first step.
        lock = StandInLock("1234abcd", LockModel.L100).comeInRange().apply { refuseNext("pair1", 1) }
        val a = Phone.open()
        click(a, R.id.addLockBtn)
        val found = a.findViewById<RecyclerView>(R.id.lockList)
        await("lock found") { found.childCount == 1 }
        found.getChildAt(0).findViewById<View>(R.id.btnPair).performClick()
        await("failure dialog") { dialogShown("Failed to pair. Please try again.") }
        assertTrue(!lock!!.paired)
    }

    @Test
    fun theOwnerUnlocksAndTheHistoryReachesTheBackend() {
        val reg = registerLock()
        // The lock starts with one seeded record (historyId 1), and the new unlock adds a second.
        lock = pairedLock(reg, history = listOf(UnlockRecord(1, 1, time = LocalDateTime.of(2024, 1, 5, 9, 7))))
        val a = openLock()
        click(a, R.id.unlockContainer)
        await("unlocked") { ShadowToast.getTextOfLatestToast() == "Unlocked" }
        assertEquals(1, lock!!.unlockCount)
        val lockId = reg["lockId"].asString
        // The upload happens after the toast, so the backend is polled rather than read once.
        await("history uploaded") { api("GET", "locks/$lockId/unlockHistory").asJsonArray.size() == 2 }
        val history = api("GET", "locks/$lockId/unlockHistory").asJsonArray.map { it.asJsonObject }
        // The backend returns newest first: the new record 2, then the seeded 1.
        assertEquals(listOf(2, 1), history.map { it["historyId"].asInt })
        assertTrue(history.all { it["username"].asString == email && it["tokenId"].asInt == 1 })
    }

    @Test
    fun anUnlockTheLockRefusesShowsTheFailureDialog() {
        lock = pairedLock(registerLock()).apply { refuseNext("unlock", 1) }
        val a = openLock()
        click(a, R.id.unlockContainer)
        await("failure dialog") { dialogShown("Unlock failed.") }
        // A refused unlock must leave the lock's count at zero.
        assertEquals(0, lock!!.unlockCount)
    }

    @Test
    fun anUnlockWithNoLockInRangeFails() {
        // The lock is registered with the backend, but no StandInLock is in range and lock stays
        // null.
        registerLock()
        val a = openLock()
        click(a, R.id.unlockContainer)
        // This advances the main looper's clock by 9 seconds, so timers the app posted within that
        // span fire without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        await("command failed") { ShadowToast.getTextOfLatestToast() == "Failed. Please try again." }
    }

    @Test
    fun theUnlockHistoryListShowsDateWeekdayTimeAndUser() {
        // No lock is in range; everything shown comes from the backend.
        val lockId = registerLock()["lockId"].asString
        // This passcode is never marked synced, which is why the detail shows "Waiting to sync to
        // the lock".
        api("POST", "accessRights", json = """{"lockId":"$lockId","passcode":"4321","remainingUnlockCount":255,"weekday":$EVERY_DAY}""")
        // The two records fall on a Friday (Jan 05, 09:07) and a Saturday (Jan 06, 18:30).
        api("POST", "locks/$lockId/unlockHistory", json = """{"unlockHistoryIdStart":0,"unlockHistoryIdEnd":2,"histories":[
            {"historyId":1,"date":"2024-01-05 09:07:00","result":0,"tokenId":1,"tokenVersion":0},
            {"historyId":2,"date":"2024-01-06 18:30:00","result":0,"tokenId":1,"tokenVersion":0}]}""")
        val a = openLock()
        // The detail: name, battery, access rights (the owner's and an unsynced passcode), summary.
        await("detail") { Phone.texts(a).containsAll(listOf("Front door", "100%", "Owner", "4321", "Waiting to sync to the lock", email)) }
        // The phone turns before the download ends; the new screen downloads it again.
        val b = Phone.turnWhileWaiting(a) { click(a, R.id.btnUnlockHistory) }
        // The recreated activity may not have inflated its list yet, hence the safe call.
        await("history list") { b.findViewById<RecyclerView>(R.id.recyclerUnlockHistory)?.childCount == 2 }
        // The rows are newest first, each showing date, weekday, time and user. dropWhile discards
        // the texts above the list.
        assertEquals(listOf("Jan 06", "Sat", "18:30", email, "Jan 05", "Fri", "09:07", email),
            Phone.texts(b).dropWhile { it != "Jan 06" })
    }

    /**
     * The rules an unlock rests on: the handshake's fields reach the Lock and the backend; unsynced
     * passcodes sync in list order before the history, and a refused removal does not stop the
     * rest; the history is read in pages of 10, uploaded, flushed up to what the backend holds.
     */
    @Test
    fun unlockRulesHandshakeFieldsPasscodeSyncAndHistoryPaging() {
        // The backend holds 9 %; the lock reports 8 %: low either way.
        val reg = registerLock(battery = 9)
        // The owner's access right is token 1, so the first grant becomes access right 2 and the
        // second becomes 3.
        val lockId = reg["lockId"].asString
        // The raw token returned here keys the lock's tokens map below, putting it in slot 2.
        val old = grantPasscode(lockId, "1111")
        api("PUT", "locks/$lockId/accessRights/2/passcodeSynced")
        // This right is synced and then deleted, so the app must remove passcode 2 from the lock.
        api("DELETE", "locks/$lockId/accessRights/2")
        // Passcode 2222 is left unsynced, so the app must add it to the lock.
        grantPasscode(lockId, "2222")
        val start = LocalDateTime.of(2024, 1, 5, 9, 0)
        // Firmware minor 2 should be reported as "1.2" and 630 as battery level 8. The lock holds
        // passcode 1111 in slot 2 and twelve records, one minute apart.
        lock = pairedLock(reg, firmwareMinor = 2, batteryVoltage = 630, autoLock = true, calibrated = true,
            passcodes = mapOf(2 to "1111"), tokens = mapOf(old to 2),
            history = (1..12).map { UnlockRecord(it, 1, time = start.plusMinutes(it.toLong())) })
        // With no count given, the first removePasscode is refused and a later one must succeed.
        val l = lock!!.apply { refuseNext("removePasscode") }
        val a = openLock()
        click(a, R.id.unlockContainer)
        // A successful unlock with a low battery shows this combined message.
        await("low-battery alert") { dialogShown("Unlocked. Your lock's battery is low.") }
        await("all uploaded, removal retried") {
            // 13 is the 12 seeded records plus the new unlock. Only slot 3 holding 2222 shows the
            // removal was retried and the update applied.
            api("GET", "locks/$lockId/unlockHistory").asJsonArray.size() == 13 && l.passcodes() == mapOf(3 to "2222")
        }
        val sent = l.receivedCommands()
        // The passcode sync comes right after the unlock and before any history read, and the
        // refused removal does not stop the update.
        assertEquals(listOf("handshake", "unlock", "removePasscode", "updatePasscode1", "updatePasscode2", "getUnlockHistory1"), sent.take(6))
        // Pages: reads of getUnlockHistory2 before each getUnlockHistory3 (the last one ends on "no record").
        val pages = sent.joinToString(" ").split("getUnlockHistory3").dropLast(1).map { it.split(" ").count { c -> c == "getUnlockHistory2" } }
        assertTrue("$pages", pages.first() == 10 && pages.last() == 4 && pages.all { it <= 10 })
        // After the refused first attempt, only the retried removal and then the flush remain, in
        // that order.
        assertEquals(listOf("removePasscode", "flushUnlockHistoryUntil"), sent.filter { it == "removePasscode" || it.startsWith("flush") }.drop(1))
        // This checks the first four bytes of the first frame the lock received that begins with
        // 0b01.
        assertEquals("0b010a00", l.received().first { it.startsWith("0b01") }.take(8))
        // After the flush, the lock keeps only records 11 to 13.
        assertEquals(listOf(11, 12, 13), l.history().map { it.historyId })
        val info = profileLock()["info"].asJsonObject
        assertEquals(listOf("1.2", "8", "true", "true"), listOf("firmwareVersion", "batteryLevel", "isAutoLock", "isCalibrated").map { info[it].asString })
        // The activity's lock holds the level Utils computes for 630 on an L100.
        assertEquals(Utils.getBatteryLevel(630, "L100"), (a as MainActivity).lock.batteryLevel)
        // Token 2 is gone; the owner's token 1 and the new passcode's token 3 remain.
        assertEquals(listOf(1, 3), profileLock()["tokens"].asJsonArray.map { it.asJsonObject["tokenId"].asInt })
    }

    // ---- helpers ----

    /** Registers a lock for the owner as pairing does, named "Front door" (an L100). */
    private fun registerLock(battery: Int = 100): JsonObject {
        // The response carries lockId, aesKey and masterToken, which pairedLock and the tests
        // read.
        val reg = api("POST", "locks", form("hardwareId" to "1234abcd00000000")).asJsonObject
        // The battery parameter lets a test start with a low level on the backend.
        api("PUT", "locks/${reg["lockId"].asString}", form("uuid" to "", "name" to "Front door", "alias" to "", "hardwareModel" to "L100",
            "firmwareVersion" to "1.0", "batteryLevel" to "$battery", "image" to "profileicn_04bike", "isNormalLock" to "false",
            "isLockSoundOn" to "true", "isAutoLock" to "false", "isBreakInAlarmOn" to "false", "isCalibrated" to "false",
            "unlockHistoryIdStart" to "0", "unlockHistoryIdEnd" to "0"))
        return reg
    }

    /** The registered lock in range, holding the key and (handed over by the test) the master token. */
    private fun pairedLock(
        reg: JsonObject, firmwareMinor: Int = 0, batteryVoltage: Int = LockModel.L100.fullBatteryVoltage,
        autoLock: Boolean = false, calibrated: Boolean = false, passcodes: Map<Int, String> = emptyMap(),
        tokens: Map<String, Int> = emptyMap(), history: List<UnlockRecord> = emptyList()
    ) = StandInLock("1234abcd", LockModel.L100, firmwareMinor = firmwareMinor, batteryVoltage = batteryVoltage,
        paired = true, aesKey = reg["aesKey"].asString, masterToken = reg["masterToken"].asString, tokens = tokens,
        passcodes = passcodes, history = history, autoLock = autoLock, calibrated = calibrated, lockSound = true).comeInRange()

    /**
     * The returned tokenRaw identifies the new access right to a StandInLock's tokens map.
     */
    private fun grantPasscode(lockId: String, passcode: String): String =
        api("POST", "accessRights", json = """{"lockId":"$lockId","passcode":"$passcode","remainingUnlockCount":255,"weekday":$EVERY_DAY}""")
            .asJsonObject["tokenRaw"].asString

    /** Opens the app and the lock's detail from the lock list. */
    private fun openLock(): Activity {
        val a = Phone.open()
        val list = a.findViewById<RecyclerView>(R.id.recyclerViewYourLocks)
        // Every test registers exactly one lock, so the list should show one row.
        await("lock listed") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        await("detail") { a.findViewById<View>(R.id.unlockContainer) != null && "Front door" in Phone.texts(a) }
        return a
    }

    /**
     * The owner's profile lists one lock, so index 0 is it.
     */
    private fun profileLock(): JsonObject = api("GET", "profile").asJsonObject["locks"].asJsonArray[0].asJsonObject

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        // The short idle lets the handlers posted by the click run before the next step.
        Phone.idle(50)
    }

    /**
     * If LockRadio.awaitMain returns false, the test fails with what as its message.
     */
    private fun await(what: String, done: () -> Boolean) = assertTrue(what, LockRadio.awaitMain(15_000, done))

    /**
     * Only a showing AlertDialog whose message text equals the given one counts.
     */
    private fun dialogShown(message: String) = ShadowDialog.getShownDialogs()
        .any { it is AlertDialog && it.isShowing && shadowOf(it).message?.toString() == message }

    /**
     * This throws if the resource is not a GradientDrawable or has no colour.
     */
    private fun color(res: Int) = (Phone.app.getDrawable(res) as GradientDrawable).color!!.defaultColor

    private fun form(vararg fields: Pair<String, String>) =
        fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }

    /** One call to the backend stand-in as the owner: an url-encoded form or a JSON body. */
    private fun api(method: String, path: String, form: String? = null, json: String? = null): JsonElement {
        val c = URL("http://127.0.0.1:${Backend.port}/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        // Before setUp has a token, calls go out with no bearer header.
        if (token.isNotEmpty()) c.setRequestProperty("Authorization", "Bearer $token")
        (form ?: json)?.let { body ->
            c.doOutput = true
            // If both a form and JSON are given, the form is sent.
            c.setRequestProperty("Content-Type", if (form != null) "application/x-www-form-urlencoded" else "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // On a status of 400 or above, the error stream is read and the assertion below fails with
        // its body in the message.
        val ok = c.responseCode < 400
        val text = (if (ok) c.inputStream else c.errorStream).use { it.readBytes().toString(Charsets.UTF_8) }
        assertTrue("$method $path: $text", ok)
        // An empty body parses as an empty object, so PUT and DELETE callers still get a
        // JsonElement.
        return JsonParser.parseString(text.ifEmpty { "{}" })
    }

    companion object {
        /**
         * All seven days are true; the constant is pasted raw into JSON bodies.
         */
        const val EVERY_DAY = """{"monday":true,"tuesday":true,"wednesday":true,"thursday":true,"friday":true,"saturday":true,"sunday":true}"""
    }
}
