/*
 * Exercises the keypad flows of an L700 from its add-access screen: pairing, refused pairing,
 * unpairing, fingerprint enrolment and keypad firmware update. Each test seeds Olive's account and
 * one L700 on the Backend and marks her logged in. It then brings the lock and the shared keypad
 * object into range before opening the screen through landing or pairedLanding. Results are
 * checked on three sides: the lock object's fields, the keypad object's fields, and the backend's
 * profile JSON fetched over HTTP with the owner's token. await hands a condition and a 20 000 ms
 * limit to LockRadio.awaitMain and fails with its description if that returns false.
 */
package com.rendatia.januslock

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.rendatia.januslock.backend.Backend
import com.rendatia.januslock.host.Phone
import com.rendatia.januslock.host.Seed
import com.rendatia.januslock.lock.LockModel
import com.rendatia.januslock.lock.LockRadio
import com.rendatia.januslock.lock.StandInDfu
import com.rendatia.januslock.lock.StandInKeypad
import com.rendatia.januslock.lock.StandInLock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/** The keypad of an L700, paired, unpaired, enrolling a fingerprint and updated from the add-access screen. */
@RunWith(RobolectricTestRunner::class)
class KeypadTest {
    /**
     * The Seed.account result, used both as the owner when seeding and as the bearer token in
     * backendLock.
     */
    private var owner = ""
    private var lockId = ""
    /**
     * lateinit because only some tests create a lock; tearDown checks isInitialized before
     * touching it.
     */
    private lateinit var lock: StandInLock
    /**
     * JUnit makes a new test instance for each test, so this keypad's state starts fresh every
     * time.
     */
    private val keypad = StandInKeypad()

    @Before
    fun setUp() {
        Phone.setUp()
        Backend.reset()
        Backend.start(Phone.app)
        owner = Seed.account("olive@example.com", "secret1", "Olive", "Owner")
        lockId = Seed.lock(owner, "1234abcd00000000", "Front door", "L700")
        // Marks Olive as logged in with the seeded token, so landing can open straight onto her
        // lock list.
        Phone.loggedIn("olive@example.com", owner)
    }

    @After
    fun tearDown() {
        // Everything leaves range before the backend stops; the lock does so only when the test
        // created one.
        if (::lock.isInitialized) lock.leaveRange()
        keypad.leaveRange()
        Backend.stop()
    }

    @Test
    fun aKeypadIsPairedThroughTheLockAndShownOnTheLanding() {
        lock = StandInLock(model = LockModel.L700, paired = true).comeInRange()
        keypad.comeInRange()
        val a = landing()
        Phone.click(a, R.id.btnAddKeypad)
        ok()
        awaitDialog(a.getString(R.string.dialog_success_the_keypad_is_paired))
        // Pairing is checked from both ends and on the backend: each device records the other, and
        // the backend lock carries the keypad serial.
        assertEquals(listOf(keypad.serial, "20250731"), listOf(lock.keypadSerial, lock.keypadVersion))
        assertEquals(lock.hardwareId, keypad.pairedLock)
        assertEquals(keypad.serial, backendLock()["keypadSerial"].asString)
        // The unpair button appearing marks the landing as refreshed for a paired keypad; only
        // then is a second add refused.
        await("the keypad on the landing") { a.findViewById<View>(R.id.btnUnpairKeypad).isShown }
        // A second keypad is refused while this one is paired.
        Phone.click(a, R.id.btnAddKeypad)
        assertEquals(a.getString(R.string.dialog_you_already_have_paired_one_keypad_please_unpair_the_existing_one_in_order_to_pair_another_keypad), Phone.dialogMessage())
    }

