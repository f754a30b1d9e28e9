/*
 * Parses hex text two digits per byte, e.g. "ff" becomes -1.
 */
package com.rendatia.januslock.utilities

fun String.toByteArrayFromHexString(): ByteArray {
    return this.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
