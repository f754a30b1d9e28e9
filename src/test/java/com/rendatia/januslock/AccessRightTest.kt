/*
 * Drives the app under Robolectric the way a user would, against a Backend started for each test
 * and a StandInLock that answers the app's lock commands, then checks what reached the lock, the
 * backend and the screen. setUp seeds an owner account and one lock and logs the phone in as the
 * owner. Tests reach the add-access screen through landing or the access list through detail, tap
 * views by id, and wait with await, which polls on the main thread for up to 20 seconds. Results
 * are read back over HTTP through api, and token picks one access right out of the owner's profile
 * by its id. tearDown takes any lock out of range before it stops the backend, so a test that
 * brings a lock into range must store it in lock.
 */
package com.rendatia.januslock

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.rendatia.januslock.backend.Backend
import com.rendatia.januslock.host.Phone
import com.rendatia.januslock.host.Seed
import com.rendatia.januslock.lock.LockRadio
import com.rendatia.januslock.lock.StandInLock
import io.apptik.widget.MultiSlider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

/** Access rights added from a lock detail's add button, edited and removed from its list, as a user drives them. */
@RunWith(RobolectricTestRunner::class)
class AccessRightTest {
    /**
     * Holds what Seed.account returned for the owner; api sends it as the bearer token, so calls
     * made with it act as the owner.
     */
    private var owner = ""
    private var lockId = ""
    /**
     * Stays null in tests that never bring a lock into range; tearDown only calls leaveRange when
     * it is set.
     */
    private var lock: StandInLock? = null

    @Before
    fun setUp() {
        Phone.setUp()
        // The backend is reset and started again for every test, so each test seeds its own
        // accounts and lock from scratch.
        Backend.reset()
        Backend.start(Phone.app)
        owner = Seed.account("olive@example.com", "secret1", "Olive", "Owner")
        // lockId is later built into api paths such as locks/$lockId/totp.
        lockId = Seed.lock(owner, "1234abcd00000000", "Front door")
        Phone.loggedIn("olive@example.com", owner)
    }

    @After
    fun tearDown() {
        // The safe call covers tests that never assigned a lock.
        lock?.leaveRange()
        Backend.stop()
    }

    @Test
    fun anInvitedUserSeesTheSharedLockAndUnlocksIt() {
        val bob = Seed.account("bob@example.com", "secret2", "Bob", "Smith")
        val a = landing()
        Phone.click(a, R.id.btnInvite)
        Phone.waitForScreen(a, "AddAccessRightInviteFragment")
        Phone.click(a, R.id.btnNext)
        // Next with an empty email field only shows this dialog and does not leave the invite
        // screen.
        assertEquals(a.getString(R.string.dialog_email_account_name_cannot_be_empty), Phone.dialogMessage())
        Phone.type(a, R.id.etEmail, "bob@example.com")
        Phone.click(a, R.id.btnNext)
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        Phone.click(a, R.id.btnNext)
        await("done") { Phone.texts(a).containsAll(listOf(a.getString(R.string.invite_this_user_can_access_to_the_lock_now), "bob@example.com")) }
        // Bob's phone lists the shared lock; the lock is handed the token the backend gave him.
        Phone.setUp()
        Phone.loggedIn("bob@example.com", bob)
        // Bob's own token reads his profile, where the shared lock is the first lock and the
        // invite is its first token.
        val t = api(bob, "GET", "profile")["locks"][0]["tokens"][0]
        // With the schedule left untouched, the invite carries 255 remaining unlocks and no start
        // time; takeIf turns a JSON null into a Kotlin null, so the list can be compared with
        // null.
        assertEquals(listOf(255, null), listOf(t["info"]["remainingUnlockCount"].asInt, t["info"]["timeValidFrom"].takeIf { !it.isJsonNull }))
        // The lock is handed Bob's raw token under its id, so the unlock below can be traced back
        // to that token.
        lock = StandInLock(paired = true).comeInRange().apply { acceptToken(t["tokenRaw"].asString, t["tokenId"].asInt) }
        val b = Phone.open()
        val shared = b.findViewById<RecyclerView>(R.id.recyclerViewLocksYouHaveAccess)
        await("shared lock listed") { shared.childCount == 1 && "Olive Owner" in Phone.texts(b) }
        shared.getChildAt(0).performClick()
        await("its detail") { b.findViewById<View>(R.id.unlockContainer) != null }
        Phone.click(b, R.id.unlockContainer)
        // Both the count and the token id of the last history entry must match, so the unlock has
        // to use Bob's token.
        await("unlocked with Bob's token") { lock!!.unlockCount == 1 && lock!!.history().last().tokenId == t["tokenId"].asInt }
    }

