/*
 * Gson-serialized body for uploading unlock history: a start and end history id plus a list of
 * entries.
 */
package com.rendatia.januslock.service.requests

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

data class UploadUnlockHistoryRequest(
    @SerializedName("unlockHistoryIdStart")
    val unlockHistoryIdStart: Int,
    @SerializedName("unlockHistoryIdEnd")
    val unlockHistoryIdEnd: Int,
    @SerializedName("histories")
    val histories: List<UnlockHistory>
) {

    /**
     * Entries have no SerializedName, so Gson keys them by property names; Parcelable lets them go
     * in Android bundles.
     */
    @Parcelize
    data class UnlockHistory(
        val historyId: Int,
        val date: String,
        val result: Int,
        val tokenId: Int,
        val tokenVersion: Int
    ) : Parcelable
}
