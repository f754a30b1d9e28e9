/*
 * Runs as a WorkManager job that calls AppDatabase.getInstance once, reporting success when that
 * call returns and logging the exception and reporting failure when it throws.
 */
package com.rendatia.januslock

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.rendatia.januslock.data.AppDatabase

/**
 * Worker for seeding the database.
 */class SeedDatabaseWorker(
    context: Context,
    workParams: WorkerParameters
) : Worker(context, workParams) {

    private val TAG = "SeedDatabaseWorker"

    override fun doWork(): Result {
        return try {
            AppDatabase.getInstance(applicationContext)
            Result.success()
        } catch (ex: Exception) {
            Log.e(TAG, "Error seeding database", ex)
            // failure() marks the work as finished without success, so WorkManager does not retry
            // it.
            Result.failure()
        }
    }
}
