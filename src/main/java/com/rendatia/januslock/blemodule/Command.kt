/*
 * Pairs a command name with an untyped argument, both defaulting to empty strings.
 */
package com.rendatia.januslock.blemodule

data class Command(
        var cmd: String? = "",
        var args : Any? = ""
)
