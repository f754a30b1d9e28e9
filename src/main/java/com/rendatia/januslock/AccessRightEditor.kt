/*
 * Sends an access-right edit to the web service from the configuration fragment, then prepares
 * navigation to the done screen or reports an error. On success it sets nextNavAction, then either
 * calls proceedToNext or, when a passcode is set, hands off to MainActivity. HTTP failures and
 * thrown exceptions both hide the activity's dialog before reporting.
 */
package com.rendatia.januslock

import android.util.Log
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.service.requests.EditAccessRightRequest
import com.rendatia.januslock.utilities.Utils
import com.google.gson.Gson

internal suspend fun AccessRightConfigFragment.editAccessRight(
    editAccessRightRequest: EditAccessRightRequest
) {
    try {
        val response = Webservice.getInstance(null).service.editAccessRight(editAccessRightRequest).await()

        if (response.isSuccessful) {
            Log.d("janusLog", "editAccessRight: $response")

            val response = response.body()!!
            // The whole response body is serialized to JSON and passed as the next screen's token
            // argument.
            val token = Gson().toJson(response)

            val action = AccessRightConfigFragmentDirections.actionAccessRightConfigFragmentToAccessRightDoneFragment(
                accessRight.user.username,
                token,
                mode,
                lockId,
                isFingerprintMode
            )

            // Set before the branch so it is in place whichever path below runs.
            nextNavAction = action

            if (accessRight.passcode == null) {
                proceedToNext()
            } else {
                (activity as? MainActivity)?.doBackgroundTasks(true)
            }

        } else {
            (activity as? MainActivity)?.hideDialog()
            (activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())
        }
    } catch (e: Exception) {
        Log.e("janusLog", "editAccessRight: $e")
        (activity as? MainActivity)?.hideDialog()
        // Only a missing network gets its own message; any other exception, including a null body
        // or error body, shows the generic error.
        when (e) {
            is NetworkInterceptor.NoNetworkException -> {
                activity?.runOnUiThread { showNoInternetDialog() }
            }
            else -> {
                activity?.runOnUiThread { showGenericErrorDialog() }
            }
        }
    }
}

private fun AccessRightConfigFragment.showNoInternetDialog() {
    Utils.showAlertDialog(activity!!, getString(R.string.label_error), getString(R.string.error_no_internet))
}

private fun AccessRightConfigFragment.showGenericErrorDialog() {
    Utils.showAlertDialog(activity!!, getString(R.string.label_error), getString(R.string.dialog_ops_something_went_wrong))
}
