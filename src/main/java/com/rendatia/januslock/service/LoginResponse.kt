package com.rendatia.januslock.service

import com.google.gson.annotations.SerializedName

/**
 * The token answer of the account server, for a login, an SSO login and a refresh alike. Gson
 * ignores Kotlin nullability, so a key missing from the JSON still leaves a property null.
 */
data class LoginResponse(
    @SerializedName("username")
    val username: String,
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("expires_in")
    val expiresIn: Int,
    @SerializedName("firstname")
    val firstname: String
)
