package com.rendatia.januslock.utilities

/**
 * Two lowercase hex digits for each byte, with no separators, so ff becomes "ff" and not "-1".
 */
fun ByteArray.toHexString(): String {
    return joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
