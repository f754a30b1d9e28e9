package com.rendatia.januslock

import android.content.Context
import com.rendatia.januslock.service.NetworkInterceptor
import com.rendatia.januslock.service.createService
import com.rendatia.januslock.service.requests.EditAccessRightRequest
import com.rendatia.januslock.service.requests.GrantAccessRightRequest
import com.rendatia.januslock.service.requests.UploadUnlockHistoryRequest
import com.rendatia.januslock.service.responses.DownloadUnlockHistoryResponse
import com.rendatia.januslock.service.responses.GetTotpResponse
import com.rendatia.januslock.service.responses.GrantAccessRightResponse
import com.rendatia.januslock.service.responses.ProfileResponse
import com.rendatia.januslock.service.responses.RegisterLockResponse
import com.rendatia.januslock.service.responses.UploadUnlockHistoryResponse
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit client of the lock backend. Every request carries the access token from [prefs]; a 401
 * goes to [WebserviceAuthenticator], which refreshes the token once and replays the request.
 */
class Webservice private constructor(context: Context) {

    /**
     * Every call of the lock backend. Calls whose body no caller reads answer Unit, so any 2xx
     * answer with a body will do.
     */
    interface Service {
        /** The user and every lock the user may open, with their access rights. */
        @GET("profile")
        fun getProfile(): Deferred<Response<ProfileResponse>>

        /** Deletes the logged-in user's account. */
        @DELETE("profile")
        fun deleteAccount(): Deferred<Response<Unit>>

        /** Registers a newly paired lock; the answer holds its id and keys. */
        @FormUrlEncoded
        @POST("locks")
        fun registerLock(
            @Field("hardwareId") hardwareId: String
        ): Deferred<Response<RegisterLockResponse>>

        /**
         * Stores the lock's settings. A null isUnlatchOn or isButtonEnabled is left out of the
         * form, so the backend keeps its value.
         */
        @FormUrlEncoded
        @PUT("locks/{lockId}")
        fun updateLockInfo(
            @Path("lockId") lockId: String,
            @Field("uuid") uuid: String,
            @Field("name") name: String,
            @Field("alias") alias: String,
            @Field("hardwareModel") hardwareModel: String,
            @Field("firmwareVersion") firmwareVersion: String,
            @Field("batteryLevel") batteryLevel: Int,
            @Field("image") image: String,
            @Field("isNormalLock") isNormalLock: Boolean,
            @Field("isLockSoundOn") isLockSoundOn: Boolean,
            @Field("isAutoLock") isAutoLock: Boolean,
            @Field("isBreakInAlarmOn") isBreakInAlarmOn: Boolean,
            @Field("isUnlatchOn") isUnlatchOn: Boolean?,
            @Field("isButtonEnabled") isButtonEnabled: Boolean?,
            @Field("isCalibrated") isCalibrated: Boolean,
            @Field("unlockHistoryIdStart") unlockHistoryIdStart: Int,
            @Field("unlockHistoryIdEnd") unlockHistoryIdEnd: Int
        ): Deferred<Response<Unit>>

        /** Unpairs the lock from the user. */
        @DELETE("locks/{lockId}")
        fun removeLock(
            @Path("lockId") lockId: String
        ): Deferred<Response<Unit>>

        @GET("locks/{lockId}/unlockHistory")
        fun downloadUnlockHistory(
            @Path("lockId") lockId: String
        ): Deferred<Response<List<DownloadUnlockHistoryResponse>>>

        @POST("locks/{lockId}/unlockHistory")
        fun uploadUnlockHistory(
            @Path("lockId") lockId: String,
            @Body request: UploadUnlockHistoryRequest
        ): Deferred<Response<UploadUnlockHistoryResponse>>

        /** The one-day passcode of the lock for date. */
        @GET("locks/{lockId}/totp")
        fun getTotp(
            @Path("lockId") lockId: String,
            @Query("date") date: String
        ): Deferred<Response<GetTotpResponse>>

        /** The lock id travels in the request. */
        @POST("accessRights")
        fun grantAccessRight(
            @Body request: GrantAccessRightRequest
        ): Deferred<Response<GrantAccessRightResponse>>

        /** The lock id and token id travel in the request. */
        @PUT("accessRights")
        fun editAccessRight(
            @Body request: EditAccessRightRequest
        ): Deferred<Response<GrantAccessRightResponse>>

        @DELETE("locks/{lockId}/accessRights/{tokenId}")
        fun removeAccessRight(
            @Path("lockId") lockId: String,
            @Path("tokenId") tokenId: Int
        ): Deferred<Response<Unit>>

        /** Tells the backend the lock now holds the token's passcode or fingerprint change. */
        @PUT("locks/{lockId}/accessRights/{tokenId}/passcodeSynced")
        fun confirmPasscodeSynced(
            @Path("lockId") lockId: String,
            @Path("tokenId") tokenId: Int
        ): Deferred<Response<Unit>>

        @FormUrlEncoded
        @POST("locks/{lockId}/keypads")
        fun pairKeypad(
            @Path("lockId") lockId: String,
            @Field("pairCode") pairCode: String,
            @Field("pairToken") pairToken: String
        ): Deferred<Response<Unit>>

        /** Asks whether the keypad may be paired with the lock. */
        @GET("locks/{lockId}/keypads/{keypadSerial}/check")
        fun pairKeypadCheck(
            @Path("lockId") lockId: String,
            @Path("keypadSerial") keypadSerial: String
        ): Deferred<Response<Unit>>

        /** Forgets the lock's keypad. */
        @DELETE("locks/{lockId}/keypads/{keypadSerial}")
        fun unpairKeypad(
            @Path("lockId") lockId: String,
            @Path("keypadSerial") keypadSerial: String
        ): Deferred<Response<Unit>>

        @FormUrlEncoded
        @PUT("locks/{lockId}/keypads/{keypadSerial}")
        fun updateKeypadVersion(
            @Path("lockId") lockId: String,
            @Path("keypadSerial") keypadSerial: String,
            @Field("version") version: String
        ): Deferred<Response<Unit>>
    }

    val service: Service

    init {
        prefs = Prefs.getInstance(context)

        val client = OkHttpClient.Builder()
            .addInterceptor(NetworkInterceptor(context))
            .addInterceptor { chain ->
                // Read per request, so a login or refresh is used from the next call on.
                val accessToken = prefs.get("accessToken", "")
                val request = if (accessToken.isEmpty()) {
                    chain.request()
                } else {
                    chain.request().newBuilder()
                        .header("Authorization", "Bearer $accessToken")
                        .build()
                }
                // The call ends here, after the authenticator's one refresh and replay, so the
                // next call's 401 may refresh again.
                try {
                    chain.proceed(request)
                } finally {
                    isRefreshingToken = false
                }
            }
            .authenticator(WebserviceAuthenticator())
            .build()

        service = createService(context, client, Service::class.java)
    }

    companion object {
        @Volatile
        private var instance: Webservice? = null

        /**
         * True from WebserviceAuthenticator's refresh until the call ends, so a second 401 of the
         * replayed request gives up instead of refreshing again.
         */
        @Volatile
        var isRefreshingToken: Boolean = false

        /**
         * The app's Prefs, set when the first instance is made.
         */
        lateinit var prefs: Prefs
            private set

        /**
         * The first call must pass a non-null context or it throws. Later calls get the cached
         * instance and ignore the context.
         */
        fun getInstance(context: Context?): Webservice {
            return instance ?: synchronized(this) {
                instance ?: Webservice(context!!).also { instance = it }
            }
        }
    }
}
