package com.rendatia.januslock.blemodule

import android.app.Activity
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * The Nordic DFU service that writes new firmware to a lock or keypad.
 */
class DfuService : DfuBaseService() {

    /**
     * Tapping the progress notification opens the app's main screen. It is looked up by name,
     * as MainActivity may be built after this class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getNotificationTarget(): Class<out Activity> =
        Class.forName("com.rendatia.januslock.MainActivity") as Class<out Activity>

    override fun isDebug(): Boolean = false
}
