package com.rendatia.januslock

import android.app.Activity
import com.rendatia.januslock.backend.Backend
import com.rendatia.januslock.host.Phone
import com.rendatia.januslock.signin.FacebookLoginStandIn
import com.rendatia.januslock.signin.GoogleSignInStandIn
import com.rendatia.januslock.signin.WechatStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signing in with Google, Facebook or WeChat from the login and register screens. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var app: Activity

    @Before
    fun open() {
        Phone.setUp()
        Backend.reset()
        Backend.start(Phone.app)
        app = Phone.open()
    }

    @After
    fun close() = Backend.stop()

    /**
     * The button opens the named landing screen, which is awaited before the provider button is
     * tapped.
     */
    private fun landing(button: Int, screen: String, provider: Int) {
        Phone.click(app, button)
        Phone.waitForScreen(app, screen)
        Phone.click(app, provider)
    }

    /** The backend made the provider's user, whose tokens the app keeps, on the first-time screen. */
    private fun assertLoggedIn(email: String, source: String) {
        Phone.waitForScreen(app, "FirstTimeLoginFragment")
        val prefs = Prefs.getInstance(null)
        assertEquals(email, prefs["currentUser", ""])
        assertEquals(source, prefs["loginSource", ""])
        assertTrue(prefs["accessToken", ""].isNotEmpty())
    }

    @Test
    fun googleSignIn() {
        landing(R.id.btnLogin, "LoginLandingFragment", R.id.btnLoginWithGoogle)
        GoogleSignInStandIn.signIn(app, "g-anna")
        assertLoggedIn("g-anna@google.example", "google")
    }

    @Test
    fun facebookSignIn() {
        FacebookLoginStandIn.initialise()
        landing(R.id.btnRegister, "RegisterLandingFragment", R.id.btnLoginWithFacebook)
        FacebookLoginStandIn.logIn(app, "1001", "fb-anna")
        assertLoggedIn("fb-anna@facebook.example", "facebook")
    }

    @Test
    fun wechatSignIn() {
        // WeChat is installed only here; the failure test leaves it out to get the install prompt.
        WechatStandIn.install()
        landing(R.id.btnLogin, "LoginLandingFragment", R.id.btnLoginWithWechat)
        WechatStandIn.confirm(app, "wx-anna")
        assertLoggedIn("wx-anna@wechat.example", "wechat")
    }

    @Test
    fun failedSignInsShowTheirMessageAndStay() {
        landing(R.id.btnLogin, "LoginLandingFragment", R.id.btnLoginWithGoogle)
        GoogleSignInStandIn.cancel(app)
        // The dialog after a cancelled Google sign-in includes the code 12501.
        assertTrue(Phone.dialogMessage().contains("12501"))
        Phone.click(app, R.id.btnLoginWithWechat)
        // WeChat was never installed in this test, so the app asks for it.
        assertEquals(app.getString(R.string.dialog_please_install_wechat_first), Phone.dialogMessage())
        assertEquals("LoginLandingFragment", Phone.screen(app))
        // An empty token shows that neither attempt signed anyone in.
        assertEquals("", Prefs.getInstance(null)["accessToken", ""])
    }
}
