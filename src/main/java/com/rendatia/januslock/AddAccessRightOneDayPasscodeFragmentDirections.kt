package com.rendatia.januslock

import android.os.Bundle
import androidx.navigation.NavDirections

/**
 * Builds the navigation action from the passcode screen to its done screen, carrying the display
 * date and the code. The private constructor leaves the companion factory as the only entry point.
 */
class AddAccessRightOneDayPasscodeFragmentDirections private constructor() {
    data class ActionAddAccessRightOneDayPasscodeFragmentToAddAccessRightOneDayPasscodeDoneFragment(
            val date: String,
            val totp: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_addAccessRightOneDayPasscodeFragment_to_addAccessRightOneDayPasscodeDoneFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle get() {
            val result = Bundle()
            // The destination must read the values under exactly these keys, "date" and "totp".
            result.putString("date", this.date)
            result.putString("totp", this.totp)
            return result
        }
    }

    companion object {
        fun actionAddAccessRightOneDayPasscodeFragmentToAddAccessRightOneDayPasscodeDoneFragment(date: String, totp: String):
                NavDirections = ActionAddAccessRightOneDayPasscodeFragmentToAddAccessRightOneDayPasscodeDoneFragment(date, totp)
    }
}
