/*
 * Mutable holder for one BLE device's name, address, serial, model and pairing state.
 */
package com.rendatia.januslock.blemodule

class BleDeviceData {

    var mDeviceName: String = ""
    var mDeviceAddress: String = ""
    var mSerial: String = ""
    var hardwareModel: String = ""
    var isPaired: Boolean = false

}
