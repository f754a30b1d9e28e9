/*
 * Signs the user in with single sign-on, sending the email and identity token together with client
 * credentials to the auth service. A successful body goes to loginSuccess with the token, and an
 * error body goes to showNetworkError.
 */
package com.rendatia.januslock

import com.rendatia.januslock.service.Auth
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.utilities.Utils

private fun showNoInternetDialog(activity: MainActivity) {
    val title = activity.getString(R.string.label_error)
    val message = activity.getString(R.string.error_no_internet)
    Utils.showAlertDialog(activity, title, message)
}

private fun showSomethingWentWrongDialog(activity: MainActivity) {
    val title = activity.getString(R.string.label_error)
    val message = activity.getString(R.string.dialog_ops_something_went_wrong)
    Utils.showAlertDialog(activity, title, message)
}

suspend fun MainActivity.loginSso(
    email: String,
    idToken: String
) {
    try {
        val loginResponse =
            Auth.getInstance(null).service.loginSSO(
                email,
                idToken,
                "YOUR_AUTH_CLIENT_ID",
                "YOUR_AUTH_CLIENT_SECRET"
            ).await()

        if (loginResponse.isSuccessful) {
            this.loginSuccess(loginResponse.body()!!, idToken)
        } else {
            showNetworkError(loginResponse.errorBody()!!.string())
        }

    } catch (ex: Exception) {
        // A NoNetworkException from the interceptor gets the no-internet dialog. Any other
        // exception, such as a null error body, gets the generic error dialog.
        if (ex !is NetworkInterceptor.NoNetworkException) {
            this.runOnUiThread { showSomethingWentWrongDialog(this) }
        } else {
            this.runOnUiThread { showNoInternetDialog(this) }
        }
    } finally {
        // The finally block makes hideDialog run after a success, an error response or an
        // exception.
        this.hideDialog()
    }
}
