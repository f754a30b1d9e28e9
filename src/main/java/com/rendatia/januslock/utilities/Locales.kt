package com.rendatia.januslock.utilities

import android.content.Context
import com.zeugmasolutions.localehelper.LocaleHelper
import java.util.Locale
import com.zeugmasolutions.localehelper.Locales as HelperLocales

/**
 * The languages the app offers, on top of LocaleHelper, which keeps the chosen one in its own
 * preferences and applies it when an activity attaches its base context.
 */
object Locales {

    /**
     * Offered in this order; the library has no Chinese or Czech constant.
     */
    private val supported: List<Locale> by lazy {
        listOf(
            HelperLocales.English,
            Locale("zh", "CN"),
            Locale("cs", "CZ"),
            HelperLocales.Dutch,
            HelperLocales.French,
            HelperLocales.German,
            HelperLocales.Hebrew,
            HelperLocales.Italian,
            HelperLocales.Polish,
            HelperLocales.Portuguese,
            HelperLocales.Russian,
            HelperLocales.Spanish,
            HelperLocales.Turkish,
            HelperLocales.Arabic
        )
    }

    /**
     * The stored locale, or the device's default when none was chosen yet.
     */
    fun getLocale(context: Context): Locale = LocaleHelper.getLocale(context)

    /**
     * The name of each offered language, written in that language.
     */
    fun languages(): Array<String> = supported.map { displayName(it) }.toTypedArray()

    /**
     * Stores the language named as in [languages]; an unknown name changes nothing. The caller
     * recreates the activity so the screens reload in it.
     */
    fun setLanguage(context: Context, language: String) {
        val locale = supported.firstOrNull { displayName(it) == language } ?: return
        LocaleHelper.setLocale(context, locale)
    }

    /**
     * The name of the current language, as in [languages] when it is one of them.
     */
    fun getLanguage(context: Context): String {
        val current = getLocale(context)
        val match = supported.firstOrNull { it.language == current.language }
        return displayName(match ?: current)
    }

    private fun displayName(locale: Locale): String {
        return locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }
    }
}
