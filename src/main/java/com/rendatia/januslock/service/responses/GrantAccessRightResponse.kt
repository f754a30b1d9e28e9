/*
 * Models the JSON answer to an access-right grant, which Gson fills in: token data, optional
 * fingerprint and passcode state, and nested validity rules in TokenInfo and Weekday.
 */
package com.rendatia.januslock.service.responses

import com.google.gson.annotations.SerializedName

data class GrantAccessRightResponse(
    @SerializedName("tokenId")
    val tokenId: Int,
    @SerializedName("tokenRaw")
    val tokenRaw: String,
    @SerializedName("info")
    val info: TokenInfo,
    @SerializedName("fingerprintId")
    val fingerprintId: Int?,
    @SerializedName("passcode")
    val passcode: String?,
    @SerializedName("passcodeActivated")
    val passcodeActivated: Boolean?,
    @SerializedName("passcodeSynced")
    val passcodeSynced: Boolean?,
    @SerializedName("passcodeToBeRemoved")
    val passcodeToBeRemoved: Boolean?,
    @SerializedName("lastUpdate")
    val lastUpdate: String
) {
    /**
     * Validity times and dates stay unparsed strings here, and each may be null.
     */
    data class TokenInfo(
        val remainingUnlockCount: Int,
        val timeValidFrom: String?,
        val timeValidTo: String?,
        val dateValidFrom: String?,
        val dateValidTo: String?,
        val version: Int,
        val weekday: Weekday
    )

    /**
     * One flag per weekday; with no annotations, Gson matches the JSON keys to these property
     * names.
     */
    data class Weekday(
        val monday: Boolean,
        val tuesday: Boolean,
        val wednesday: Boolean,
        val thursday: Boolean,
        val friday: Boolean,
        val saturday: Boolean,
        val sunday: Boolean
    )
}
