package com.rendatia.januslock

import android.util.Log

private fun enableSyncAndFetchProfile(activity: MainActivity) {
    // With the delay at 0, the next scheduleBackgroundTask() posts without waiting.
    activity.delayMsToStartBackgroundTask = 0
    activity.isToSync = true
    Log.d(activity.TAG_HISTORY_MANAGEMENT, "isToSync is updated to true for next watchProfile()")
    activity.fetchProfile()
}

/**
 * Schedules the background task on the background task timer. When it runs, the delay is
 * reset to 0, syncing is enabled for the next watchProfile() and the profile is fetched.
 */
fun MainActivity.scheduleBackgroundTask() {
    // The delay is read at scheduling time, so later changes affect only the next post.
    this.backgroundTaskTimer.postDelayed({ enableSyncAndFetchProfile(this) },
        this.delayMsToStartBackgroundTask.toLong())
}
