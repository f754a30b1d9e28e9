/*
 * Serves as a Kotlin Function0 that builds one value on demand, chosen by id: date or time formats
 * from several screens, one of fourteen locales, or the set of right-to-left languages. invoke()
 * calls the chosen factory on every call, does no caching of its own and returns the result as
 * Object, so callers cast it back.
 */
package com.rendatia.januslock;

import com.rendatia.januslock.utilities.Locales;

import kotlin.jvm.functions.Function0;

public final class LocalizedStringSupplier implements Function0 {
    // Selects which value this instance supplies.
    public final int id;

    public LocalizedStringSupplier(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        // Ids 0 to 5 are formats: 0, 1, 2, 4 and 5 give dates and 3 gives a time format from
        // LockDetailFragment. 6 to 15 and 17 to 19 are locales and 16 is the right-to-left set.
        // Every other id, 20 included, returns Locales.spanishLocale(), so a new value after 19
        // needs its own case or it reads as Spanish.
        switch (this.id) {
            case 0:
                return AccessRightConfigFragment.createDateFormat();
            case 1:
                return AddAccessRightLandingFragment.createDateFormat();
            case 2:
                return LockDetailFragment.createDateFormat();
            case 3:
                return LockDetailFragment.createTimeFormat();
            case 4:
                return LockDetailFragment.AccessRightAdapter.AccessRightViewHolder.createDateFormat();
            case 5:
                return SettingFragment.createDateFormat();
            case 6:
                return Locales.arabicLocale();
            case 7:
                return Locales.frenchLocale();
            case 8:
                return Locales.hebrewLocale();
            case 9:
                return Locales.italianLocale();
            case 10:
                return Locales.netherlandsLocale();
            case 11:
                return Locales.polishLocale();
            case 12:
                return Locales.portugalLocale();
            case 13:
                return Locales.turkishLocale();
            case 14:
                return Locales.russianLocale();
            case 15:
                return Locales.chineseLocale();
            case 16:
                return Locales.rtlLanguageSet();
            case 17:
                return Locales.czechLocale();
            case 18:
                return Locales.germanLocale();
            case 19:
                return Locales.englishLocale();
            default:
                return Locales.spanishLocale();
        }
    }
}
