package com.rendatia.januslock.service

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Fails a call before it is sent when the device has no active network, so callers can tell
 * "no internet" apart from other failures.
 */
class NetworkInterceptor(context: Context) : Interceptor {

    /**
     * The application context is kept, so an activity passed in is not leaked.
     */
    private val appContext: Context = context.applicationContext ?: context

    /**
     * Thrown by [intercept] when no network is active. It is an IOException, so OkHttp and
     * Retrofit pass it to the caller unchanged.
     */
    class NoNetworkException : IOException("No network available")

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isNetworkAvailable()) {
            throw NoNetworkException()
        }
        return chain.proceed(chain.request())
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return false
        return connectivityManager.activeNetwork != null
    }
}
