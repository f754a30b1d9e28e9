package com.rendatia.januslock.host

import com.rendatia.januslock.backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): starts the backend stand-in on this machine, opens the app under Robolectric as
 * a user would, prints the texts on the screen and writes a PNG of the window to app/target/start.png.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        Phone.setUp()
        val port = Backend.start(Phone.app)
        println("== Backend stand-in on 127.0.0.1:$port")
        val activity = Phone.open()
        println("== On the screen:")
        Phone.texts(activity).forEach { println("  $it") }
        val png = File("target/start.png").absoluteFile
        Phone.screenshot(activity, png)
        println("== Window drawn to $png")
        Backend.stop()
    }
}
