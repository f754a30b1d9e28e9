// Stand-in for a piece of the KsPrefs library (com.fenlato.ksprefs), which no registry serves.
package com.fenlato.ksprefs.extensions

/**
 * The value, or an exception that names the failed operation and carries the cause.
 */
internal fun <T> Result<T>.getOrThrowException(operation: String): T =
    getOrElse { throw IllegalStateException("KsPrefs: $operation failed", it) }