    @Test
    fun aPasscodeIsSyncedToTheLockThenShownWithCopy() {
        lock = StandInLock(paired = true).comeInRange()
        val a = landing()
        Phone.click(a, R.id.btnCreate)
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        Phone.click(a, R.id.btnNext)
        Phone.waitForScreen(a, "AddAccessRightPasscodeFragment")
        // Three digits are one short of the minimum, so the next Next is refused with the length
        // dialog.
        listOf(R.id.btnOne, R.id.btnTwo, R.id.btnThree).forEach { Phone.click(a, it) }
        Phone.click(a, R.id.btnNext)
        assertEquals(a.getString(R.string.dialog_the_length_of_passcode_must_be_longer_than_or_equal_to_4), Phone.dialogMessage())
        Phone.click(a, R.id.btnFive) // "4" on the L100's ten keys
        Phone.click(a, R.id.btnNext)
        await("done after the sync") { Phone.screen(a) == "AccessRightDoneFragment" }
        // The passcode is stored under id 2, the same id that token(2) reads from the backend
        // below.
        assertEquals(mapOf(2 to "1234"), lock!!.passcodes())
        assertTrue(lock!!.receivedCommands().containsAll(listOf("updatePasscode1", "updatePasscode2")))
        await("the card") { Phone.texts(a).containsAll(listOf(a.getString(R.string.label_passcode_created), "1234")) }
        Phone.click(a, R.id.btnCopy)
        assertEquals("1234", clipboard(a))
        assertTrue(token(2)["passcodeSynced"].asBoolean)
    }

    @Test
    fun aFingerprintIsEnrolledOnTheLockNamedAndSynced() {
        // The first enrolment is made to fail as a duplicate, so the refusal message and the
        // try-again path are exercised before the real enrolment.
        lock = StandInLock(paired = true).comeInRange().apply { failNextEnrolment(StandInLock.DUPLICATE_FINGER) }
        val a = landing()
        Phone.click(a, R.id.btnCreateFingerprint)
        Phone.waitForScreen(a, "RegisterFingerprintFragment")
        Phone.click(a, R.id.btnBegin)
        await("the duplicate refused") { a.getString(R.string.error_duplicate_finger_print) in Phone.texts(a) }
        assertEquals(a.getString(R.string.cta_try_again), a.findViewById<Button>(R.id.btnBegin).text)
        Phone.click(a, R.id.btnBegin)
        await("enrolled") { a.findViewById<View>(R.id.btnNext).isShown }
        // single() also asserts that exactly one fingerprint exists after the retry.
        val id = lock!!.fingerprints().keys.single()
        Phone.click(a, R.id.btnNext)
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        Phone.click(a, R.id.btnNext)
        Phone.waitForScreen(a, "EditAccessNameFragment")
        Phone.click(a, R.id.btnNext)
        assertEquals(a.getString(R.string.dialog_the_name_must_not_be_empty), Phone.dialogMessage())
        Phone.type(a, R.id.etName, "Right thumb")
        Phone.click(a, R.id.btnNext)
        await("done after the sync") { Phone.texts(a).containsAll(listOf(a.getString(R.string.label_fingerprint_registered), "Right thumb")) }
        // The lock maps its own fingerprint id to access right 2, and the backend keeps the same
        // fingerprint id for that right.
        assertEquals(mapOf(id to 2), lock!!.fingerprints())
        assertEquals(id, token(2)["fingerprintId"].asInt)
    }

