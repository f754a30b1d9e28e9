package com.rendatia.januslock

import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.util.Log
import com.rendatia.januslock.utilities.Utils
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter

/**
 * Maps DFU library callbacks onto the activity's progress dialog and its alert dialogs.
 */
class DfuProgressListener(private val activity: MainActivity) : DfuProgressListenerAdapter() {

    /**
     * Dismiss notification (aborted)
     */
    private fun dismissNotificationOnAbort(activity: MainActivity) {
        // dismiss notification (aborted)
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // All three dismiss helpers cancel the same notification id, 283.
        nm.cancel(283)
    }

    /**
     * Dismiss notification (completed)
     */
    private fun dismissNotificationOnCompletion(activity: MainActivity) {
        // dismiss notification (completed)
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(283)
    }

    /**
     * Dismiss notification (error)
     */
    private fun dismissNotificationOnError(activity: MainActivity) {
        // dismiss notification (error)
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(283)
    }

    override fun onDeviceConnecting(deviceAddress: String) {
        Log.d("DFU", "onDeviceConnecting")
        this.activity.showDialog(this.activity.getString(R.string.dfu_connecting))
    }

    override fun onDeviceDisconnected(address: String) {
        super.onDeviceDisconnected(address)
        // The address is cleared before sync() runs, so sync() reads the empty value.
        this.activity.deviceAddress = ""
        this.activity.sync()
    }

    override fun onDeviceDisconnecting(deviceAddress: String?) {
        this.activity.showDialog(this.activity.getString(R.string.dfu_disconnecting))
    }

    override fun onDfuAborted(deviceAddress: String) {
        // dismiss the firmware update notification
        val handler = Handler()
        // Cancelling is posted 200 ms later on the Handler of the current thread's Looper. The
        // alert below is shown at once, without waiting for it.
        handler.postDelayed({ this.dismissNotificationOnAbort(this.activity) }, 200)  // short delay

        this.activity.hideDialog()
        val title = this.activity.getString(R.string.label_notice)
        val message = this.activity.getString(R.string.dfu_firmware_update_aborted)
        Utils.showAlertDialog(this.activity, title, message)
    }

    override fun onDfuCompleted(deviceAddress: String) {
        // dismiss the firmware update notification
        val handler = Handler()
        handler.postDelayed({ this.dismissNotificationOnCompletion(this.activity) }, 200)  // short delay

        this.activity.hideDialog()

        var title: String
        var message: String

        // Only the L700 model gets the extra reminder to update its keypads. Both branches use the
        // same title. The == comparison also handles a null hardwareModel.
        if (this.activity.lock.hardwareModel == "L700") {
            title = this.activity.getString(R.string.label_notice)
            message = this.activity.getString(R.string.dfu_firmware_update_completed_please_make_sure_the_keypads_are_also_updated_to_the_latest_version)

            Utils.showAlertDialog(this.activity, title, message)
        } else {
            title = this.activity.getString(R.string.label_notice)
            message = this.activity.getString(R.string.dfu_firmware_update_completed)

            Utils.showAlertDialog(this.activity, title, message)
        }

    }

    override fun onDfuProcessStarting(deviceAddress: String) {
        Log.d("DFU", "onDfuProcessStarting")

        // Starting the DFU process and enabling DFU mode both reuse the connecting text.
        this.activity.showDialog(this.activity.getString(R.string.dfu_connecting))
    }

    override fun onEnablingDfuMode(deviceAddress: String) {
        Log.d("DFU", "onEnablingDfuMode")

        this.activity.showDialog(this.activity.getString(R.string.dfu_connecting))
    }

    override fun onError(
        deviceAddress: String,
        error: Int,
        errorType: Int,
        message: String?
    ) {
        Log.e("DFU", "onError: ${message}")


        // dismiss the firmware update notification
        val handler = Handler()
        // Same 200 ms delayed cancel as on abort and completion.
        handler.postDelayed({ this.dismissNotificationOnError(this.activity) }, 200)  // short delay

        this.activity.hideDialog()
        val title = this.activity.getString(R.string.label_error)
        Utils.showAlertDialog(this.activity, title, message!!)
    }

    override fun onFirmwareValidating(deviceAddress: String) {
        this.activity.showDialog(this.activity.getString(R.string.dfu_validating))
    }

    override fun onProgressChanged(
        deviceAddress: String,
        percent: Int,
        speed: Float,
        avgSpeed: Float,
        currentPart: Int,
        partsTotal: Int
    ) {
        Log.d("DFU", "onProgressChanged: ${percent}")
        var message = this.activity.getString(R.string.dfu_update_in_progress)
        // The %PROGRESS% placeholder in the resource becomes the percent with a sign, e.g. 42
        // gives "42%". showDialog is called again on every progress change.
        message = message.replace("%PROGRESS%", "${percent}%")
        this.activity.showDialog(message)
    }
}
