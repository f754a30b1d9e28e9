package com.rendatia.januslock.utilities

import android.content.Context
import android.util.Log
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.rendatia.januslock.R
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The message for each scan failure reason; throttling and unknown reasons are handled apart.
 */
private val ERROR_MESSAGES = mapOf(
    BleScanException.BLUETOOTH_CANNOT_START to R.string.error_bluetooth_cannot_start,
    BleScanException.BLUETOOTH_DISABLED to R.string.error_bluetooth_disabled,
    BleScanException.BLUETOOTH_NOT_AVAILABLE to R.string.error_bluetooth_not_available,
    BleScanException.LOCATION_PERMISSION_MISSING to R.string.error_location_permission_missing,
    BleScanException.LOCATION_SERVICES_DISABLED to R.string.error_location_services_disabled,
    BleScanException.SCAN_FAILED_ALREADY_STARTED to R.string.error_scan_failed_already_started,
    BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED to
        R.string.error_scan_failed_application_registration_failed,
    BleScanException.SCAN_FAILED_INTERNAL_ERROR to R.string.error_scan_failed_internal_error,
    BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED to R.string.error_scan_failed_feature_unsupported,
    BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES to
        R.string.error_scan_failed_out_of_hardware_resources
)

/**
 * A short message, for the user, saying why a BLE scan failed.
 */
fun Context.getErrorMessage(exception: BleScanException): String = getErrorMessage(this, exception)

/**
 * The same message for callers that hold a context but are not one.
 */
@JvmName("getErrorMessageFor")
fun getErrorMessage(context: Context, exception: BleScanException): String {
    if (exception.reason == BleScanException.UNDOCUMENTED_SCAN_THROTTLE) {
        return getScanThrottleErrorMessage(context, exception.retryDateSuggestion)
    }
    val resId = ERROR_MESSAGES[exception.reason]
    if (resId == null) {
        Log.w("Scanning", "No message for BleScanException reason ${exception.reason}")
        return context.getString(R.string.error_unknown_error)
    }
    return context.getString(resId)
}

/**
 * Android allows only a few scans in a short time; the message says when to try again when the
 * library suggests a date.
 */
private fun getScanThrottleErrorMessage(context: Context, retryDate: Date?): String {
    val message = context.getString(R.string.error_undocumented_scan_throttle)
    if (retryDate == null) return message
    val seconds = TimeUnit.MILLISECONDS.toSeconds(retryDate.time - System.currentTimeMillis()).coerceAtLeast(0)
    return message + " " + context.getString(R.string.error_undocumented_scan_throttle_retry, seconds.toInt())
}
