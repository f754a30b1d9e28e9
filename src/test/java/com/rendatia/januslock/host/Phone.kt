package com.rendatia.januslock.host

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.bluetooth.BluetoothManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.rendatia.januslock.R
import org.robolectric.shadows.ShadowAlertDialog
import androidx.startup.InitializationProvider
import com.rendatia.januslock.Prefs
import com.rendatia.januslock.Webservice
import com.rendatia.januslock.backend.Backend
import com.rendatia.januslock.data.AppDatabase
import com.rendatia.januslock.data.ProfileRepository
import com.rendatia.januslock.service.Auth
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * The phone the app runs on under Robolectric, set up as a user's would be, and the way a user opens
 * and reads the app.
 */
object Phone {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * A new process: the app's singletons forgotten (Robolectric keeps statics between tests), Bluetooth
     * on, permissions granted, location on, and the manifest's providers created as at a process start.
     */
    fun setUp() {
        for (type in listOf(Prefs::class, Webservice::class, Auth::class, AppDatabase::class, ProfileRepository::class)) {
            type.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed = activity }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** The activity in front, as the user sees it (a recreated activity is a new one). */
    var resumed: Activity? = null
        private set

    /** Opens the launcher activity of the manifest, as the home screen does. */
    fun open(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    fun idle(millis: Long = 200) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /** Idles the main looper until [done] holds, or fails after [millis]. */
    fun waitFor(what: String, millis: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The screen (fragment) the navigation shows now. */
    fun screen(activity: Activity): String? =
        ((activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?)
            ?.childFragmentManager?.primaryNavigationFragment?.javaClass?.simpleName

    fun waitForScreen(activity: Activity, name: String) = waitFor("screen $name, on ${screen(activity)}") { screen(activity) == name }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle(50)
    }

    /** Clicks the shown view whose text is [text], in the activity's window, the one drawn on top. */
    fun clickText(activity: Activity, text: String) {
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (view.childCount - 1 downTo 0).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        checkNotNull(find(activity.window.decorView)) { "no \"$text\" on the screen" }.performClick()
        idle(50)
    }

    /** As if the user had logged in on an earlier day: the tokens of [Seed.account] in the app's Prefs. */
    fun loggedIn(email: String, accessToken: String) {
        val prefs = Prefs.getInstance(app)
        prefs.put("currentUser", email)
        prefs.put("username", email)
        prefs.put("accessToken", accessToken)
        prefs.put("refreshToken", "")
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /** The message of the dialog on top, once one shows; its OK button closes it. */
    fun dialogMessage(): String {
        waitFor("a dialog") { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && !shadowOf(it).message.isNullOrBlank() } == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message.toString()
        dialog.dismiss()
        ShadowAlertDialog.reset()
        return message
    }

    /** The texts a user sees on the activity's window, top to bottom. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Runs [tap] while the backend holds its answer, turns the phone (the activity and its screen are
     * made anew) and lets the answer reach the screen the user left. Fails on what the app raised and
     * nothing caught, a crash on a phone. Returns the new activity.
     */
    fun turnWhileWaiting(activity: Activity, tap: () -> Unit): Activity {
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashes += e }
        val gate = CountDownLatch(1)
        Backend.gate = gate
        try {
            try {
                tap()
                waitFor("the request") { !Backend.quietFor(0) }
                activity.recreate()
                waitFor("the new activity") { resumed !== activity }
            } finally {
                Backend.gate = null
                gate.countDown()
            }
            waitFor("the answer") { Backend.quietFor(300) }
            idle()
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
        return resumed!!
    }

    /** Draws the window into a PNG file (needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
