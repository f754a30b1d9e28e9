/*
 * Builds the navigation step from the pair-new-lock screen to the naming screen. It pairs the
 * action id with a Bundle that holds the placeholder name under "lockNamePlaceholder", the key
 * that PairNewLockNameFragmentArgs reads back.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class PairNewLockFragmentDirections private constructor() {
    data class ActionPairNewLockFragmentToPairNewLockNameFragment(
        val lockNamePlaceholder: String
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_pairNewLockFragment_to_pairNewLockNameFragment

        /**
         * A new Bundle is built on each read of this property.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("lockNamePlaceholder", this.lockNamePlaceholder)
                return result
            }
    }

    companion object {
        fun actionPairNewLockFragmentToPairNewLockNameFragment(lockNamePlaceholder: String):
                NavDirections =
        ActionPairNewLockFragmentToPairNewLockNameFragment(lockNamePlaceholder)
    }
}
