/*
 * Holds one lock's client-side state (identity, key material, unlock-history range, hardware
 * details and setting flags) as mutable properties with defaults, so an instance can be created
 * empty and filled in later; summary and token entries reuse types nested in ProfileResponse.
 */
package com.rendatia.januslock.model

import com.rendatia.januslock.service.responses.ProfileResponse

/**
 * The generated equals and hashCode compare the three array fields by reference, so copies with
 * equal elements still differ.
 */
data class Lock(
        var lockId: String? = null,
        var uuid: String = "",
        var name: String = "",
        var alias: String = "",
        var image: String = "",
        var role: String = "Admin",
        var aesKey: String = "",
        var masterToken: String = "",

        var lastUnlockHistoryId: Int? = null,
        var unlockHistoryIdStart: Int = 0,
        var unlockHistoryIdEnd: Int = 0,
        var unlockSummary: Array<ProfileResponse.UnlockSummary>? = null,

        var hardwareId: String = "",
        var hardwareModel: String? = null,
        var firmwareVersion: String = "",
        var batteryLevel: Int = 0,

        var isNormalLock: Boolean = false,
        var isLockSoundOn: Boolean? = false,
        var isAutoLock: Boolean? = false,
        var isBreakInAlarmOn: Boolean? = false,
        var isUnlatchOn: Boolean? = false,
        var isButtonEnabled: Boolean? = false,
        var isCalibrated: Boolean? = false,
        var isLeftHandedLock: Boolean? = false,
        var keypads: Array<String>? = null,
        var tokens: Array<ProfileResponse.Token>? = null
)
