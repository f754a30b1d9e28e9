/*
 * Holds the lock id, AES key and master token that Gson reads from a lock-registration reply.
 */
package com.rendatia.januslock.service.responses

import com.google.gson.annotations.SerializedName

data class RegisterLockResponse(
    @SerializedName("lockId")
    val lockId: String,
    @SerializedName("aesKey")
    val aesKey: String,
    @SerializedName("masterToken")
    val masterToken: String
)
