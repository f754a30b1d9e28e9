/*
 * Carries the fields for changing an existing access right, naming it by lock and token ID and
 * reusing the grant request's weekday flags so both requests share one schedule shape.
 */
package com.rendatia.januslock.service.requests

import com.google.gson.annotations.SerializedName

data class EditAccessRightRequest(
    @SerializedName("lockId") val lockId: String,
    @SerializedName("tokenId") val tokenId: Int,
    @SerializedName("remainingUnlockCount") val remainingUnlockCount: Int,
    @SerializedName("dateValidFrom") val dateValidFrom: String?,
    @SerializedName("dateValidTo") val dateValidTo: String?,
    @SerializedName("timeValidFrom") val timeValidFrom: String?,
    @SerializedName("timeValidTo") val timeValidTo: String?,
    @SerializedName("weekday") val weekday: GrantAccessRightRequest.Weekday
)
