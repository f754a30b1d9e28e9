/*
 * Runs the lock-settings flows against a paired lock object in range and the Backend. The flows
 * are the sound, auto-lock, unlatch and button switches, door and direction calibration, lock now,
 * unpair and firmware update. open seeds Anna's lock, rewrites its backend record with a PUT and
 * opens the app on MainFragment. settings then navigates straight to LockSettingFragment and waits
 * until its requests go quiet. Each change is checked on the switch, on the lock object's state or
 * received commands, and on the flags read back through http. Where a test calls MainActivity's
 * lock methods directly, Heard is set as its fragment listener and records each callback as a
 * string.
 */
package com.rendatia.januslock

import android.content.DialogInterface
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rendatia.januslock.backend.Backend
import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.host.Phone
import com.rendatia.januslock.host.Seed
import com.rendatia.januslock.lock.LockModel
import com.rendatia.januslock.lock.StandInDfu
import com.rendatia.januslock.lock.StandInLock
import com.rendatia.januslock.model.Lock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** Lock settings, door and direction calibration, lock now, unpair and firmware update. */
@RunWith(RobolectricTestRunner::class)
class LockSettingsTest {
    /**
     * Cast to MainActivity so tests can call its lock methods and read app.lock.
     */
    private lateinit var app: MainActivity
    private lateinit var lock: StandInLock
    private lateinit var token: String
    /**
     * The seeded lock's backend id, used in the PUT path and in the settings navigation.
     */
    private lateinit var lockId: String

    @Before
    fun start() {
        Phone.setUp()
        Backend.reset()
        Backend.start(Phone.app)
    }

    @After
    fun stop() {
        // The lock leaves range only when open created one, and always before the backend stops.
        if (::lock.isInitialized) lock.leaveRange()
        Backend.stop()
    }

    /**
     * Anna's paired [model] lock "Front door" on the backend and in range; the app open on her list.
     * As saved, the backend matches what the lock reports ([battery] aside), so a handshake saves nothing.
     */
    private fun open(model: LockModel, backendModel: String = model.name, battery: Int = 100) {
        token = Seed.account("anna@example.com", "secret1", "Anna")
        lockId = Seed.lock(token, "1234abcd00000000", "Front door")
        // isLockSoundOn=true with the other switches false, matching lockSound = true below;
        // backendModel lets a test save a model name that differs from the lock's.
        http("PUT", "locks/$lockId", "uuid=&name=Front+door&alias=Front+door&hardwareModel=$backendModel&firmwareVersion=1.0" +
            "&batteryLevel=$battery&image=&isNormalLock=false&isLockSoundOn=true&isAutoLock=false&isBreakInAlarmOn=false" +
            "&isUnlatchOn=false&isButtonEnabled=false&isCalibrated=false&unlockHistoryIdStart=0&unlockHistoryIdEnd=0")
        // The first token's raw value becomes the lock's master token, and the lock-command frame
        // later checks it.
        val master = backendLock()["tokens"].asJsonArray[0].asJsonObject["tokenRaw"].asString
        lock = StandInLock(model = model, paired = true, masterToken = master, lockSound = true).comeInRange()
        Phone.loggedIn("anna@example.com", token)
        app = Phone.open() as MainActivity
        Phone.waitForScreen(app, "MainFragment")
    }

    private fun http(method: String, path: String, form: String = ""): JsonObject {
        // The form goes as the body for every method, GET included, with Anna's token; the reply
        // is parsed by Gson as a JSON object.
        val request = HttpRequest.newBuilder(URI(Phone.app.getString(R.string.api_base_url) + path)).header("Authorization", "Bearer $token")
            .header("Content-Type", "application/x-www-form-urlencoded").method(method, HttpRequest.BodyPublishers.ofString(form))
        return Gson().fromJson(HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body(), JsonObject::class.java)
    }

    /**
     * open seeds one lock, so the first entry is that lock.
     */
    private fun backendLock(): JsonObject = http("GET", "profile")["locks"].asJsonArray.first().asJsonObject

    /**
     * Reads a boolean flag under info; a missing flag fails the test.
     */
    private fun saved(name: String) = backendLock()["info"].asJsonObject[name].asBoolean

