/*
 * Keeps one shared KsPrefs store behind a lazily created, process-wide singleton, and forwards
 * reads with a default value, writes and removals to it.
 */
package com.rendatia.januslock

import android.content.Context
import com.fenlato.ksprefs.KsPrefs

// General preference access
class Prefs private constructor(private val context: Context) {
    private val cryptoPrefs = KsPrefs(context)

    operator fun <T : Any> get(key: String, default: T): T {
        return cryptoPrefs.pull(key, default)
    }

    fun put(key: String, value: Any) {
        cryptoPrefs.push(key, value)
    }

    fun remove(key: String) {
        cryptoPrefs.remove(key)
    }



    companion object {
        @Volatile
        private var instance: Prefs? = null

        fun getInstance(context: Context?): Prefs {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads from both building an
                // instance. The context is only used on the first call; later calls ignore it, and
                // a null context on that first call throws.
                instance ?: Prefs(context!!).also { instance = it }
            }
        }
    }


}
