/*
 * Lets an implementer report its size both in bits and in bytes.
 */
package com.fenlato.ksprefs.internal

internal interface ByteSizeable {
    fun bitCount(): Int

    fun byteCount(): Int
}
