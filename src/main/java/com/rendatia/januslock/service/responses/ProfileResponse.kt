/*
 * Models a profile payload as Kotlin data classes that Gson fills from JSON: one user plus an
 * array of locks, where each lock nests its tokens, settings info and owner. Only the two
 * top-level properties name their JSON keys explicitly. Every other property is matched by its own
 * Kotlin name, so renaming one changes the key Gson looks for.
 */
package com.rendatia.januslock.service.responses

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("user")
    val user: User,
    @SerializedName("locks")
    val locks: Array<Lock>
){
    /**
     * Reused for the top-level user, each lock's owner and each token's user, so any change here
     * alters all three shapes.
     */
    data class User(
        val name: Name,
        val username: String,
        val email: String,
        val isActivated: Boolean
    )

    data class Name(
        val first: String,
        val last: String
    )

    data class Lock(
        val _id: String,
        val tokens: Array<Token>,
        val keypads: Array<String>,
        val keypadSerial: String,
        val keypadVersion: String?,
        val info: Info,
        val lockOwner: User
    )

    /**
     * fingerprintId is the only nullable field, so it alone is typed to allow a missing or null
     * value.
     */
    data class Token(
        val tokenId: Int,
        val tokenRaw: String,
        val fingerprintId: Int?,
        val info: TokenInfo,
        val passcode: String,
        val passcodeActivated: Boolean,
        val passcodeSynced: Boolean,
        val passcodeToBeRemoved: Boolean,
        val lastUpdate: String,
        val user: User
    )

    data class TokenInfo(
        val remainingUnlockCount: Int,
        val timeValidFrom: String,
        val timeValidTo: String,
        val dateValidFrom: String,
        val dateValidTo: String,
        val version: Int,
        val weekday: Weekday
    )

    data class Weekday(
        val monday: Boolean,
        val tuesday: Boolean,
        val wednesday: Boolean,
        val thursday: Boolean,
        val friday: Boolean,
        val saturday: Boolean,
        val sunday: Boolean
    )

    /**
     * percentage is typed Number, so Gson accepts either an integer or a fractional JSON value.
     */
    data class UnlockSummary(
        val username: String,
        val unlockCount: Int,
        val percentage: Number
    )

    /**
     * The nullable Boolean settings have three states, so callers must handle null separately from
     * true and false.
     */
    data class Info(
        val lastUnlockHistoryId: Int,
        val isNormalLock: Boolean,
        val isLockSoundOn: Boolean,
        val isAutoLock: Boolean?,
        val isBreakInAlarmOn: Boolean?,
        val isUnlatchOn: Boolean?,
        val isButtonEnabled: Boolean?,
        val isCalibrated: Boolean?,
        val isLeftHandedLock: Boolean?,
        val unlockSummary: Array<UnlockSummary>,
        val serial: String,
        val created: String,
        val alias: String,
        val batteryLevel: Int,
        val hardwareModel: String?,
        val firmwareVersion: String,
        val image: String,
        val name: String
    )
}
