package com.rendatia.januslock

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity
import com.rendatia.januslock.blemodule.BleDeviceData
import com.rendatia.januslock.model.Lock
import com.polidea.rxandroidble2.RxBleClient

/**
 * Silences the missing-permission lint check for the whole class, so Bluetooth permissions must
 * already be granted before any call that needs them.
 */
@SuppressLint("MissingPermission")
class MainActivity : AppCompatActivity() {
    /**
     * Implementers must provide every member without a body; the fingerprint and door-calibration
     * callbacks default to doing nothing.
     */
    interface Listener {
        // this delegate is mainly used to send bluetooth device info
        fun onDeviceFound(device: BleDeviceData)
        fun bluetoothNotAvailable(errorMessage: String)
        fun lockDidHandshaked(lock: Lock)
        fun lockDidSync(lock: Lock)
        fun lockDidUnlock(lock: Lock)
        fun lockDidUnlockFail(lock: Lock)
        fun lockDidGetHistory(lock: Lock)
        fun lockDidSetAutoLock(lock: Lock)
        fun lockDidSetAutoLockFail(lock: Lock)
        fun lockDidSetBreakInAlarm(lock: Lock)
        fun lockDidSetBreakInAlarmFail(lock: Lock)
        fun lockDidSetLockSound(lock: Lock)
        fun lockDidSetLockSoundFail(lock: Lock)
        fun lockDidUpdatePasscode(lock: Lock)
        fun lockDidUpdatePasscodeFail(lock: Lock)
        fun lockDidUpdateFingerprint(lock: Lock) {}
        fun lockDidUpdateFingerprintFail(lock: Lock) {}
        fun lockDidSyncAllPasscodes(lock: Lock)
        fun lockDidRemovePasscode(lock: Lock)
        fun lockDidRemovePasscodeFail(lock: Lock)
        fun lockDidRemoveFingerprint(lock: Lock) {}
        fun lockDidRemoveFingerprintFail(lock: Lock) {}
        fun lockDidRegisterFingerprint(lock: Lock, id: Int) {}
        fun lockDidCommandFail(lock: Lock)
        fun lockDidSetAdminPasscode(lock: Lock)
        fun lockDidSetAdminPasscodeFail(lock: Lock)
        fun lockDidSetNormalLock(lock: Lock)
        fun lockDidSetNormalLockFail(lock: Lock)
        fun lockDidUnpair(lock: Lock)
        fun lockDidUnpairFail(lock: Lock)
        fun lockDidEnterDfu(lock: Lock)
        fun lockDidPair(lock: Lock)
        fun lockDidPairFail(lock: Lock, error: String?)
        fun lockIsWaitingForReleaseFinger(lock: Lock) {}
        fun lockIsWaitingForFingerprint(lock: Lock, attempt: Int) {}
        fun lockDidRegisterFingerPrintFail(
            lock: Lock,
            errorCode: Int
        ) {}
        fun lockDidCalibrateDoorUnlocked(lock: Lock) {}
        fun lockDidCalibrateDoorLocked(lock: Lock) {}
        fun lockDidCalibrateDoorSlightlyOpen(lock: Lock) {}
        fun lockDidCalibrateDoorClosedAndLocked(lock: Lock) {}
        fun lockDidCalibrateDoorClosedAndUnlocked(lock: Lock) {}
        fun lockDidSetLockDirection(lock: Lock)
        fun lockDidCalibrateDoorClosedAndLockedFail(lock: Lock) {}
        fun lockDidCalibrateDoorClosedAndUnlockedFail(lock: Lock) {}
        fun lockDidCalibrateDoorUnlockedFail(lock: Lock) {}
        fun lockDidCalibrateDoorLockedFail(lock: Lock) {}
        fun lockDidCalibrateDoorSlightlyOpenFail(lock: Lock) {}
        fun lockDidSetLockDirectionFail(lock: Lock)
    }

