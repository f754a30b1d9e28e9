/*
 * Mirrors the firmware-update events of the DFU library onto the hosting fragment's MainActivity.
 * Connecting, enabling, starting, validating and progress events each call showDialog with new
 * text, while abort and error hide the dialog and show an alert. Completion reports the new keypad
 * version to the web service before hiding the dialog. Abort, error and completion also cancel the
 * DFU service's notification 200 ms later through the companion helpers. Most callbacks cast the
 * fragment's activity to MainActivity without a null check, so they expect the fragment to be
 * attached.
 */
package com.rendatia.januslock

import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.util.Log

import com.rendatia.januslock.utilities.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter

class DfuProgressListener(
    private val fragment: AddAccessRightLandingFragment
) : DfuProgressListenerAdapter() {

    /**
     * Connecting, starting the process and enabling DFU mode all show the same connecting text.
     */
    override fun onDeviceConnecting(deviceAddress: String) {
        Log.d("DFU", "onDeviceConnecting")
        (fragment.activity as MainActivity).showDialog(fragment.getString(R.string.dfu_connecting))
    }

    /**
     * This only delegates to the adapter, so the dialog keeps its last text until a later event
     * changes it.
     */
    override fun onDeviceDisconnected(address: String) {
        super.onDeviceDisconnected(address)
    }

    override fun onDeviceDisconnecting(deviceAddress: String?) {
        (fragment.activity as MainActivity).showDialog(fragment.getString(R.string.dfu_disconnecting))
    }

    override fun onDfuAborted(deviceAddress: String) {
        // The cancel runs 200 ms later on the looper of the thread that delivered this callback;
        // requireActivity inside it throws if the fragment has been detached by then.
        Handler().postDelayed({ cancelDfuAbortedNotification(fragment) }, 200)
        (fragment.activity as MainActivity).hideDialog()
        Utils.showAlertDialog(
            fragment.requireActivity(),
            fragment.getString(R.string.label_notice),
            fragment.getString(R.string.dfu_firmware_update_aborted)
        )
    }

    override fun onDfuCompleted(deviceAddress: String) {
        Handler().postDelayed({ cancelDfuCompletedNotification(fragment) }, 200)

        // The coroutine runs on the main dispatcher, so the alerts and dialog calls after the
        // suspending await touch views on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            // Whatever the server outcome, the finally block hides the dialog and refetches the
            // profile while the fragment still has its activity; a closed screen shows no alert.
            try {
                // The lock's id and keypad serial identify the device, and firmwareVersionInApp is
                // sent as its new version; a thrown failure skips to the catch block.
                val response = Webservice.getInstance(null).service.updateKeypadVersion(
                    fragment.lock._id,
                    fragment.lock.keypadSerial,
                    fragment.firmwareVersionInApp
                ).await()

                // isSuccessful is true only for 2xx codes, so a 404 from the server shows the
                // aborted notice even though the device update itself finished.
                if (response.isSuccessful) {
                    Utils.showAlertDialog(
                        fragment.requireActivity(),
                        fragment.getString(R.string.label_notice),
                        fragment.getString(R.string.dfu_firmware_update_completed_please_reinstall_the_battery_to_restart_the_keypad)
                    )
                } else {
                    Utils.showAlertDialog(
                        fragment.requireActivity(),
                        fragment.getString(R.string.label_notice),
                        fragment.getString(R.string.dfu_firmware_update_aborted)
                    )
                }
            } catch (e: Exception) {
                // This is the only branch that checks isAdded, so a detached fragment skips the
                // alert instead of letting requireActivity throw.
                if (fragment.isAdded) Utils.showAlertDialog(
                    fragment.requireActivity(),
                    fragment.getString(R.string.label_notice),
                    fragment.getString(R.string.dfu_firmware_update_aborted)
                )
            } finally {
                (fragment.activity as? MainActivity)?.hideDialog()
                (fragment.activity as? MainActivity)?.fetchProfile()
            }
        }
    }

    override fun onDfuProcessStarting(deviceAddress: String) {
        Log.d("DFU", "onDfuProcessStarting")
        (fragment.activity as MainActivity).showDialog(fragment.getString(R.string.dfu_connecting))
    }

    override fun onEnablingDfuMode(deviceAddress: String) {
        Log.d("DFU", "onEnablingDfuMode")
        (fragment.activity as MainActivity).showDialog(fragment.getString(R.string.dfu_connecting))
    }

    override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
        Log.e("DFU", "onError: ${message}")
        Handler().postDelayed({ cancelErrorNotification(fragment) }, 200)
        (fragment.activity as MainActivity).hideDialog()
        // The library's message is preferred, and the generic aborted text is used only when it is
        // null.
        Utils.showAlertDialog(
            fragment.requireActivity(),
            fragment.getString(R.string.label_error),
            message ?: fragment.getString(R.string.dfu_firmware_update_aborted)
        )
    }

    override fun onFirmwareValidating(deviceAddress: String) {
        (fragment.activity as MainActivity).showDialog(fragment.getString(R.string.dfu_validating))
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
        (fragment.activity as MainActivity).showDialog(fragment.getString(R.string.dfu_update_in_progress).replace("%PROGRESS%", "${percent}%"))
    }

    /**
     * The three helpers have identical bodies, so each terminal event cancels the same
     * notification.
     */
    companion object {
        // Removes the DFU notification (id 283)
        fun cancelErrorNotification(fragment: AddAccessRightLandingFragment) {
            val notificationManager = fragment.requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(DfuBaseService.NOTIFICATION_ID)
        }
        fun cancelDfuAbortedNotification(fragment: AddAccessRightLandingFragment) {
            val notificationManager = fragment.requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(DfuBaseService.NOTIFICATION_ID)
        }
        fun cancelDfuCompletedNotification(fragment: AddAccessRightLandingFragment) {
            val notificationManager = fragment.requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(DfuBaseService.NOTIFICATION_ID)
        }
    }
}
