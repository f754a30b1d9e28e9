package com.rendatia.januslock.utilities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Request code of [requestLocationPermission]; its result comes back to onRequestPermissionsResult.
 */
const val REQUEST_PERMISSION_BLE_SCAN = 101

/**
 * What scanning for and connecting to a lock needs: the Bluetooth permissions from API 31 on,
 * and fine and coarse location on every version.
 */
private fun blePermissions(): List<String> {
    val permissions = mutableListOf<String>()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        permissions += Manifest.permission.BLUETOOTH_SCAN
        permissions += Manifest.permission.BLUETOOTH_CONNECT
    }
    permissions += Manifest.permission.ACCESS_FINE_LOCATION
    permissions += Manifest.permission.ACCESS_COARSE_LOCATION
    return permissions
}

/**
 * The request always lists every permission in this order, so a result can be read by position;
 * read-phone-state comes last.
 */
private fun requestedPermissions(): Array<String> =
    (blePermissions() + Manifest.permission.READ_PHONE_STATE).toTypedArray()

/**
 * True when every permission the BLE commands need is granted.
 */
fun Context.isLocationPermissionGranted(): Boolean =
    blePermissions().all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

/**
 * Asks for the BLE and location permissions, and read-phone-state with them, under
 * [REQUEST_PERMISSION_BLE_SCAN]. Permissions already granted are granted again without a prompt.
 */
fun Activity.requestLocationPermission() {
    ActivityCompat.requestPermissions(this, requestedPermissions(), REQUEST_PERMISSION_BLE_SCAN)
}

/**
 * True when the result of [requestLocationPermission] grants every BLE and location permission.
 */
fun isLocationPermissionGranted(requestCode: Int, grantResults: IntArray): Boolean {
    val count = blePermissions().size
    return requestCode == REQUEST_PERMISSION_BLE_SCAN &&
        grantResults.size > count &&
        grantResults.take(count).all { it == PackageManager.PERMISSION_GRANTED }
}

/**
 * True when the result of [requestLocationPermission] grants read-phone-state, its last entry.
 */
fun isReadPhoneStatePermissionGranted(requestCode: Int, grantResults: IntArray): Boolean {
    return requestCode == REQUEST_PERMISSION_BLE_SCAN &&
        grantResults.size > blePermissions().size &&
        grantResults.last() == PackageManager.PERMISSION_GRANTED
}
