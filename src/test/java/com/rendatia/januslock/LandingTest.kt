/*
 * Checks that a start with no account opens MainActivity on the landing screen, with its Login
 * text shown before Register, since filter keeps the screen order.
 */
package com.rendatia.januslock

import com.rendatia.januslock.host.Phone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LandingTest {
    @Test
    fun openingWithNoAccountShowsTheLandingScreen() {
        Phone.setUp()
        val activity = Phone.open()
        assertEquals(MainActivity::class.java, activity.javaClass)
        val texts = Phone.texts(activity)
        assertEquals(listOf("Login", "Register"), texts.filter { it == "Login" || it == "Register" })
    }
}
