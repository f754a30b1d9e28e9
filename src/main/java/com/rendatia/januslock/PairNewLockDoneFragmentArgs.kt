/*
 * Carries the three arguments of the pair-new-lock done screen and converts them to and from a
 * Bundle or a SavedStateHandle under the keys "lockname", "imageFilename" and "batteryLevel". The
 * two to-methods write every field under its key, and the two from-methods read the same keys
 * back, so a key renamed in one method must be renamed in all four. Reading throws
 * IllegalArgumentException when any key is absent. The two strings may still come back null, while
 * a null battery level is rejected only on the SavedStateHandle path.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PairNewLockDoneFragmentArgs(
    val lockname: String?,
    val imageFilename: String?,
    val batteryLevel: Int
) : NavArgs {
    /**
     * A null name or filename is stored as a null entry, so the key still exists and fromBundle
     * accepts it as null.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("lockname", this.lockname)
        result.putString("imageFilename", this.imageFilename)
        result.putInt("batteryLevel", this.batteryLevel)
        return result
    }

    @SuppressWarnings("unchecked")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("lockname", this.lockname)
        result.set("imageFilename", this.imageFilename)
        result.set("batteryLevel", this.batteryLevel)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PairNewLockDoneFragmentArgs {
            // Sets the bundle's class loader before any value is read from it.
            bundle.setClassLoader(PairNewLockDoneFragmentArgs::class.java.classLoader)
            val __lockname : String?
            if (bundle.containsKey("lockname")) {
                __lockname = bundle.getString("lockname")
            } else {
                throw IllegalArgumentException("Required argument \"lockname\" is missing and does not have an android:defaultValue")
            }
            val __imageFilename : String?
            if (bundle.containsKey("imageFilename")) {
                __imageFilename = bundle.getString("imageFilename")
            } else {
                throw IllegalArgumentException("Required argument \"imageFilename\" is missing and does not have an android:defaultValue")
            }
            val __batteryLevel : Int
            // The containsKey check is needed because getInt returns 0 for a missing key, which
            // would otherwise pass as a battery level of 0.
            if (bundle.containsKey("batteryLevel")) {
                __batteryLevel = bundle.getInt("batteryLevel")
            } else {
                throw IllegalArgumentException("Required argument \"batteryLevel\" is missing and does not have an android:defaultValue")
            }
            return PairNewLockDoneFragmentArgs(__lockname, __imageFilename, __batteryLevel)
        }
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                PairNewLockDoneFragmentArgs {
            val __lockname : String?
            if (savedStateHandle.contains("lockname")) {
                __lockname = savedStateHandle["lockname"]
            } else {
                throw IllegalArgumentException("Required argument \"lockname\" is missing and does not have an android:defaultValue")
            }
            val __imageFilename : String?
            if (savedStateHandle.contains("imageFilename")) {
                __imageFilename = savedStateHandle["imageFilename"]
            } else {
                throw IllegalArgumentException("Required argument \"imageFilename\" is missing and does not have an android:defaultValue")
            }
            val __batteryLevel : Int?
            if (savedStateHandle.contains("batteryLevel")) {
                __batteryLevel = savedStateHandle["batteryLevel"]
                // A SavedStateHandle can hold an explicit null under the key, and the non-null Int
                // field cannot take it.
                if (__batteryLevel == null) {
                    throw IllegalArgumentException("Argument \"batteryLevel\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"batteryLevel\" is missing and does not have an android:defaultValue")
            }
            return PairNewLockDoneFragmentArgs(__lockname, __imageFilename, __batteryLevel)
        }
    }
}
