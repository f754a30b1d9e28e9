/*
 * Wraps a block in runCatching and hands the outcome, with its operation label, to
 * getOrThrowException.
 */
package com.fenlato.ksprefs.internal

import com.fenlato.ksprefs.extensions.getOrThrowException

internal interface SafeRun {
    fun <T> runSafely(operation: String = "", block: () -> T): T {
        return kotlin.runCatching {
            block()
        }.getOrThrowException(operation)
    }
}
