/*
 * Shows a PIN lock-screen fragment in one of three modes, chosen in onCreate from the "enabled"
 * extra and the code saved in the "protection" preferences. With protection enabled and no saved
 * code, a creation screen runs first. onNewCodeEntered then keeps the new code and opens a
 * verification screen against it, so the user must type it twice. Enabled with a saved code
 * verifies that code. Disabled verifies it and then wipes the preferences. onCodeInputSuccessful
 * acts on the current mode, sets RESULT_OK and finishes.
 */
package com.rendatia.januslock

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.zenrezo.pflockscreen.PFFLockScreenConfiguration
import com.zenrezo.pflockscreen.fragments.PFLockScreenFragment
import com.zenrezo.pflockscreen.fragments.PFLockScreenFragment.OnPFLockScreenLoginListener
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

class ProtectionActivity : LocaleAwareCompatActivity(), OnPFLockScreenLoginListener {
    /**
     * Holds the "code" key. It is fully cleared in remove mode, so the next enabled launch finds
     * no code and goes back to create mode.
     */
    private lateinit var prefs: SharedPreferences

    /**
     * The access code set by the user
     */
    private lateinit var code: String

    /**
     * A code entered during input
     */
    private lateinit var newCode: String

    private val TAG = "ProtectionActivity"
    private var MODE_CREATE = 0
    private val MODE_VERIFY = 1
    private val MODE_REMOVE = 2

    /** This activity can be used to both enable and disable protection.
     * */
    private var enabled: Boolean = true
    /**
     * Starts at 0, the same value as MODE_CREATE, until onCreate assigns the real mode.
     */
    private var mode = 0 // See MODE_* constants; to determine which mode is currently active

    companion object {
        @JvmStatic
        fun onNewCodeEntered(act: ProtectionActivity, newCode: String) {
            // This must be set before the confirmation succeeds, because create mode saves
            // newCode; an unset lateinit would throw there.
            act.newCode = newCode
            // The first entry becomes the expected code of a new auth screen, so only an identical
            // second entry reaches onCodeInputSuccessful.
            act.verifyCode(newCode, act.getString(R.string.protection_confirm_your_pin))
        }

        @JvmStatic
        fun applyNavigationBarInsets(
            act: ProtectionActivity,
            view: View,
            windowInsets: WindowInsetsCompat,
        ): WindowInsetsCompat {
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Converts 32 dp to pixels. For example, at density 2.0 this gives 64 px, and with a
            // 48 px bottom inset the bottom padding becomes 112 px.
            val paddingPx = (32 * act.resources.displayMetrics.density).toInt()
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                insets.bottom + paddingPx
            )

            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets
        }
    }
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val window = window
        val layoutParams = window.attributes
        if (on) {
            // OR sets the given bits and leaves the other flags as they were.
            layoutParams.flags = layoutParams.flags or bits
        } else {
            // AND with the inverted mask clears only the given bits.
            layoutParams.flags = layoutParams.flags and bits.inv()
        }
        // The changed attributes must be assigned back, or the window does not pick them up.
        window.attributes = layoutParams
    }

    override fun onPinLoginFailed() {
        Log.d(TAG, "onPinLoginFailed")
    }

    override fun onFingerprintLoginFailed() {
        Log.d(TAG, "onFingerprintLoginFailed")
    }

    override fun onFingerprintSuccessful() {
        Log.d(TAG, "onFingerprintSuccessful")
    }

    override fun onCodeInputSuccessful() {
        Log.d(TAG, "onCodeInputSuccessful")
        if (mode == MODE_CREATE) {
            // Saves the confirmed newCode, not the old code; apply() writes in the background.
            prefs.edit().putString("code", newCode).apply()
            setResult(Activity.RESULT_OK)
            finish()
        } else if (mode == MODE_VERIFY) {
            // Returns the launching intent as the result data.
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (mode == MODE_REMOVE) {
            // clear() removes every key in the "protection" file, not just "code".
            prefs.edit().clear().apply()
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun verifyCode(code: String, title: String?) {
        // Verify current code

        val lockScreen = PFLockScreenFragment()
        // If no title is passed in verification mode, display the standard One
        val finalTitle = title ?: getString(R.string.protection_enter_your_pin)
        // MODE_AUTH checks input against the PIN set below, and each wrong entry clears the typed
        // digits.
        lockScreen.setConfiguration(
            PFFLockScreenConfiguration.Builder(this)
                .setTitle(finalTitle)
                .setMode(PFFLockScreenConfiguration.MODE_AUTH)
                .setClearCodeOnError(true)

                .build()
        )

        // This is the string the fragment checks input against: the saved code when verifying, or
        // newCode when confirming a new PIN.
        lockScreen.setEncodedPinCode(code)

        lockScreen.setLoginListener(this)
        val transaction = supportFragmentManager.beginTransaction()
        // Uses add rather than replace, so in create mode the confirmation fragment is stacked on
        // top of the creation fragment in the same container.
        transaction.add(R.id.container, lockScreen, "PFLockScreen")
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protection)
        // With no extra the default is true, so the activity then enables protection.
        enabled = intent.getBooleanExtra("enabled", true)

        supportActionBar?.hide()

        // The light status-bar flag used below needs API 23 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Make the status bar appear transparently
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            // The translucent flag is cleared so that the transparent statusBarColor takes effect.
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.TRANSPARENT
            var flags = window.decorView.systemUiVisibility
            // Asks for dark status-bar icons, which stay readable over the light content.
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.decorView.systemUiVisibility = flags
        }

        prefs = getSharedPreferences("protection", MODE_PRIVATE)
        // A missing key gives "", and that empty value selects create mode below.
        code = prefs.getString("code", "")!!
        if (enabled) {
            // Go on to code creation process
            if (code.isEmpty()) {
                mode = MODE_CREATE
                val lockScreen = PFLockScreenFragment()

                lockScreen.setConfiguration(
                    PFFLockScreenConfiguration.Builder(this)
                        .setTitle(getString(R.string.protection_create_your_pin))
                        .setNextButton(getString(R.string.cta_create))
                        .setMode(PFFLockScreenConfiguration.MODE_CREATE)
                        .build()
                )


                lockScreen.setCodeCreateListener(ProtectionActivityListener(this))
                val transaction = supportFragmentManager.beginTransaction()

                transaction.add(R.id.container, lockScreen, "PFLockScreen")
                transaction.commit()
                val container = findViewById<View>(R.id.container)
                // Only the creation screen gets the accent background.
                container.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))

                // Apply window insets
                ViewCompat.setOnApplyWindowInsetsListener(
                    container,
                    ProtectionActivityListener(this)
                )
                // Requests a pass now, so the inset listener runs without waiting for the next
                // layout change.
                ViewCompat.requestApplyInsets(container)
            } else {
                mode = MODE_VERIFY
                verifyCode(code, null)
            }

            // User is disabling protection
        } else {
            // Disabling first needs the saved code to be verified. If none is saved, the check
            // runs against the empty string.
            mode = MODE_REMOVE
            verifyCode(code, null)
        }
    }
}
