/*
 * Holds one downloaded unlock history entry, keeping its date and update time as unparsed strings.
 */
package com.rendatia.januslock.service.responses

data class DownloadUnlockHistoryResponse(
    val date: String,
    val historyId: Int,
    val lockId: String,
    val result: Int,
    val tokenId: Int,
    val tokenVersion: Int,
    val updated: String,
    val username: String
)
