package com.rendatia.januslock.utilities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    fun batteryLevelReadsTheTableOfTheModel() {
        // The same voltage reads differently in each table.
        assertEquals(77, Utils.getBatteryLevel(824, "UNKNOWN"))
        assertEquals(96, Utils.getBatteryLevel(803, "L700"))
        assertEquals(96, Utils.getBatteryLevel(745, "L100"))
        assertEquals(96, Utils.getBatteryLevel(745, "H03"))
        assertEquals(Utils.getBatteryLevel(790, "L300"), Utils.getBatteryLevel(790, "L200"))
        // An unknown or lower-case model keeps the default table.
        assertEquals(Utils.getBatteryLevel(800, ""), Utils.getBatteryLevel(800, "l700"))
        assertEquals(58, Utils.getBatteryLevel(800, "l700"))
    }

    @Test
    fun batteryLevelEdges() {
        assertEquals(100, Utils.getBatteryLevel(853, "X"))
        assertEquals(100, Utils.getBatteryLevel(5000, "L700"))
        assertEquals(99, Utils.getBatteryLevel(852, "X"))
        assertEquals(1, Utils.getBatteryLevel(662, "X"))
        assertEquals(0, Utils.getBatteryLevel(661, "X"))
        assertEquals(1, Utils.getBatteryLevel(641, "L700"))
        assertEquals(0, Utils.getBatteryLevel(640, "L700"))
        assertEquals(1, Utils.getBatteryLevel(597, "L100"))
        assertEquals(0, Utils.getBatteryLevel(596, "L100"))
    }

    @Test
    fun emailMustBeAWholeAddress() {
        assertTrue(Utils.isEmailValid("anna@example.com"))
        assertFalse(Utils.isEmailValid(""))
        assertFalse(Utils.isEmailValid("anna"))
        assertFalse(Utils.isEmailValid("anna@"))
        assertFalse(Utils.isEmailValid(" anna@example.com"))
        assertFalse(Utils.isEmailValid("anna@example.com "))
    }
}
