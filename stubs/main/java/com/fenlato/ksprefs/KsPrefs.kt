// Stand-in for the KsPrefs library (com.fenlato.ksprefs), which no registry serves: a key-value store
// over SharedPreferences with the members the app calls (push, pull, remove, config). It uses the library's
// own pieces in src/main/java (Check, checkKey, Namespace, SafeRun).
package com.fenlato.ksprefs

import android.content.Context
import com.fenlato.ksprefs.internal.SafeRun
import com.fenlato.ksprefs.intrinsic.Check
import com.fenlato.ksprefs.intrinsic.checkKey
import com.fenlato.ksprefs.namespace.Namespace

class KsPrefs(context: Context, namespace: String = Namespace.default(context)) : SafeRun {
    private val prefs = context.getSharedPreferences(namespace, Context.MODE_PRIVATE)

    fun push(key: String, value: Any) = runSafely("push") {
        checkKey(key)
        require(Check.value(value))
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun remove(key: String) = runSafely("remove") {
        checkKey(key)
        prefs.edit().remove(key).apply()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> pull(key: String, default: T): T = runSafely("pull") {
        checkKey(key)
        if (!prefs.contains(key)) return@runSafely default
        when (default) {
            is Boolean -> prefs.getBoolean(key, default)
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Float -> prefs.getFloat(key, default)
            else -> prefs.getString(key, default.toString())
        } as T
    }

    class Config {
        var keyRegex: Regex? = null
    }

    companion object {
        val config = Config()
    }
}
