/*
 * Shows the no-internet error alert on the dialog activity, using strings from the other activity;
 * meant for the UI thread.
 */
package com.rendatia.januslock

import com.rendatia.januslock.utilities.Utils

class ProcessResponseNoInternetRunnable(private val activity: MainActivity, private val dialogActivity : MainActivity) : Runnable {
    override fun run() {
        Utils.showAlertDialog(
            dialogActivity, activity.getString(R.string.label_error),
            activity.getString(R.string.error_no_internet)
        )
    }

}
