/*
 * Gson model of an error body; all three fields are nullable, so absent keys stay null.
 */
package com.rendatia.januslock.service.responses

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("error")
    val error: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("error_description")
    val errorDescription: String?
)
