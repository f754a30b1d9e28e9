package com.rendatia.januslock.lock

import android.content.Intent
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import no.nordicsemi.android.dfu.DfuBaseService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in (test scope) for a firmware transfer to a lock's (or keypad's) DFU bootloader, which the Nordic
 * library does with a device. It takes the DfuService start the app made (DfuServiceInitiator),
 * reads the firmware file the start names, and reports the transfer with the library's own local
 * broadcasts (DfuBaseService.BROADCAST_PROGRESS with EXTRA_DEVICE_ADDRESS and EXTRA_DATA), which
 * DfuServiceListenerHelper hands to the app's DfuProgressListener. Call it on the test thread.
 */
object StandInDfu {
    /** One DfuService start: the bootloader's address, the firmware's resource name and size. */
    class Request(val address: String, val firmware: String, val size: Int)

    /** The next DfuService start the app made, with its firmware read, or null. */
    fun nextRequest(): Request? {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return null
            if (intent.component?.className != "com.rendatia.januslock.blemodule.DfuService") continue
            // setZip(Uri) gives android.resource://<package>/raw/<name>.
            @Suppress("DEPRECATION")
            val uri = intent.getParcelableExtra<Uri>(DfuBaseService.EXTRA_FILE_URI)!!
            val name = uri.lastPathSegment!!
            val id = app.resources.getIdentifier(name, "raw", app.packageName)
            val size = app.resources.openRawResource(id).use { it.readBytes().size }
            return Request(intent.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS)!!, name, size)
        }
    }

    /**
     * The transfer as the library reports it: connecting, starting, progress to 100, validating,
     * disconnecting; then [lock] (or keypad) leaves its bootloader and the library reports completion.
     */
    fun transfer(request: Request, lock: OnTheAir) {
        for (state in listOf(
            DfuBaseService.PROGRESS_CONNECTING, DfuBaseService.PROGRESS_STARTING,
            0, 50, 100, DfuBaseService.PROGRESS_VALIDATING, DfuBaseService.PROGRESS_DISCONNECTING
        )) progress(request.address, state)
        lock.leaveDfu()
        progress(request.address, DfuBaseService.PROGRESS_COMPLETED)
    }

    /** One BROADCAST_PROGRESS: a percent, or one of DfuBaseService's PROGRESS_ states. */
    fun progress(address: String, value: Int) {
        val intent = Intent(DfuBaseService.BROADCAST_PROGRESS)
            .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
            .putExtra(DfuBaseService.EXTRA_DATA, value)
            .putExtra(DfuBaseService.EXTRA_PART_CURRENT, 1)
            .putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1)
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(intent)
    }
}