    /**
     * Gives an empty default to every Listener callback except the two lock-direction ones, so a
     * fragment overrides only the events it cares about.
     */
    interface FragmentListener: Listener {
        override fun onDeviceFound(device: BleDeviceData) {}
        /**
         * The parameter name differs from Listener's, so a named argument must be errorMessage
         * through a Listener reference and errorMessge through a FragmentListener reference.
         */
        override fun bluetoothNotAvailable(errorMessge: String) {}
        override fun lockDidHandshaked(lock: Lock) {}
        override fun lockDidSync(lock: Lock) {}
        override fun lockDidUnlock(lock: Lock) {}
        override fun lockDidUnlockFail(lock: Lock) {}
        override fun lockDidGetHistory(lock: Lock) {}
        override fun lockDidSetAutoLock(lock: Lock) {}
        override fun lockDidSetAutoLockFail(lock: Lock) {}
        override fun lockDidSetBreakInAlarm(lock: Lock) {}
        override fun lockDidSetBreakInAlarmFail(lock: Lock) {}
        override fun lockDidSetLockSound(lock: Lock) {}
        override fun lockDidSetLockSoundFail(lock: Lock) {}
        override fun lockDidUpdatePasscode(lock: Lock) {}
        override fun lockDidUpdatePasscodeFail(lock: Lock) {}
        override fun lockDidUpdateFingerprint(lock: Lock) {}
        override fun lockDidUpdateFingerprintFail(lock: Lock) {}
        override fun lockDidSyncAllPasscodes(lock: Lock) {}
        override fun lockDidRemovePasscode(lock: Lock) {}
        override fun lockDidRemovePasscodeFail(lock: Lock) {}
        override fun lockDidRemoveFingerprint(lock: Lock) {}
        override fun lockDidRemoveFingerprintFail(lock: Lock) {}
        override fun lockDidRegisterFingerprint(lock: Lock, id: Int) {}
        override fun lockDidCommandFail(lock: Lock) {}
        override fun lockDidSetAdminPasscode(lock: Lock) {}
        override fun lockDidSetAdminPasscodeFail(lock: Lock) {}
        override fun lockDidSetNormalLock(lock: Lock) {}
        override fun lockDidSetNormalLockFail(lock: Lock) {}
        override fun lockDidUnpair(lock: Lock) {}
        override fun lockDidUnpairFail(lock: Lock) {}
        override fun lockDidEnterDfu(lock: Lock) {}
        override fun lockDidPair(lock: Lock) {}
        override fun lockDidPairFail(lock: Lock, error: String?) {}
        override fun lockIsWaitingForReleaseFinger(lock: Lock) {}
        override fun lockIsWaitingForFingerprint(lock: Lock, attempt: Int) {}
        override fun lockDidRegisterFingerPrintFail(
            lock: Lock,
            errorCode: Int
        ) {}
        override fun lockDidCalibrateDoorUnlocked(lock: Lock) {}
        override fun lockDidCalibrateDoorLocked(lock: Lock) {}
        override fun lockDidCalibrateDoorSlightlyOpen(lock: Lock) {}
        override fun lockDidCalibrateDoorClosedAndLocked(lock: Lock) {}
        override fun lockDidCalibrateDoorClosedAndUnlocked(lock: Lock) {}
        /**
         * Unlike the other members here, this redeclaration has no body, so it stays abstract and
         * every FragmentListener implementer must override it.
         */
        override fun lockDidSetLockDirection(lock: Lock)
        override fun lockDidCalibrateDoorClosedAndLockedFail(lock: Lock) {}
        override fun lockDidCalibrateDoorClosedAndUnlockedFail(lock: Lock) {}
        override fun lockDidCalibrateDoorUnlockedFail(lock: Lock) {}
        override fun lockDidCalibrateDoorLockedFail(lock: Lock) {}
        override fun lockDidCalibrateDoorSlightlyOpenFail(lock: Lock) {}
        /**
         * This stays abstract as well, so implementers must handle both the success and failure of
         * setting lock direction.
         */
        override fun lockDidSetLockDirectionFail(lock: Lock)
    }

    /**
     * Stays null until assigned, so readers must handle the null case.
     */
    var lock: Lock? = null

    companion object {
        /**
         * Shared by every MainActivity instance and kept beyond any single activity. Reading it
         * before assignment throws UninitializedPropertyAccessException, and only code inside
         * MainActivity can assign it.
         */
        lateinit var rxBleClient: RxBleClient
            private set
    }
}
