/*
 * Builds the navigation step from the naming screen to the avatar screen. PairNewLockNameFragment
 * passes in the trimmed name, and this class stores it under "lockname" in the arguments Bundle.
 */
package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

class PairNewLockNameFragmentDirections private constructor() {
    data class ActionPairNewLockNameFragmentToPairNewLockAvatarFragment(
        val lockname: String?
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_pairNewLockNameFragment_to_pairNewLockAvatarFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // A null name is written as a null entry under the key rather than being left out.
                result.putString("lockname", this.lockname)
                return result
            }
    }

    companion object {
        fun actionPairNewLockNameFragmentToPairNewLockAvatarFragment(lockname: String?):
                NavDirections =
        ActionPairNewLockNameFragmentToPairNewLockAvatarFragment(lockname)
    }
}
