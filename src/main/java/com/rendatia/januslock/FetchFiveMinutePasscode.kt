/*
 * Asks the web service for a passcode tied to a time code five minutes ahead, then moves the
 * landing fragment to the done screen with it. A refused request shows a network error with the
 * server's error text, and a thrown exception shows a no-internet or generic dialog. Every path
 * ends by hiding the activity's dialog.
 */
package com.rendatia.januslock

import android.util.Log
import androidx.navigation.fragment.findNavController
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.utilities.Utils
import java.util.Calendar

internal suspend fun fetchFiveMinutePasscode(fragment: AddAccessRightLandingFragment) {
    try {
        // Moving the clock 5 minutes forward before encoding makes the code name the next time
        // slot. Because mm / 5 is at most 11 and HH * 60 is at most 1380, both fields stay below
        // the dd * 10^4 place.
        val calendar: Calendar = Calendar.getInstance().apply {
            add(Calendar.MINUTE, 5)
        }
        // Date code: yy * 10^8 + MM * 10^6 + dd * 10^4 + HH * 60 + (mm / 5), read as unsigned
        val date =
            ((calendar.get(Calendar.HOUR_OF_DAY) * 60) +
                    (calendar.get(Calendar.DAY_OF_MONTH) * 10000) +
                    ((calendar.get(Calendar.MONTH) + 1) * 1000000) +
                    ((calendar.get(Calendar.YEAR) % 100) * 100000000) +
                    (calendar.get(Calendar.MINUTE) / 5)).toUInt()

        val response = Webservice.getInstance(null).service.getTotp(
            lockId = fragment.lockId,
            date = date.toString()
        ).await()

        if (response.isSuccessful) {
            // getTotp success
            val totp = response.body()!!
            Log.d("janusLog", "getTotp: success")
            val action =
                AddAccessRightLandingFragmentDirections
                    .actionAddAccessRightLandingFragmentToAddAccessRightOneDayPasscodeDoneFragment(
                        date = "",
                        totp = totp.totp
                    )
            // The navigation is skipped if the fragment was detached while the request was
            // suspended.
            if (fragment.isAdded) fragment.findNavController().navigate(action)
        } else {
            // getTotp fail
            (fragment.activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())
        }
    } catch (error: Exception) {
        // getTotp error
        Log.e("janusLog", "getTotp: $error")
        // Only NoNetworkException gets the no-internet dialog; every other exception gets the
        // generic one, posted to the UI thread.
        if (error !is NetworkInterceptor.NoNetworkException)
            fragment.activity?.runOnUiThread { showSomethingWrongDialog(fragment) }
        else
            fragment.activity?.runOnUiThread { showNoInternetDialog(fragment) }
    } finally {
        (fragment.activity as? MainActivity)?.hideDialog()
    }
}

private fun showNoInternetDialog(fragment: AddAccessRightLandingFragment) {
    Utils.showAlertDialog(
        fragment.requireActivity(),
        fragment.getString(R.string.label_error),
        fragment.getString(R.string.error_no_internet)
    )
}

private fun showSomethingWrongDialog(fragment: AddAccessRightLandingFragment) {
    Utils.showAlertDialog(
        fragment.requireActivity(),
        fragment.getString(R.string.label_error),
        fragment.getString(R.string.dialog_ops_something_went_wrong)
    )
}