    @Test
    fun pairingEndsInItsDialogWithNoKeypadInRangeOrOneOnAnotherLock() {
        lock = StandInLock(model = LockModel.L700, paired = true).comeInRange()
        val a = landing()
        Phone.click(a, R.id.btnAddKeypad)
        ok()
        // Nine seconds of main-looper time pass with no keypad in range before the nothing-nearby
        // dialog is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertEquals(a.getString(R.string.dialog_unable_to_find_any_keypads_nearby_please_try_again), Phone.dialogMessage())
        keypad.refusePairing = true
        keypad.comeInRange()
        // A refusing keypad ends in a toast, not a dialog; clearing earlier toasts lets the wait
        // below see only this one.
        ShadowToast.reset()
        Phone.click(a, R.id.btnAddKeypad)
        ok()
        await("the refusal") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.dialog_failed_please_try_again) }
        keypad.refusePairing = false
        // The serial is seeded onto a second lock, Back door, so the backend already ties this
        // keypad elsewhere. The expected message is literal text, not a string resource. The Front
        // door lock must keep no keypad serial.
        Seed.keypad(owner, Seed.lock(owner, "9999abcd00000000", "Back door", "L700"), keypad.serial)
        keypad.comeInRange()
        Phone.click(a, R.id.btnAddKeypad)
        ok()
        awaitDialog("This keypad is already paired with another lock")
        assertEquals(null, lock.keypadSerial)
    }

    @Test
    fun theKeypadIsUnpairedFromTheLockAndTheBackend() {
        val a = pairedLanding()
        Phone.click(a, R.id.btnUnpairKeypad)
        ok()
        awaitDialog(a.getString(R.string.dialog_success_the_keypad_is_unpaired))
        assertEquals(null, lock.keypadSerial)
        // The backend keeps keypadSerial as an empty string; a dropped field would make asString
        // fail here.
        assertEquals("", backendLock()["keypadSerial"].asString)
        await("add keypad alone") { !a.findViewById<View>(R.id.btnUnpairKeypad).isShown && a.findViewById<View>(R.id.btnAddKeypad).isShown }
    }

    @Test
    fun aFingerprintIsEnrolledOnTheKeypadAndBoundOnTheLock() {
        val a = pairedLanding()
        Phone.click(a, R.id.btnCreateFingerprint)
        Phone.waitForScreen(a, "RegisterFingerprintFragment")
        assertTrue(a.getString(R.string.label_get_ready_to_register_keypad_fingerprint) in Phone.texts(a))
        // The first finger is refused; Try again goes over the link that is still open.
        keypad.failNextEnrolment()
        Phone.click(a, R.id.btnBegin)
        // The error text must appear on the screen. The second press of Begin then enrols on the
        // same screen.
        await("the refusal") { a.getString(R.string.error_duplicate_finger_print) in Phone.texts(a) }
        Phone.click(a, R.id.btnBegin)
        await("enrolled on the keypad") { a.findViewById<View>(R.id.btnNext).isShown }
        // The refused first try leaves nothing behind, so the keypad holds only fingerprint 1.
        assertEquals(setOf(1), keypad.fingerprints())
        Phone.click(a, R.id.btnNext)
        Phone.waitForScreen(a, "AccessRightConfigFragment")
        Phone.click(a, R.id.btnNext)
        Phone.waitForScreen(a, "EditAccessNameFragment")
        Phone.type(a, R.id.etName, "Left thumb")
        Phone.click(a, R.id.btnNext)
        await("done after the sync") { Phone.texts(a).containsAll(listOf(a.getString(R.string.label_fingerprint_registered), "Left thumb")) }
        // The lock maps keypad fingerprint 1 to token 2, and the backend's token 2 carries
        // fingerprintId 1; both checks tie to the same enrolment.
        assertEquals(mapOf(1 to 2), lock.fingerprints())
        assertEquals(1, backendLock()["tokens"].asJsonArray.first { it.asJsonObject["tokenId"].asInt == 2 }.asJsonObject["fingerprintId"].asInt)
    }

    @Test
    fun theKeypadFirmwareIsUpdatedAndItsVersionSaved() {
        val a = pairedLanding()
        await("the update offered") { a.findViewById<View>(R.id.btnUpdateKeypad).isShown }
        Phone.click(a, R.id.btnUpdateKeypad)
        ok()
        // The keypad must be in its bootloader before any transfer request is looked for.
        await("the keypad in its bootloader") { keypad.inDfu }
        var request: StandInDfu.Request? = null
        // BleKeypad finds the bootloader, then starts the transfer a second later.
        await("the DFU start") {
            // Each check advances the main looper by 100 ms, so the one-second delay passes within
            // about ten checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            request = StandInDfu.nextRequest()
            request != null
        }
        assertEquals(listOf("keypad_firmware", keypad.address), listOf(request!!.firmware, request!!.address))
        // The transfer runs to this keypad. The completion dialog then follows, and the backend
        // should hold the keypad's new version string.
        StandInDfu.transfer(request!!, keypad)
        awaitDialog(a.getString(R.string.dfu_firmware_update_completed_please_reinstall_the_battery_to_restart_the_keypad))
        assertEquals("20250901", backendLock()["keypadVersion"].asString)
        // With the new version saved, the update is no longer offered.
        await("no update offered") { !a.findViewById<View>(R.id.btnUpdateKeypad).isShown }
    }

    /** The add-access screen of the L700, from its lock detail. */
    private fun landing(): Activity {
        val a = Phone.open()
        val list = a.findViewById<RecyclerView>(R.id.recyclerViewYourLocks)
        // The list must hold exactly one row, the seeded Front door lock, before that row is
        // clicked.
        await("the lock listed") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // findViewById gives null until the detail is inflated, so the null check comes before the
        // name check.
        await("the lock detail") { a.findViewById<View>(R.id.btnAddAccess) != null && "Front door" in Phone.texts(a) }
        Phone.click(a, R.id.btnAddAccess)
        // The ?. yields null before the screen exists, and == true counts that as not yet.
        await("the L700's ways to add access") { a.findViewById<View>(R.id.btnAddKeypad)?.isShown == true }
        return a
    }

    /** The L700 with the keypad paired (on the lock and the backend), both in range; its add-access screen. */
    private fun pairedLanding(): Activity {
        // The lock already carries the keypad serial and the backend is seeded with it, so both
        // sides agree before the screen loads.
        lock = StandInLock(model = LockModel.L700, paired = true, keypadSerial = keypad.serial).comeInRange()
        Seed.keypad(owner, lockId, keypad.serial)
        keypad.comeInRange()
        return landing()
    }

    /** OK on the dialog on top. */
    private fun ok() {
        // Takes the newest dialog, with no null check, so it expects one to be on top; a short
        // idle follows the click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Phone.idle(50)
    }

    private fun awaitDialog(message: String) = await("the dialog \"$message\"") {
        // Only a dialog that is still showing with exactly this message counts; ?.let gives null
        // when no dialog exists, and == true makes that false.
        ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message?.toString() == message } == true
    }

    /**
     * Fetches the profile as the owner and picks this lock by _id; first throws if the lock is
     * missing, which fails the test.
     */
    private fun backendLock(): JsonObject {
        val request = HttpRequest.newBuilder(URI(Phone.app.getString(R.string.api_base_url) + "profile"))
            .header("Authorization", "Bearer $owner").build()
        val body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
        return com.google.gson.JsonParser.parseString(body).asJsonObject["locks"].asJsonArray
            .first { it.asJsonObject["_id"].asString == lockId }.asJsonObject
    }

    private fun await(what: String, done: () -> Boolean) = assertTrue(what, LockRadio.awaitMain(20_000, done))
}
