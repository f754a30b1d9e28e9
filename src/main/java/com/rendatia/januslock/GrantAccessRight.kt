/*
 * Sends a grant-access-right request and, on success, serialises the response body to JSON with
 * Gson. It then stores a navigation action to the done screen on the fragment, carrying that JSON
 * with the fragment's user, mode, lock id and fingerprint flag. After that it calls proceedToNext.
 * An unsuccessful response hides the dialog and passes the error body to
 * MainActivity.showNetworkError. A thrown exception hides the dialog and shows an alert on the UI
 * thread.
 */
package com.rendatia.januslock

import android.util.Log
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.service.requests.GrantAccessRightRequest
import com.rendatia.januslock.utilities.Utils
import com.google.gson.Gson

suspend fun grantAccessRight(request: GrantAccessRightRequest, fragment: AccessRightConfigFragment) {
    try {
        val response = Webservice.getInstance(null).service
            .grantAccessRight(request)
            .await()

        if (response.isSuccessful) {
            // If the body is null, the !! throws here and control goes to the catch block, which
            // shows the exception text.
            val responseBody = response.body()!!
            Log.d("janusLog", "grantAccessRight: $responseBody")
            val gson = Gson()
            // The body is re-encoded as a JSON string so it can be passed as the config argument
            // of the action.
            val config = gson.toJson(responseBody)
            // The action is only stored on the fragment here, and proceedToNext is called after it
            // has been set.
            fragment.nextNavAction =
                AccessRightConfigFragmentDirections.actionAccessRightConfigFragmentToAccessRightDoneFragment(
                    fragment.user,
                    config,
                    fragment.mode,
                    fragment.lockId,
                    fragment.isFingerprintMode
                )
            fragment.proceedToNext()
        } else {

            (fragment.activity as? MainActivity)?.hideDialog()
            (fragment.activity as? MainActivity)?.showNetworkError(response.errorBody()!!.string())

        }
    } catch (e: Exception) {
        Log.e("janusLog", "grantAccessRight: $e")
        (fragment.activity as? MainActivity)?.hideDialog()
        // A no-network failure from the interceptor gets the localised no-internet text; any other
        // exception shows its own toString.
        if (e is NetworkInterceptor.NoNetworkException) {
            // The safe call on activity means no alert is shown if the fragment is no longer
            // attached.
            fragment.activity?.runOnUiThread {
                Utils.showAlertDialog(
                    fragment.activity!!,
                    fragment.getString(R.string.label_error),
                    fragment.getString(R.string.error_no_internet)
                )
            }
        } else {
            fragment.activity?.runOnUiThread {
                Utils.showAlertDialog(
                    fragment.activity!!,
                    fragment.getString(R.string.label_error),
                    e.toString()
                )
            }

        }

    }

}
