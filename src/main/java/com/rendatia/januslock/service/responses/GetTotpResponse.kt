/*
 * Gson model of a response whose single totp field arrives as a string.
 */
package com.rendatia.januslock.service.responses

import com.google.gson.annotations.SerializedName

data class GetTotpResponse(@SerializedName("totp") val totp: String)
