// Stand-in for Google's sign-in screen (the account picker that Google Play services shows for the
// SDK's sign-in intent), which cannot run here: it answers the sign-in intent the app started with
// the result Intent that screen returns, which GoogleSignIn.getSignedInAccountFromIntent reads.
package com.rendatia.januslock.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import org.robolectric.Shadows.shadowOf

/** Google's sign-in screen: the user picks an account, or backs out. */
object GoogleSignInStandIn {
    /** The user picks the Google account whose id token is [idToken]. */
    fun signIn(activity: Activity, idToken: String) {
        // The SDK's public static factory: id, id token, e-mail, names, photo, expiry (s), obfuscated id, scopes.
        val account = GoogleSignInAccount.zaa(
            "id-$idToken", idToken, "$idToken@gmail.example", "Google User", "Google", "User",
            null, System.currentTimeMillis() / 1000 + 3600, "id-$idToken", emptySet()
        )
        answer(activity, Activity.RESULT_OK, Intent()
            .putExtra("googleSignInAccount", account)
            .putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
    }

    /** The user backs out of the account picker. */
    fun cancel(activity: Activity) = answer(activity, Activity.RESULT_CANCELED,
        Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))

    private fun answer(activity: Activity, resultCode: Int, data: Intent) {
        val started = shadowOf(activity).nextStartedActivityForResult
        check(started?.intent?.action?.startsWith("com.google.android.gms.auth.") == true) {
            "no Google sign-in was started: ${started?.intent}"
        }
        shadowOf(activity).receiveResult(started!!.intent, resultCode, data)
    }
}
