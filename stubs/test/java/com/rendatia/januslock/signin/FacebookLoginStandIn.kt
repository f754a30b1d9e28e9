// Stand-in for Facebook's login screen (the SDK's FacebookActivity, which signs in through the
// Facebook app or Facebook's web page), which cannot run here: it answers the login intent the SDK
// started with the result Intent that activity returns, a LoginClient.Result under
// LoginFragment's result key, which LoginManager turns into a LoginResult.
package com.rendatia.januslock.signin

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Facebook's login screen: the user logs in, or backs out. */
object FacebookLoginStandIn {
    /** LoginFragment.RESULT_KEY, internal in the SDK. */
    private const val RESULT_KEY = "com.facebook.LoginFragment:Result"

    /** Starts the SDK the way the process start does, through the manifest's provider. */
    fun initialise() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    /** The user logs in as Facebook user [userId]; the SDK hands the app [token]. */
    fun logIn(activity: Activity, userId: String, token: String) = answer(activity, Activity.RESULT_OK) {
        val accessToken = AccessToken(
            token, it.applicationId, userId, it.permissions, emptyList(), emptyList(),
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(System.currentTimeMillis() + 3_600_000), Date(), null
        )
        LoginClient.Result.createTokenResult(it, accessToken)
    }

    /** The user backs out of the login. */
    fun cancel(activity: Activity) = answer(activity, Activity.RESULT_CANCELED) {
        LoginClient.Result.createCancelResult(it, "User canceled log in.")
    }

    private fun answer(activity: Activity, resultCode: Int, result: (LoginClient.Request) -> LoginClient.Result) {
        val started = shadowOf(activity).nextStartedActivityForResult
        val request = started?.intent?.getBundleExtra(LoginFragment.REQUEST_KEY)
            ?.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)
            ?: error("no Facebook login was started: ${started?.intent}")
        shadowOf(activity).receiveResult(started.intent, resultCode,
            Intent().putExtra(RESULT_KEY, result(request)))
    }
}
