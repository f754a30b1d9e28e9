/*
 * Gives the process one Room database holding Profile rows, with custom type converters and
 * ProfileDao for access. getInstance builds it lazily the first time it is asked for.
 * buildDatabase keeps using the plain "janus-lock" file if it is already on disk, otherwise it
 * opens an SQLCipher-encrypted "janus-lock-encrypted" file. Both variants seed a newly created
 * file through SeedDatabaseWorker, and both drop all data rather than migrate when the schema
 * version changes.
 */
package com.rendatia.januslock.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.rendatia.januslock.Profile
import com.rendatia.januslock.SeedDatabaseWorker
import net.sqlcipher.database.SupportFactory

@Database(entities = arrayOf(Profile::class), version = 3, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun profileDao(): ProfileDao

    companion object {

        /**
         * Volatile, so a thread reading outside the lock sees an instance fully built by another
         * thread.
         */
        @Volatile private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // The second null check inside the lock stops two threads that both saw null from
            // building two databases.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {

            // An existing unencrypted database keeps being used; otherwise an encrypted one is created
            if(context.getDatabasePath("janus-lock").exists()) {
                return Room.databaseBuilder(context, AppDatabase::class.java, "janus-lock")
                        .addCallback(object : RoomDatabase.Callback() {
                            override
                            fun onCreate(db: SupportSQLiteDatabase) {
                                // onCreate fires only when the database file is first created, not
                                // on each open, so seeding runs once per new file.
                                val request = OneTimeWorkRequest.Builder(SeedDatabaseWorker::class.java)
                                        .build()
                                WorkManager.getInstance().enqueue(request)
                            }
                        })
                        .fallbackToDestructiveMigration()
                        .build()

            }
            else {

                val passphrase: ByteArray =
                    net.sqlcipher.database.SQLiteDatabase.getBytes("YOUR_DB_PASSPHRASE".toCharArray())
                // The passphrase bytes go to the open-helper factory, so Room reads and writes the
                // file through SQLCipher encryption.
                val factory = SupportFactory(passphrase)

                return Room.databaseBuilder(
                    context,
                    AppDatabase::class.java, "janus-lock-encrypted"
                )
                    .openHelperFactory(factory)
                    .addCallback(object : RoomDatabase.Callback() {
                        override
                        fun onCreate(db: SupportSQLiteDatabase) {
                            val request = OneTimeWorkRequest.Builder(SeedDatabaseWorker::class.java)
                                .build()
                            WorkManager.getInstance().enqueue(request)
                        }

                    }).fallbackToDestructiveMigration()
                    .build()
            }
        }
    }
}
