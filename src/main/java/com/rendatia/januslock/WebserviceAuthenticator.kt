/*
 * Answers an HTTP 401 by refreshing the token synchronously and replaying the failed request with
 * the new bearer token. A shared flag on Webservice stops a second 401 from starting another
 * refresh while one is under way. The stale access token and expiry are cleared from prefs first.
 * The refresh response then overwrites the stored token and user fields, and the retry header is
 * read back from prefs. Any null return gives up, so OkHttp hands the original 401 to the caller.
 */
package com.rendatia.januslock

import android.util.Log
import com.rendatia.januslock.service.Auth
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class WebserviceAuthenticator : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        if(Webservice.isRefreshingToken) {
            Log.d("janusLog", "already refreshing...leaving")
            return null
        }

        Webservice.isRefreshingToken = true

        Log.d("janusLog", "API call received HTTP 401" )
        Webservice.prefs.remove("accessToken")
        Webservice.prefs.remove("expiresIn")

        val refreshToken = Webservice.prefs.get("refreshToken", "")

        // With no stored refresh token there is nothing to exchange, so the 401 stands.
        if(refreshToken == "") {
            Log.d("janusLog", "no refresh token in Prefs, leaving..." )
            return null
        }

        try {

            // Runs on the OkHttp thread that got the 401. A null body from a failed refresh throws
            // at !! and is caught below.
            Auth.getInstance(null).service.refreshSync(
                refreshToken,
                "refresh_token",
                "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET"
            ).execute().body()!!.let { newToken ->

                Webservice.prefs.put("currentUser", newToken.username)
                Webservice.prefs.put("accessToken", newToken.accessToken)
                Webservice.prefs.put("refreshToken", newToken.refreshToken)
                Webservice.prefs.put("expiresIn", newToken.expiresIn)
                Webservice.prefs.put("username", newToken.username)
                Webservice.prefs.put("firstname", newToken.firstname)

                Log.d("janusLog", "token refreshed!" )
            }

        } catch (e: Exception) {
            Log.e("janusLog", "error: $e")
            return null
        }

        // OkHttp resends this copy of the original request, now carrying the just-saved access
        // token.
        return response.request().newBuilder()
            .header("Authorization", "Bearer " + Webservice.prefs.get("accessToken", ""))
            .build()
    }
}
