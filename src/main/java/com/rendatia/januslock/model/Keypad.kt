package com.rendatia.januslock.model

/**
 * The keypad BleKeypad talks to. The fields start empty and are filled as the keypad is scanned,
 * connected and asked for its version.
 */
data class Keypad(
    var serial: String = "",
    var deviceAddress: String = "",
    var hardwareVersion: String = ""
)
