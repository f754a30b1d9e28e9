package com.rendatia.januslock.service

import android.content.Context
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.rendatia.januslock.R
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * A Retrofit [type] on [client] at the backend's address (the setting api_base_url), with Gson and
 * the coroutine adapter; Auth and Webservice both use it.
 */
fun <T> createService(context: Context, client: OkHttpClient, type: Class<T>): T =
    Retrofit.Builder()
        .baseUrl(context.getString(R.string.api_base_url))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
        .create(type)

/**
 * Retrofit client of the account server (tokens, registration, password reset). It sends no
 * access token and has no authenticator, so a refresh made from WebserviceAuthenticator cannot
 * loop back into it.
 */
class Auth private constructor(context: Context) {

    /**
     * Every call of the account server. The client id and secret go as form fields.
     */
    interface Service {
        /** Password grant: grantType is "password". */
        @FormUrlEncoded
        @POST("oauth/token")
        fun login(
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("grant_type") grantType: String,
            @Field("client_id") clientId: String,
            @Field("client_secret") clientSecret: String
        ): Deferred<Response<LoginResponse>>

        /** Trades a Google, Facebook or WeChat token for an account token; source names the service. */
        @FormUrlEncoded
        @POST("oauth/sso")
        fun loginSSO(
            @Field("token") token: String,
            @Field("source") source: String,
            @Field("client_id") clientId: String,
            @Field("client_secret") clientSecret: String
        ): Deferred<Response<LoginResponse>>

        /** Refresh grant, blocking: grantType is "refresh_token". */
        @FormUrlEncoded
        @POST("oauth/token")
        fun refreshSync(
            @Field("refresh_token") refreshToken: String,
            @Field("grant_type") grantType: String,
            @Field("client_id") clientId: String,
            @Field("client_secret") clientSecret: String
        ): Call<LoginResponse>

        /** The body is not read, so any 2xx answer with a body will do. */
        @FormUrlEncoded
        @POST("users")
        fun register(
            @Field("email") email: String,
            @Field("username") user: String,
            @Field("firstname") firstname: String,
            @Field("lastname") lastname: String,
            @Field("password") password: String,
            @Field("client_id") clientId: String,
            @Field("client_secret") clientSecret: String
        ): Deferred<Response<Unit>>

        /** Asks the server to mail a reset code to email. */
        @FormUrlEncoded
        @POST("users/forgotPassword")
        fun forgotPassword(
            @Field("email") email: String
        ): Deferred<Response<Unit>>

        /** Sets a new password with the code from the reset mail. */
        @FormUrlEncoded
        @POST("users/changePassword")
        fun changePassword(
            @Field("email") email: String,
            @Field("code") code: String,
            @Field("password") password: String
        ): Deferred<Response<Unit>>
    }

    val service: Service

    init {
        val client = OkHttpClient.Builder()
            .addInterceptor(NetworkInterceptor(context))
            .build()

        service = createService(context, client, Service::class.java)
    }

    companion object {
        @Volatile
        private var instance: Auth? = null

        /**
         * The first call must pass a non-null context or it throws. Later calls get the cached
         * instance and ignore the context.
         */
        fun getInstance(context: Context?): Auth {
            return instance ?: synchronized(this) {
                instance ?: Auth(context!!).also { instance = it }
            }
        }
    }
}
