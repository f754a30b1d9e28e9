/*
 * Tests the lock list and the settings screen of a logged-in user. Before each test Anna is seeded
 * on a reset Backend and marked logged in. openSettings goes from MainFragment to SettingFragment
 * and waits until her email shows. protection takes the place of the system for
 * ProtectionActivity: it builds the activity from the intent MainActivity started for a result,
 * taps the PIN digits, and hands the result back. The tests cover the own and shared lock
 * sections, account deletion, the app PIN and the language change.
 */
package com.rendatia.januslock

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import com.rendatia.januslock.backend.Backend
import com.rendatia.januslock.host.Phone
import com.rendatia.januslock.host.Seed
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LockListTest {
    /**
     * Seed.account's result, used to seed Anna's locks and to mark her logged in.
     */
    private lateinit var token: String

    @Before
    fun start() {
        Phone.setUp()
        Backend.reset()
        Backend.start(Phone.app)
        token = Seed.account("anna@example.com", "secret1", "Anna", "Lee")
        Phone.loggedIn("anna@example.com", token)
    }

    @After
    fun close() = Backend.stop()

    private fun openSettings(): Activity {
        val app = Phone.open()
        Phone.waitForScreen(app, "MainFragment")
        Phone.click(app, R.id.settingBtn)
        Phone.waitForScreen(app, "SettingFragment")
        // Her email appearing marks the profile as loaded.
        Phone.waitFor("the profile") { Phone.texts(app).contains("anna@example.com") }
        return app
    }

    @Test
    fun listSplitsOwnAndSharedLocks() {
        Seed.lock(token, "11223344aabbccdd", "Front door")
        val bob = Seed.account("bob@example.com", "secret2", "Bob", "Smith")
        // Bob's lock is shared with Anna's address, so it should appear in her shared section
        // under its owner's full name.
        Seed.share(bob, Seed.lock(bob, "5566778811223344", "Garage"), "anna@example.com")
        val app = Phone.open()
        Phone.waitFor("both locks") { Phone.texts(app).containsAll(listOf("Front door", "Garage")) }
        val texts = Phone.texts(app)
        // indexOf gives each text's first position in screen order, so the positions stand for the
        // sections.
        val shared = texts.indexOf(app.getString(R.string.label_locks_you_have_access))
        assertTrue(texts.indexOf("Front door") in texts.indexOf(app.getString(R.string.label_your_locks))..shared)
        assertTrue(texts.indexOf("Garage") > shared)
        assertTrue(texts.contains("Bob Smith"))
    }

    @Test
    fun deletingTheAccountNeedsYes() {
        val app = openSettings()
        Phone.click(app, R.id.btnDeleteAccount)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val delete = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // The delete button enables only on the exact text YES; lowercase yes leaves it disabled.
        dialog.findViewById<EditText>(R.id.etConfirmDelete).setText("yes")
        assertFalse(delete.isEnabled)
        dialog.findViewById<EditText>(R.id.etConfirmDelete).setText("YES")
        assertTrue(delete.isEnabled)
        delete.performClick()
        Phone.waitForScreen(app, "LandingFragment")
        // Seeding the same address again succeeding is taken as proof that the backend account is
        // gone.
        assertTrue(runCatching { Seed.account("anna@example.com", "secret1", "Anna") }.isSuccess)
    }

    /** Plays the system: runs the activity MainActivity started for a result and hands the result back. */
    private fun protection(app: Activity, pin: String, confirm: String? = null): Int {
        // The next intent started for a result, taken as the protection request.
        val started = shadowOf(app).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(ProtectionActivity::class.java, started.intent).setup().get()
        Phone.idle()
        // With a confirm, the pin's digits are clicked and then create, and the confirm's digits
        // follow; with a null confirm, listOfNotNull leaves only the pin.
        for (code in listOfNotNull(pin, confirm)) {
            code.forEach { Phone.clickText(screen, it.toString()) }
            if (code === pin && confirm != null) Phone.clickText(screen, screen.getString(R.string.cta_create))
            Phone.idle()
        }
        val result = shadowOf(screen).resultCode
        // The code and intent the screen set are delivered to MainActivity as though the system
        // returned them.
        shadowOf(app).receiveResult(started.intent, result, shadowOf(screen).resultIntent)
        Phone.idle()
        return result
    }

    @Test
    fun appPinIsSetThenAskedAtTheNextStart() {
        val app = openSettings()
        Phone.click(app, R.id.swPasswordProtect)
        assertEquals(Activity.RESULT_OK, protection(app, "1234", "1234"))
        val stored = app.getSharedPreferences("protection", Context.MODE_PRIVATE).getString("code", "")!!
        // The stored code must exist and must not contain the PIN as typed.
        assertTrue(stored.isNotEmpty() && !stored.contains("1234"))

        // Calling setUp again before opening stands for the next app start.
        Phone.setUp()
        val next = Phone.open()
        // A wrong PIN cancels and MainActivity finishes; at the next open the right PIN returns OK
        // and it stays.
        assertEquals(Activity.RESULT_CANCELED, protection(next, "9999"))
        assertTrue(next.isFinishing)
        val again = Phone.open()
        assertEquals(Activity.RESULT_OK, protection(again, "1234"))
        assertFalse(again.isFinishing)
    }

    @Test
    fun languageChangeRecreatesTheScreenInTheNewLocale() {
        val app = openSettings()
        Phone.click(app, R.id.btnChangeLanguage)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The item index is looked up by name in Locales.languages, so the list order does not
        // matter.
        shadowOf(dialog).clickOnItem(com.rendatia.januslock.utilities.Locales.languages().indexOf("Deutsch"))
        // The change produces a new resumed activity, and the wait requires it to differ from app.
        Phone.waitFor("a new activity") { Phone.resumed.let { it != null && it !== app } }
        val recreated = Phone.resumed!!
        Phone.waitForScreen(recreated, "SettingFragment")
        assertEquals("de", recreated.resources.configuration.locales[0].language)
        Phone.waitFor("the language shown") { Phone.texts(recreated).contains("Deutsch") }
    }
}
