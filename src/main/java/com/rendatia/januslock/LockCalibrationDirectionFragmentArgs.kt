/*
 * Carries four values, lock id, lock name, image file name and battery level, into the calibration
 * direction destination, using each field name as its key in a Bundle or a SavedStateHandle. None
 * has a default, so both readers throw IllegalArgumentException for any missing key, and the three
 * strings also reject a present null. Keys are checked in declaration order, so the first bad key
 * in that order is the one named in the error.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LockCalibrationDirectionFragmentArgs(
    val lockId: String,
    val lockname: String,
    val imageFilename: String,
    val batteryLevel: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("lockId", this.lockId)
        result.putString("lockname", this.lockname)
        result.putString("imageFilename", this.imageFilename)
        // The battery level is written as a primitive int, so a bundle built here never holds null
        // under that key.
        result.putInt("batteryLevel", this.batteryLevel)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("lockId", this.lockId)
        result.set("lockname", this.lockname)
        result.set("imageFilename", this.imageFilename)
        result.set("batteryLevel", this.batteryLevel)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LockCalibrationDirectionFragmentArgs {
            // Sets the class loader on the bundle before reading, as the single-argument reader
            // does.
            bundle.classLoader = LockCalibrationDirectionFragmentArgs::class.java.classLoader
            val __lockId : String?
            if (bundle.containsKey("lockId")) {
                __lockId = bundle.getString("lockId")
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null but was passed a null value.")
                }
            } else {
                // Unlike lockId in the details arguments, a missing lockId here has no
                // empty-string fallback and throws.
                throw IllegalArgumentException("Required argument \"lockId\" is missing and does not have an android:defaultValue")
            }
            val __lockname : String?
            if (bundle.containsKey("lockname")) {
                __lockname = bundle.getString("lockname")
                if (__lockname == null) {
                    throw IllegalArgumentException("Argument \"lockname\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lockname\" is missing and does not have an android:defaultValue")
            }
            val __imageFilename : String?
            if (bundle.containsKey("imageFilename")) {
                __imageFilename = bundle.getString("imageFilename")
                if (__imageFilename == null) {
                    throw IllegalArgumentException("Argument \"imageFilename\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"imageFilename\" is missing and does not have an android:defaultValue")
            }
            // Declared Int rather than Int? because getInt cannot return null.
            val __batteryLevel : Int
            // getInt returns 0 for an absent key, so this containsKey check is what tells a
            // missing level apart from a real 0; a bundle without batteryLevel throws instead of
            // producing level 0.
            if (bundle.containsKey("batteryLevel")) {
                __batteryLevel = bundle.getInt("batteryLevel")
            } else {
                throw IllegalArgumentException("Required argument \"batteryLevel\" is missing and does not have an android:defaultValue")
            }
            // Each string was checked for null above, so all four values are non-null when the
            // instance is built.
            return LockCalibrationDirectionFragmentArgs(__lockId, __lockname, __imageFilename,
                    __batteryLevel)
        }
        /**
         * Applies the same keys, order and error rules as fromBundle, reading from a
         * SavedStateHandle and with no class loader step.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                LockCalibrationDirectionFragmentArgs {
            val __lockId : String?
            if (savedStateHandle.contains("lockId")) {
                __lockId = savedStateHandle["lockId"]
                if (__lockId == null) {
                    throw IllegalArgumentException("Argument \"lockId\" is marked as non-null " +
                            "but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lockId\" is missing and does not have an android:defaultValue")
            }
            val __lockname : String?
            if (savedStateHandle.contains("lockname")) {
                __lockname = savedStateHandle["lockname"]
                if (__lockname == null) {
                    throw IllegalArgumentException("Argument \"lockname\" is marked as non-null " +
                            "but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lockname\" is missing and does not have an android:defaultValue")
            }
            val __imageFilename : String?
            if (savedStateHandle.contains("imageFilename")) {
                __imageFilename = savedStateHandle["imageFilename"]
                if (__imageFilename == null) {
                    throw IllegalArgumentException("Argument \"imageFilename\" is marked as non-null " +
                            "but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"imageFilename\" is missing and does not have an android:defaultValue")
            }
            // Nullable here because the handle's get returns a nullable value, so a key explicitly
            // set to null is caught with the integer-specific message below.
            val __batteryLevel : Int?
            if (savedStateHandle.contains("batteryLevel")) {
                __batteryLevel = savedStateHandle["batteryLevel"]
                if (__batteryLevel == null) {
                    throw IllegalArgumentException("Argument \"batteryLevel\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"batteryLevel\" is missing and does not have an android:defaultValue")
            }
            // Reached only when all four keys are present and non-null.
            return LockCalibrationDirectionFragmentArgs(__lockId, __lockname, __imageFilename,
                    __batteryLevel)
        }
    }
}
