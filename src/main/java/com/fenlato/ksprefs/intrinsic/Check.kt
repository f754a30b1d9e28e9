@file:JvmName("CheckKt")

package com.fenlato.ksprefs.intrinsic

import com.fenlato.ksprefs.KsPrefs

@PublishedApi
internal object Check {
    /**
     * Blank keys always fail; with no keyRegex set, any non-blank key passes.
     */
    fun key(key: String) = !key.isBlank() && KsPrefs.config.keyRegex?.matches(key) ?: true

    // <V> here (not [kotlin.Any]) to handle generic nullable
    fun <V> value(value: V) = value != null
}

/**
 * Throws IllegalArgumentException for keys rejected by Check.key, e.g. "  ".
 */
internal inline fun checkKey(key: String) = require(Check.key(key))
