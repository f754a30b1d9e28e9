@file:JvmName("CheckKt")

package com.fenlato.ksprefs.intrinsic

/**
 * Throws IllegalArgumentException for keys rejected by Check.key, e.g. "  ".
 */
internal inline fun checkKey(key: String) = require(Check.key(key))