    /** The lock's settings screen (the detail links it only for hidden model names), its loads landed. */
    private fun settings() {
        val host = app.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Navigates through the NavHostFragment's controller with LockSettingFragmentArgs,
        // skipping the detail screen.
        host.navController.navigate(R.id.lockSettingFragment, LockSettingFragmentArgs(lockId).toBundle())
        Phone.waitForScreen(app, "LockSettingFragment")
        // app.lock being this lock with the sound switch activated marks the lock's settings as
        // loaded.
        Phone.waitFor("the lock's settings") { app.lock.lockId == lockId && switch(R.id.swLockSound).isActivated }
        // Waiting for 300 ms of backend quiet keeps the screen's own loads from landing in the
        // middle of the test's steps.
        Phone.waitFor("the screen's loads") { Backend.quietFor(300) }
    }

    private fun switch(id: Int) = app.findViewById<Switch>(id)
    private fun text(id: Int) = app.findViewById<TextView>(id).text.toString()
    /**
     * Only calibration commands, in the order the lock received them.
     */
    private fun calibrations() = lock.receivedCommands().filter { it.startsWith("calibration") }

    /** Presses the step button [steps] times, each once the lock has answered the step before. */
    private fun pressSteps(steps: Int) = repeat(steps) {
        Phone.waitFor("the step button") { app.findViewById<View>(R.id.btnBegin).visibility == View.VISIBLE }
        Phone.click(app, R.id.btnBegin)
    }

    /** Records what MainActivity reports, in place of a screen. */
    private class Heard : MainActivity.FragmentListener {
        val events = mutableListOf<String>()
        /**
         * Hardware models of devices reported by scans; null is kept as reported.
         */
        val found = mutableListOf<String?>()
        override fun onDeviceFound(device: BleDeviceData) { found += device.hardwareModel }
        override fun lockDidLock(lock: Lock) { events += "locked" }
        override fun lockDidSetUnlatch(lock: Lock) { events += "unlatch " + lock.isUnlatchOn }
        override fun lockDidSetButtonEnabled(lock: Lock) { events += "button " + lock.isButtonEnabled }
        override fun lockDidSetButtonEnabledFail(lock: Lock) { events += "button failed " + lock.isButtonEnabled }
        override fun lockDidCalibrateDoorClosedAndUnlockedLossen(lock: Lock) { events += "loosened closed" }
        override fun lockDidCalibrateDoorUnlockedLossenFail(lock: Lock) { events += "loosen failed" }
        override fun lockDidUnpair(lock: Lock) { events += "unpaired" }
    }

