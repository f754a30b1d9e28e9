/*
 * Models a response whose "unlockSummary" JSON array Gson reads into per-user unlock counts and
 * percentages.
 */
package com.rendatia.januslock.service.responses

import com.google.gson.annotations.SerializedName

data class UploadUnlockHistoryResponse(
    @SerializedName("unlockSummary")
    val unlockSummary: List<UnlockSummary>
) {
    data class UnlockSummary(
        val username: String,
        val unlockCount: Int,
        val percentage: Float
    )
}
