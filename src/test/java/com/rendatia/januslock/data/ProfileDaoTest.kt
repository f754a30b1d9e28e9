/*
 * Checks that the Room profile DAO keeps one row per username, with a later insert replacing the
 * earlier one. Inserts run on a background thread and reads come back as LiveData. These are
 * observed on the main looper, which is idled until the expected value arrives or five seconds
 * pass.
 */
package com.rendatia.januslock.data

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.RuntimeEnvironment
import com.rendatia.januslock.Profile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ProfileDaoTest {
    // A phone creates the manifest's providers at start; Robolectric on first use. WorkManager, which
    // a new database's callback calls, starts through androidx.startup's provider.
    init {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    /**
     * The DAO comes from the app's database singleton.
     */
    private val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).profileDao()

    // Room refuses the main thread, which is the test's.
    private fun insert(profile: Profile) = Executors.newSingleThreadExecutor().submit { dao.insertProfile(profile) }.get()

    /**
     * The last observed value is returned even on timeout, so the assertions report what actually
     * arrived. The observer is never removed.
     */
    private fun <T> LiveData<T>.await(matches: (T?) -> Boolean): T? {
        var value: T? = null
        observeForever { value = it }
        val end = System.currentTimeMillis() + 5000
        while (!matches(value) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return value
    }

    @Test
    fun profileIsCachedAndReplacedByUsername() {
        insert(Profile("anna@example.com", "{\"v\":1}", Date(1000)))
        insert(Profile("bob@example.com", "{\"v\":9}", Date(3000)))
        // Anna's second row replaces her first, so her date is 2000 rather than 1000; bob's row is
        // untouched.
        insert(Profile("anna@example.com", "{\"v\":2}", Date(2000)))

        val anna = dao.getProfile("anna@example.com").await { it?.data == "{\"v\":2}" }
        assertEquals("{\"v\":2}", anna?.data)
        assertEquals(Date(2000), anna?.lastUpdate)
        assertEquals("{\"v\":9}", dao.getProfile("bob@example.com").await { it != null }?.data)
    }
}