    @Test
    fun lockSoundSwitchGoesThroughTheLockAndTheBackendAndARefusalRevertsIt() {
        open(LockModel.L100)
        settings()
        assertTrue(switch(R.id.swLockSound).isChecked)
        Phone.click(app, R.id.swLockSound)
        // Lock, backend and dialog must all agree before the wait ends; the flag is re-read from
        // the backend on each pass.
        Phone.waitFor("sound off") { !lock.lockSound && !saved("isLockSoundOn") && !app.isDialogShowing() }
        assertFalse(switch(R.id.swLockSound).isChecked)
        // The next setLockSound fails: the failure toast shows, the switch returns to off, and
        // neither the lock nor the backend changes.
        lock.refuseNext("setLockSound")
        Phone.click(app, R.id.swLockSound)
        Phone.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.dialog_failed_please_try_again) }
        Phone.waitFor("the switch back off") { !switch(R.id.swLockSound).isChecked }
        assertFalse(lock.lockSound || saved("isLockSoundOn"))
    }

    @Test
    fun autoLockIsRefusedUntilTheDoorIsCalibrated() {
        open(LockModel.L100)
        settings()
        Phone.click(app, R.id.swAutoLock)
        // Before calibration the switch stays off and no setAutoLock reaches the lock.
        assertEquals(app.getString(R.string.dialog_please_calibrate_the_lock_first), Phone.dialogMessage())
        assertFalse(switch(R.id.swAutoLock).isChecked)
        assertFalse("setAutoLock" in lock.receivedCommands())
        Phone.click(app, R.id.btnCalibrate)
        Phone.waitForScreen(app, "LockCalibrationFragment")
        // The same id names the button on both screens; the second press starts door calibration.
        Phone.click(app, R.id.btnCalibrate)
        Phone.waitForScreen(app, "LockCalibrationDetailsFragment")
        assertEquals(app.getString(R.string.label_door_calibration), text(R.id.tvTitle))
        // Door calibration of an L100 takes three steps, each giving one calibration command in
        // order.
        pressSteps(3)
        Phone.waitFor("the end") { text(R.id.tvDesc) == app.getString(R.string.label_door_calibration_complete) }
        assertEquals(listOf("calibrationDoorClosedAndLocked", "calibrationDoorClosedAndUnlocked", "calibrationDoorSlightlyOpen"), calibrations())
        Phone.waitFor("saved") { lock.calibrated && saved("isCalibrated") }
        Phone.click(app, R.id.btnClose)
        Phone.waitForScreen(app, "LockSettingFragment")
        // The calibration saved auto-lock on; the user turns it off, which now reaches the lock.
        Phone.waitFor("the saved settings") { switch(R.id.swAutoLock).isChecked }
        Phone.click(app, R.id.swAutoLock)
        Phone.waitFor("the lock's answer") { "setAutoLock" in lock.receivedCommands() && !app.isDialogShowing() }
        assertFalse(switch(R.id.swAutoLock).isChecked || saved("isAutoLock"))
    }

    @Test
    fun doorCalibrationOfAnL700LoosensTheLeverBeforeTheDoorOpens() {
        open(LockModel.L700)
        settings()
        Phone.click(app, R.id.btnCalibrate)
        Phone.waitForScreen(app, "LockCalibrationFragment")
        // The L700 calibration screen hides the direction button; direction is reached through
        // btnSmartLockCalibration instead.
        assertFalse(app.findViewById<View>(R.id.btnSetLockDirection).isShown)
        Phone.click(app, R.id.btnCalibrate)
        Phone.waitForScreen(app, "LockCalibrationDetailsFragment")
        assertEquals(app.getString(R.string.label_door_sensor_calibration), text(R.id.tvTitle))
        // Four steps on the L700, with the loosen step between closed-unlocked and slightly-open.
        pressSteps(4)
        Phone.waitFor("the end") { text(R.id.tvDesc) == app.getString(R.string.label_door_calibration_complete) }
        assertEquals(listOf("calibrationDoorClosedAndLocked", "calibrationDoorClosedAndUnlocked",
            "calibrationDoorClosedAndUnlockedLossen", "calibrationDoorSlightlyOpen"), calibrations())
        Phone.waitFor("saved") { lock.calibrated && saved("isCalibrated") }
    }

    @Test
    fun unlatchAndButtonOfAnL700GoThroughTheLockAndTheBackend() {
        open(LockModel.L700)
        settings()
        assertTrue(app.findViewById<View>(R.id.swUnlatch).isShown && app.findViewById<View>(R.id.swButtonEnabled).isShown)
        Phone.click(app, R.id.swUnlatch)
        // Each switch waits until the lock, the saved flag and the closed dialog all agree before
        // the next switch is pressed.
        Phone.waitFor("unlatch on") { lock.unlatch && saved("isUnlatchOn") && !app.isDialogShowing() }
        Phone.click(app, R.id.swButtonEnabled)
        Phone.waitFor("button on") { lock.buttonEnabled && saved("isButtonEnabled") && !app.isDialogShowing() }
        assertTrue(switch(R.id.swUnlatch).isChecked && switch(R.id.swButtonEnabled).isChecked && saved("isUnlatchOn"))
    }

    @Test
    fun directionOfAnL700IsLockedUnlockedThenLoosened() {
        open(LockModel.L700)
        settings()
        Phone.click(app, R.id.btnSmartLockCalibration)
        Phone.waitForScreen(app, "LockCalibrationDirectionL700Fragment")
        pressSteps(3)
        Phone.waitFor("the end") { text(R.id.tvDesc) == app.getString(R.string.label_door_calibration_complete) }
        assertEquals(listOf("calibrationDoorLocked", "calibrationDoorUnlocked", "calibrationDoorUnlockedLossen"), calibrations())
        // The flow ends on its own screen; nothing navigates away.
        assertEquals("LockCalibrationDirectionL700Fragment", Phone.screen(app))
    }

    @Test
    fun lockNowLocksAnL700() {
        open(LockModel.L700)
        settings()
        // Heard takes the place of the screen as listener, and lock() is called on MainActivity,
        // not through a button.
        val heard = Heard().also { app.setFragmentListener(it) }
        app.lock()
        Phone.waitFor("locked") { heard.events == listOf("locked") }
        // Exactly one lock command reached the lock.
        assertEquals(1, lock.lockCount)
    }

    @Test
    fun unpairFromTheDetailReleasesTheLockAndLeavesTheList() {
        open(LockModel.L100)
        Phone.waitFor("the list") { "Front door" in Phone.texts(app) }
        app.findViewById<RecyclerView>(R.id.recyclerViewYourLocks).getChildAt(0).performClick()
        Phone.waitForScreen(app, "LockDetailFragment")
        // Each unpair press is confirmed on the newest dialog's positive button.
        fun unpair() = Phone.click(app, R.id.btnUnpair).also { ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // With the backend stopped, unpair ends in the unpair-failed toast, and the lock stays
        // paired and listed.
        Backend.stop()
        unpair()
        Phone.waitFor("refused") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.dialog_unpair_failed) && !app.isDialogShowing() }
        assertTrue(lock.paired && "Front door" in Phone.texts(app))
        // With the backend back, the same unpair releases the lock, returns to MainFragment and
        // drops the lock from the list.
        Backend.start(Phone.app)
        unpair()
        Phone.waitFor("no lock") { Phone.screen(app) == "MainFragment" && "Front door" !in Phone.texts(app) && !lock.paired && !app.isDialogShowing() }
    }

    @Test
    fun firmwareUpdateSendsTheModelsFirmwareAndTheDialogsFollowTheTransfer() {
        open(LockModel.L100)
        settings()
        app.showDialog()
        // The update is started directly on MainActivity after its dialog is shown, not through a
        // button.
        app.enterDfu()
        var request: StandInDfu.Request? = null
        Phone.waitFor("the DFU start") { request = StandInDfu.nextRequest(); request != null }
        assertEquals(listOf("lock_firmware_l100", lock.address), listOf(request!!.firmware, request!!.address))
        // A progress of 42 for the lock's address reads back as 42% in the progress dialog.
        StandInDfu.progress(lock.address, 42)
        assertEquals("Update in progress… 42%", app.progressDialogMessage.text.toString())
        StandInDfu.transfer(request!!, lock)
        assertEquals(app.getString(R.string.dfu_firmware_update_completed), Phone.dialogMessage())
        // The lock must leave DFU and have received two or more handshakes.
        Phone.waitFor("the sync after it") { !lock.inDfu && lock.receivedCommands().count { it == "handshake" } >= 2 }
    }

    /** The frames and answers of lock, unlatch, button, the loosen steps and unbind (HEADER, processCommandQueue, processResponse). */
    @Test
    fun frameRulesOfLockUnlatchButtonLoosenAndUnbind() {
        // Set on app.lock just before the unbind; the unbind frame must carry it.
        val key = "00112233445566778899aabbccddeeff"
        // Saved as L100 with battery 80, so the handshake has differences to save.
        open(LockModel.L700, backendModel = "L100", battery = 80)
        settings()
        // The lock's master token, read before the unbind clears it.
        val master = lock.masterToken!!
        val heard = Heard().also { app.setFragmentListener(it) }
        // Each action waits for its callback by the event count, so the commands reach the lock
        // one at a time, in this order.
        app.lock(); Phone.waitFor("lock") { heard.events.size == 1 }
        // The handshake's L700 (header aa1d) is saved before the next command; its scan code reads so too.
        Phone.waitFor("saved model") { backendLock()["info"].asJsonObject["hardwareModel"].asString == "L700" }
        app.setUnlatch(true); Phone.waitFor("unlatch") { heard.events.size == 2 }
        // A refused setButtonEnabled reports button failed with the flag still false; the refused
        // second loosen reports loosen failed.
        lock.refuseNext("setButtonEnabled")
        app.setButtonEnabled(true); Phone.waitFor("button") { heard.events.size == 3 }
        app.calibrationDoorClosedAndUnlockedLossen(); Phone.waitFor("loosen") { heard.events.size == 4 }
        lock.refuseNext("calibrationDoorUnlockedLossen")
        app.calibrationDoorUnlockedLossen(); Phone.waitFor("loosen 2") { heard.events.size == 5 }
        app.lock.aesKey = key
        // The unbind is queued with issue, and the queue is then processed by hand.
        app.issue("unbind", null); app.processCommandQueue(); Phone.waitFor("unbind") { heard.events.size == 6 }
        assertEquals(listOf("locked", "unlatch true", "button failed false", "loosened closed", "loosen failed", "unpaired"), heard.events)
        // Right-pads each frame with zeros to 40 hex characters; for example, 090601 becomes
        // 090601 followed by 34 zeros.
        val pad = { hex: String -> hex.padEnd(40, '0') }
        assertEquals(listOf(pad("0402$master"), pad("090601"), pad("090701"), pad("1406"), pad("1407"), pad("1001$key")),
            lock.received().filter { it.take(4) in setOf("0402", "0906", "0907", "1406", "1407", "1001") })
        assertFalse(lock.paired)
        // After the unbind, a scan with a null argument must still report an L700 device.
        app.scanDevice(null)
        Phone.waitFor("the scan") { "L700" in heard.found }
        app.stopScan()
    }
}