    @Test
    fun aOneDayPasscodeIsShownForThePickedDate() {
        val a = landing()
        Phone.click(a, R.id.btnGenerate)
        Phone.waitForScreen(a, "AddAccessRightOneDayPasscodeFragment")
        val calendar = a.findViewById<CalendarView>(R.id.calendarView)
        // The user taps 14 March 2030 on the calendar.
        val delegate = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(calendar)
        // The listener sits in a field declared somewhere in the delegate's class chain, so the
        // chain is walked up until a class declares mOnDateChangeListener; calling it stands for
        // the user's tap.
        val listener = generateSequence<Class<*>>(delegate.javaClass) { it.superclass }
            .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == "mOnDateChangeListener" } }
            .apply { isAccessible = true }.get(delegate) as CalendarView.OnDateChangeListener
        // Calendar months start at zero, so MARCH is passed as the month constant and not as 3.
        listener.onSelectedDayChange(calendar, 2030, Calendar.MARCH, 14)
        Phone.click(a, R.id.btnNext)
        // The expected code is asked of the backend for the picked day written as yyyyMMdd, here
        // 20300314.
        val code = api(owner, "GET", "locks/$lockId/totp?date=20300314")["totp"].asString
        // The screen text has %DATE% replaced by the date in the "Mar 14, 2030" format.
        val desc = a.getString(R.string.invite_you_can_unlock_on_date_by_the_following_passcode).replace("%DATE%", "Mar 14, 2030")
        await("the code") { Phone.texts(a).containsAll(listOf(desc, code)) }
        Phone.click(a, R.id.btnCopy)
        assertEquals(code, clipboard(a))
    }

    @Test
    fun aFiveMinutePasscodeIsShown() {
        val a = landing()
        // The date code is taken both before and after the tap, so the check passes even when the
        // clock crosses a five-minute step between the two; setOf drops the second one when they
        // are equal.
        val before = fiveMinuteDate()
        Phone.click(a, R.id.btnGenerate2)
        await("the code") { a.getString(R.string.invite_you_can_unlock_within_10_mins_by_the_following_passcode) in Phone.texts(a) }
        val codes = setOf(before, fiveMinuteDate()).map { api(owner, "GET", "locks/$lockId/totp?date=$it")["totp"].asString }
        assertTrue(a.findViewById<TextView>(R.id.tvGeneratedPasscode).text.toString() in codes)
    }

    @Test
    fun anEditedScheduleIsSaved() {
        Seed.account("bob@example.com", "secret2", "Bob", "Smith")
        // days(5) grants Monday to Friday, which is why Friday is checked and Saturday is not
        // below.
        api(owner, "POST", "accessRights", """{"lockId":"$lockId","recipientUsername":"bob@example.com","remainingUnlockCount":255,
            "timeValidFrom":"09:37","timeValidTo":"18:00","weekday":${days(5)}}""")
        lock = StandInLock(paired = true).comeInRange()
        val a = detail()
        row(a, "Bob").performClick()
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        assertTrue(Phone.texts(a).containsAll(listOf(a.getString(R.string.label_edit_access_right), "09:37 - 18:00")))
        assertEquals(listOf(true, false), listOf(R.id.btnFri, R.id.btnSat).map { a.findViewById<CompoundButton>(it).isChecked })
        // Turning on single-time access is what changes remainingUnlockCount to 1 in the saved
        // right.
        Phone.click(a, R.id.swSingleTimeAccess)
        Phone.click(a, R.id.btnNext)
        await("saved") { a.getString(R.string.invite_access_right_modified) in Phone.texts(a) }
        Phone.click(a, R.id.btnDone)
        Phone.waitForScreen(a, "LockDetailFragment")
        val info = token(2)["info"]
        // The start goes back to its 5-minute step.
        assertEquals(listOf("1", "09:35", "18:00", "false"), listOf(info["remainingUnlockCount"], info["timeValidFrom"],
            info["timeValidTo"], info["weekday"]["saturday"]).map { it.asString })
    }

    @Test
    fun removedPasscodesAreTakenOffTheLock() {
        // Two passcode rights are created through the backend; each answer carries the raw token
        // that the lock must already hold.
        val raws = listOf("4321", "5678").map { code ->
            api(owner, "POST", "accessRights", """{"lockId":"$lockId","passcode":"$code","remainingUnlockCount":255,"weekday":${days(7)}}""")["tokenRaw"].asString
        }
        (2..3).forEach { api(owner, "PUT", "locks/$lockId/accessRights/$it/passcodeSynced") }
        // Ids 2 and 3 match the order of creation and the passcodeSynced calls above, so the lock
        // starts with both passcodes already synced.
        lock = StandInLock(paired = true, tokens = mapOf(raws[0] to 2, raws[1] to 3), passcodes = mapOf(2 to "4321", 3 to "5678")).comeInRange()
        val a = detail()
        // From the editor,
        row(a, "4321").performClick()
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        Phone.click(a, R.id.btnRemove)
        // The removal only happens after the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("back on the detail without it") { Phone.screen(a) == "LockDetailFragment" && "4321" !in Phone.texts(a) }
        // and from the list.
        val remove = row(a, "5678").findViewById<View>(R.id.btnRemove)
        assertTrue(remove.isShown)
        remove.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("both off the lock, the backend and the list") {
            // The list, the lock and the backend are all polled together, because the removal
            // reaches each of them at its own pace; one token stays in the profile.
            lock!!.passcodes().isEmpty() && "5678" !in Phone.texts(a) && api(owner, "GET", "profile")["locks"][0]["tokens"].asJsonArray.size() == 1
        }
        // One removePasscode command for each of the two removals.
        assertEquals(2, lock!!.receivedCommands().count { it == "removePasscode" })
    }

    /** The schedule's rules: weekdays, the time range, dates (kept in order) and single use reach the request. */
    @Test
    fun scheduleRulesGoIntoTheRequest() {
        Seed.account("bob@example.com", "secret2", "Bob", "Smith")
        val a = landing()
        Phone.click(a, R.id.btnInvite)
        Phone.waitForScreen(a, "AddAccessRightInviteFragment")
        Phone.type(a, R.id.etEmail, "bob@example.com")
        Phone.click(a, R.id.btnNext)
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        // The weekday buttons stay hidden until the limited-day switch is turned on.
        assertTrue(!a.findViewById<View>(R.id.limitedDayAccess).isShown)
        // The order matters: the day switch comes first, then Saturday and Sunday are tapped off,
        // leaving the five days compared with days(5) at the end.
        for (id in listOf(R.id.swLimitedDayAccess, R.id.btnSat, R.id.btnSun, R.id.swLimitedTimeAccess, R.id.swLimitedDateAccess, R.id.swSingleTimeAccess)) {
            Phone.click(a, id)
        }
        assertTrue(a.findViewById<View>(R.id.limitedDayAccess).isShown)
        // Each slider step is five minutes: 96 * 5 = 480 minutes is 08:00 and 288 * 5 = 1440
        // minutes is shown as 23:59 but sent as 24:00.
        a.findViewById<MultiSlider>(R.id.sliderTimeAccessRange).apply { getThumb(0).value = 96; getThumb(1).value = 288 }
        assertEquals("08:00 - 23:59", a.findViewById<TextView>(R.id.tvTimeAccessRange).text)
        pickDate(a, R.id.tvDateFrom, 2031, Calendar.JANUARY, 10)
        pickDate(a, R.id.tvDateTo, 2031, Calendar.JANUARY, 5) // before the start: the start moves back
        // After the end date of 5 January is picked before the start of 10 January, the start has
        // moved back to 5 January.
        assertEquals("${a.getString(R.string.label_from)} 05 Jan 2031", a.findViewById<TextView>(R.id.tvDateFrom).text)
        pickDate(a, R.id.tvDateTo, 2031, Calendar.FEBRUARY, 20)
        Phone.click(a, R.id.btnNext)
        await("granted") { Phone.screen(a) == "AccessRightDoneFragment" }
        val info = token(2)["info"]
        assertEquals(listOf("1", "08:00", "24:00", "2031-01-05", "2031-02-20"),
            listOf("remainingUnlockCount", "timeValidFrom", "timeValidTo", "dateValidFrom", "dateValidTo").map { info[it].asString })
        // The weekday object must match days(5) exactly, as parsed JSON, with Saturday and Sunday
        // false.
        assertEquals(Gson().fromJson(days(5), JsonElement::class.java), info["weekday"])
    }

    /** Each request's answer comes after the phone turned: the new activity keeps the screen, the app lives. */
    @Test
    fun answersThatComeAfterThePhoneTurnedLeaveTheNewScreen() {
        Seed.account("bob@example.com", "secret2", "Bob", "Smith")
        Seed.account("carl@example.com", "secret3", "Carl")
        api(owner, "POST", "accessRights", """{"lockId":"$lockId","recipientUsername":"bob@example.com","remainingUnlockCount":255,"weekday":${days(7)}}""")
        var a = landing()
        // turnWhileWaiting returns the activity that replaced the turned one, so a must be
        // reassigned before it is used again.
        a = Phone.turnWhileWaiting(a) { Phone.click(a, R.id.btnGenerate2) }
        await("the ways again") { a.findViewById<View>(R.id.btnGenerate)?.isShown == true }
        Phone.click(a, R.id.btnGenerate)
        Phone.waitForScreen(a, "AddAccessRightOneDayPasscodeFragment")
        a = Phone.turnWhileWaiting(a) { Phone.click(a, R.id.btnNext) }
        // After the answer arrives on the new activity, the same screen is still showing.
        Phone.waitForScreen(a, "AddAccessRightOneDayPasscodeFragment")
        back(a)
        await("the ways again") { a.findViewById<View>(R.id.btnInvite)?.isShown == true }
        Phone.click(a, R.id.btnInvite)
        Phone.waitForScreen(a, "AddAccessRightInviteFragment")
        Phone.type(a, R.id.etEmail, "carl@example.com")
        Phone.click(a, R.id.btnNext)
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        a = Phone.turnWhileWaiting(a) { Phone.click(a, R.id.btnNext) }
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        back(a)
        // Three back presses lead from the config screen through the invite and add-access screens
        // back to the lock detail.
        back(a)
        back(a)
        Phone.waitForScreen(a, "LockDetailFragment")
        row(a, "Bob").performClick()
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        a = Phone.turnWhileWaiting(a) { Phone.click(a, R.id.btnNext) }
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        Phone.click(a, R.id.btnRemove)
        // Even the removal's confirm tap is answered after a turn, and the editor is still there
        // afterwards.
        a = Phone.turnWhileWaiting(a) { ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        Phone.waitForScreen(a, "AccessRightConfigFragment")
    }

    // ---- helpers ----

    /** The phone's back key. */
    private fun back(a: Activity) {
        (a as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // Gives the main looper 50 ms so the back navigation settles before the next lookup.
        Phone.idle(50)
    }

    /** The owner's lock detail, opened from the lock list. */
    private fun detail(): Activity {
        val a = Phone.open()
        val list = a.findViewById<RecyclerView>(R.id.recyclerViewYourLocks)
        // The owner has exactly one lock seeded, so one row is expected.
        await("the lock listed") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        await("the lock detail") { a.findViewById<View>(R.id.btnAddAccess) != null && "Front door" in Phone.texts(a) }
        return a
    }

    /** The add-access screen, from the lock detail's add button. */
    private fun landing(): Activity {
        val a = detail()
        Phone.click(a, R.id.btnAddAccess)
        // The second generate button only shows once the whole set of ways to add access has been
        // laid out.
        await("the L100's ways to add access") { a.findViewById<View>(R.id.btnGenerate2)?.isShown == true }
        return a
    }

    /** The row of the lock detail's access rights that shows [text]. */
    private fun row(a: Activity, text: String): View {
        val list = a.findViewById<RecyclerView>(R.id.recyclerViewAccessRight)
        var row: View? = null
        await("the access right $text") {
            // Rows are searched again on each poll, because the RecyclerView may bind them after
            // the screen opens; a row matches when any of its views shows the text.
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { r -> ArrayList<View>().also { r.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
            row != null
        }
        return row!!
    }

    private fun pickDate(a: Activity, id: Int, year: Int, month: Int, day: Int) {
        Phone.click(a, id)
        // The last dialog shown is the date picker opened by the click above; its positive button
        // commits the date.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Phone.idle(50)
    }

    /** The date code of the five-minute passcode: yy, MM, dd, then HH * 60 + mm / 5, five minutes ahead. */
    private fun fiveMinuteDate(): Long = Calendar.getInstance().apply { add(Calendar.MINUTE, 5) }.run {
        get(Calendar.YEAR) % 100 * 100000000L + (get(Calendar.MONTH) + 1) * 1000000L + get(Calendar.DAY_OF_MONTH) * 10000L +
            get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE) / 5
    }

    /**
     * Marks the first n weekdays true, starting with Monday: days(5) gives Monday to Friday true
     * and Saturday and Sunday false.
     */
    private fun days(n: Int) = Gson().toJson(listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
        .withIndex().associate { it.value to (it.index < n) })

    /**
     * first throws when no token in the owner's first lock has that id.
     */
    private fun token(tokenId: Int) = api(owner, "GET", "profile")["locks"][0]["tokens"].asJsonArray.first { it["tokenId"].asInt == tokenId }

    /**
     * Reads the first item of the clipboard the copy button filled.
     */
    private fun clipboard(a: Activity) =
        (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /**
     * Fails with the given description when done is not true within 20 seconds.
     */
    private fun await(what: String, done: () -> Boolean) = assertTrue(what, LockRadio.awaitMain(20_000, done))

    /**
     * These operators let backend answers be read as chains such as
     * api(...)["locks"][0]["tokens"].
     */
    private operator fun JsonElement.get(key: String): JsonElement = asJsonObject[key]
    private operator fun JsonElement.get(index: Int): JsonElement = asJsonArray[index]

    /** One call to the backend stand-in as the holder of [token]. */
    private fun api(token: String, method: String, path: String, json: String? = null): JsonElement {
        // The backend listens on loopback at the port it reports once started.
        val c = URL("http://127.0.0.1:${Backend.port}/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer $token")
        json?.let { body ->
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // Any status of 400 or above fails the test with the method, path and code.
        check(c.responseCode < 400) { "$method $path: ${c.responseCode}" }
        // An empty body is parsed as {}, so calls that return nothing still give a JSON object.
        return JsonParser.parseString(c.inputStream.use { it.readBytes().decodeToString() }.ifEmpty { "{}" })
    }
}
