/*
 * Drives the account screens end to end under Robolectric, by clicking and typing on view ids:
 * registration, login, password reset, token refresh and turning the phone mid-request. Each test
 * first resets the Backend, starts it against the app, and then opens the activity. register and
 * logIn are shared step sequences. register ends by pressing login on the done screen, so logIn
 * starts by waiting for LoginFragment. Assertions read the shown screen name, the latest dialog
 * message, and Prefs values for the current user and access token.
 */
package com.rendatia.januslock

import android.app.Activity
import com.rendatia.januslock.backend.Backend
import com.rendatia.januslock.host.Phone
import com.rendatia.januslock.host.Seed
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Reassigned from each Phone.turnWhileWaiting, because the turn returns a new activity and
     * every later step must go to that instance.
     */
    private lateinit var app: Activity

    /**
     * Phone.setUp runs first, and the Backend is reset and started against Phone.app before the
     * activity opens, so the first screen meets an empty backend.
     */
    @Before
    fun open() {
        Phone.setUp()
        Backend.reset()
        Backend.start(Phone.app)
        app = Phone.open()
    }

    /**
     * Runs after every test, failed ones included, so the next test's start begins from a stopped
     * backend.
     */
    @After
    fun close() = Backend.stop()

    /**
     * Walks the four registration screens in order and waits for each fragment before typing into
     * it. The same password goes into both fields, so the match check passes. The first name is
     * always Anna.
     */
    private fun register(email: String, password: String) {
        Phone.click(app, R.id.btnRegister)
        Phone.waitForScreen(app, "RegisterLandingFragment")
        // Tapping the email field on the landing screen is the step that leads to
        // RegisterInfoFragment.
        Phone.click(app, R.id.etEmail)
        Phone.waitForScreen(app, "RegisterInfoFragment")
        Phone.type(app, R.id.etEmail, email)
        Phone.type(app, R.id.etFirstname, "Anna")
        Phone.click(app, R.id.btnNext)
        Phone.waitForScreen(app, "RegisterPasswordFragment")
        Phone.type(app, R.id.etPassword, password)
        Phone.type(app, R.id.etPasswordConfirm, password)
        Phone.click(app, R.id.btnNext)
        Phone.waitForScreen(app, "RegisterDoneFragment")
        Phone.click(app, R.id.btnLogin)
    }

    /**
     * Fills and submits the login form but does not wait for the outcome, so callers check the
     * next screen or the dialog themselves.
     */
    private fun logIn(email: String, password: String) {
        Phone.waitForScreen(app, "LoginFragment")
        Phone.type(app, R.id.etEmail, email)
        Phone.type(app, R.id.etPassword, password)
        Phone.click(app, R.id.btnLogin)
    }

    /** On the forgot-password screen: Anna's address sent, then the mailed code and "newsecret" typed. */
    private fun newPasswordByTheMailedCode() {
        Phone.type(app, R.id.etEmail, "anna@example.com")
        Phone.click(app, R.id.btnNext)
        Phone.waitForScreen(app, "ForgotPasswordInputFragment")
        // The one-time code is read back from the Backend for this address; the !! fails the test
        // at once if no reset code was issued.
        Phone.type(app, R.id.etOnetimePasscode, Backend.lastResetCode("anna@example.com")!!)
        Phone.type(app, R.id.etNewPassword, "newsecret")
        Phone.type(app, R.id.etNewPasswordConfirm, "newsecret")
    }

    @Test
    fun registerThenLogInReachesTheLockList() {
        register("anna@example.com", "secret1")
        logIn("anna@example.com", "secret1")
        Phone.waitForScreen(app, "FirstTimeLoginFragment")
        Phone.click(app, R.id.btnEditLater)
        Phone.waitForScreen(app, "MainFragment")
        // The empty default makes a missing currentUser fail the comparison instead of throwing.
        assertEquals("anna@example.com", Prefs.getInstance(null)["currentUser", ""])
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        register("anna@example.com", "secret1")
        logIn("anna@example.com", "wrong-password")
        // Compared with the app's own string resource, so the check follows the current locale.
        // Staying on LoginFragment shows that the failed login did not navigate.
        assertEquals(app.getString(R.string.dialog_invalid_credentials), Phone.dialogMessage())
        assertEquals("LoginFragment", Phone.screen(app))
    }

    @Test
    fun forgottenPasswordIsReplacedThroughTheMailedCode() {
        register("anna@example.com", "secret1")
        Phone.waitForScreen(app, "LoginFragment")
        Phone.click(app, R.id.btnForgotPasword)
        Phone.waitForScreen(app, "ForgotPasswordLandingFragment")
        newPasswordByTheMailedCode()
        Phone.click(app, R.id.btnNext)
        Phone.waitForScreen(app, "ForgotPasswordDoneFragment")
        Phone.click(app, R.id.btnLogin)
        // After the done screen the app is back on LandingFragment, so reaching the form again
        // takes the login button and then the email field tap.
        Phone.waitForScreen(app, "LandingFragment")
        Phone.click(app, R.id.btnLogin)
        Phone.waitForScreen(app, "LoginLandingFragment")
        Phone.click(app, R.id.etEmail)
        logIn("anna@example.com", "secret1")
        // The old password must now be refused with the invalid-credentials dialog, which shows
        // the reset replaced it; the next logIn on the same form succeeds with newsecret.
        assertEquals(app.getString(R.string.dialog_invalid_credentials), Phone.dialogMessage())
        logIn("anna@example.com", "newsecret")
        Phone.waitForScreen(app, "FirstTimeLoginFragment")
    }

    @Test
    fun expiredAccessTokenIsRefreshedOnceAndTheCallRetried() {
        register("anna@example.com", "secret1")
        logIn("anna@example.com", "secret1")
        Phone.waitForScreen(app, "FirstTimeLoginFragment")
        val prefs = Prefs.getInstance(null)
        // Captured before the expiry so the wait below can tell a refreshed token from this one.
        val oldToken = prefs["accessToken", ""]
        // Only the backend side expires; the app still holds oldToken, so its next authorized call
        // is the one refused.
        Backend.expireAccessTokens()
        Phone.click(app, R.id.btnEditLater)
        Phone.waitForScreen(app, "MainFragment")
        // The lock list fetches the profile: a 401, one refresh, the call again.
        Phone.waitFor("the refreshed call to end") {
            // A refresh still running, or a stored token that is empty or equal to oldToken, keeps
            // the wait going.
            !Webservice.isRefreshingToken && prefs["accessToken", ""].let { it.isNotEmpty() && it != oldToken }
        }
        // The account has no locks, so tvNoLocks being shown marks the retried profile call as
        // finished.
        Phone.waitFor("the profile") { app.findViewById<android.view.View>(R.id.tvNoLocks).isShown }
        assertEquals("MainFragment", Phone.screen(app))
    }

    @Test
    fun registrationChecksWhatTheUserTypes() {
        Phone.click(app, R.id.btnRegister)
        Phone.waitForScreen(app, "RegisterLandingFragment")
        Phone.click(app, R.id.etEmail)
        Phone.waitForScreen(app, "RegisterInfoFragment")
        Phone.type(app, R.id.etEmail, "not-an-email")
        Phone.type(app, R.id.etFirstname, "Anna")
        Phone.click(app, R.id.btnNext)
        // An invalid address keeps the user on the same screen and shows the valid-email dialog.
        assertEquals(app.getString(R.string.dialog_please_enter_a_valid_email_address), Phone.dialogMessage())
        Phone.type(app, R.id.etEmail, "anna@example.com")
        Phone.type(app, R.id.etFirstname, " ")
        Phone.click(app, R.id.btnNext)
        assertEquals("RegisterInfoFragment", Phone.screen(app))
        // The return value is ignored here; only staying on RegisterInfoFragment with a one-space
        // first name is asserted.
        Phone.dialogMessage()
        Phone.type(app, R.id.etFirstname, "Anna")
        Phone.click(app, R.id.btnNext)
        Phone.waitForScreen(app, "RegisterPasswordFragment")
        // A five-character password is refused, and its message is kept as short for comparison
        // with the mismatch message.
        Phone.type(app, R.id.etPassword, "abc12")
        Phone.type(app, R.id.etPasswordConfirm, "abc12")
        Phone.click(app, R.id.btnNext)
        assertEquals("RegisterPasswordFragment", Phone.screen(app))
        val short = Phone.dialogMessage()
        Phone.type(app, R.id.etPassword, "secret1")
        Phone.type(app, R.id.etPasswordConfirm, "secret2")
        Phone.click(app, R.id.btnNext)
        // A mismatched confirmation must give a different message from the five-character one, so
        // the two refusals are told apart.
        assertNotEquals(short, Phone.dialogMessage())
        assertEquals("RegisterPasswordFragment", Phone.screen(app))
        Phone.type(app, R.id.etPasswordConfirm, "secret1")
        // The valid submit happens during the turn, and the new activity must still show
        // RegisterPasswordFragment afterwards.
        app = Phone.turnWhileWaiting(app) { Phone.click(app, R.id.btnNext) }
        Phone.waitForScreen(app, "RegisterPasswordFragment")
    }

    @Test
    fun answersThatComeAfterThePhoneTurnedLeaveTheNewScreen() {
        // The account is seeded directly on the backend, so the test starts from the landing
        // screen without registering.
        Seed.account("anna@example.com", "secret1", "Anna")
        Phone.click(app, R.id.btnLogin)
        Phone.waitForScreen(app, "LoginLandingFragment")
        Phone.click(app, R.id.etEmail)
        Phone.waitForScreen(app, "LoginFragment")
        Phone.type(app, R.id.etEmail, "anna@example.com")
        Phone.type(app, R.id.etPassword, "secret1")
        // A successful login answered after the turn leaves the new activity on LoginFragment
        // instead of moving on.
        app = Phone.turnWhileWaiting(app) { Phone.click(app, R.id.btnLogin) }
        Phone.waitForScreen(app, "LoginFragment")
        Phone.click(app, R.id.btnForgotPasword)
        Phone.waitForScreen(app, "ForgotPasswordLandingFragment")
        Phone.type(app, R.id.etEmail, "anna@example.com")
        app = Phone.turnWhileWaiting(app) { Phone.click(app, R.id.btnNext) }
        Phone.waitForScreen(app, "ForgotPasswordLandingFragment")
        // Types the address again and moves to the code screen, which works because the landing
        // screen was just confirmed as still shown.
        newPasswordByTheMailedCode()
        app = Phone.turnWhileWaiting(app) { Phone.click(app, R.id.btnNext) }
        Phone.waitForScreen(app, "ForgotPasswordInputFragment")
    }
}
