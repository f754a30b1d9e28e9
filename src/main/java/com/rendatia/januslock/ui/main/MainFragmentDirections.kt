package com.rendatia.januslock.ui.main

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.rendatia.januslock.R

/**
 * Actions out of the lock list: to a lock's detail screen (with its id), to pairing and to settings.
 * Private constructor: actions are built only through the companion factory.
 */
class MainFragmentDirections private constructor() {
    data class ActionMainFragmentToLockDetailFragment(
        val lockId: String = ""
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_mainFragment_to_lockDetailFragment

        /**
         * A new Bundle is built on each access, under the "lockId" key LockDetailFragmentArgs reads.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("lockId", this.lockId)
                return result
            }
    }

    companion object {
        fun actionMainFragmentToLockDetailFragment(lockId: String = ""): NavDirections =
            ActionMainFragmentToLockDetailFragment(lockId)

        fun actionMainFragmentToPairNewLockFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainFragment_to_pairNewLockFragment)

        fun actionSetting(): NavDirections =
            ActionOnlyNavDirections(R.id.action_setting)
    }
}
