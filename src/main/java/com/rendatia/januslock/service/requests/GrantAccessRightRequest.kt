/*
 * Holds the body for granting access to a lock: the recipient, a passcode or fingerprint, the
 * remaining unlock count, and date, time and weekday limits.
 */
package com.rendatia.januslock.service.requests

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

data class GrantAccessRightRequest(
    @SerializedName("recipientUsername") val recipientUsername: String?,
    @SerializedName("passcode") var passcode: String?,
    @SerializedName("fingerprintId") var fingerprintId: Int?,
    @SerializedName("lockId") val lockId: String,
    @SerializedName("remainingUnlockCount") val remainingUnlockCount: Int,
    @SerializedName("dateValidFrom") val dateValidFrom: String?,
    @SerializedName("dateValidTo") val dateValidTo: String?,
    @SerializedName("timeValidFrom") val timeValidFrom: String?,
    @SerializedName("timeValidTo") val timeValidTo: String?,
    @SerializedName("weekday") val weekday: Weekday
) {
    @Parcelize
    data class Weekday(
        val monday: Boolean,
        val tuesday: Boolean,
        val wednesday: Boolean,
        val thursday: Boolean,
        val friday: Boolean,
        val saturday: Boolean,
        val sunday: Boolean
    ) : Parcelable
}
