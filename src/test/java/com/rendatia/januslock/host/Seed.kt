package com.rendatia.januslock.host

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rendatia.januslock.R
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * What other people do on the backend while the test's user holds the phone: make accounts, pair
 * locks and share them, over the same HTTP calls their apps make.
 */
object Seed {
    private val base get() = Phone.app.getString(R.string.api_base_url)
    private val http = HttpClient.newHttpClient()

    private fun send(method: String, path: String, token: String?, form: Map<String, Any>? = null, json: Any? = null): JsonObject {
        val builder = HttpRequest.newBuilder(URI(base + path))
        token?.let { builder.header("Authorization", "Bearer $it") }
        val body = when {
            form != null -> form.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }
                .also { builder.header("Content-Type", "application/x-www-form-urlencoded") }
            json != null -> Gson().toJson(json).also { builder.header("Content-Type", "application/json") }
            else -> ""
        }
        builder.method(method, HttpRequest.BodyPublishers.ofString(body))
        val response = http.send(builder.build(), HttpResponse.BodyHandlers.ofString())
        check(response.statusCode() / 100 == 2) { "$method $path: ${response.statusCode()} ${response.body()}" }
        return Gson().fromJson(response.body(), JsonObject::class.java)
    }

    /** A new account; its access token. */
    fun account(email: String, password: String, first: String, last: String = ""): String {
        send("POST", "users", null, mapOf("email" to email, "username" to email, "firstname" to first,
            "lastname" to last, "password" to password, "client_id" to "c", "client_secret" to "s"))
        return send("POST", "oauth/token", null, mapOf("username" to email, "password" to password,
            "grant_type" to "password", "client_id" to "c", "client_secret" to "s"))["access_token"].asString
    }

    /** A lock of [model] paired by the token's user, with its name; its id. */
    fun lock(token: String, hardwareId: String, name: String, model: String = "L100"): String {
        val lockId = send("POST", "locks", token, mapOf("hardwareId" to hardwareId))["lockId"].asString
        send("PUT", "locks/$lockId", token, mapOf("uuid" to "", "name" to name, "alias" to name, "hardwareModel" to model,
            "firmwareVersion" to "1.0", "batteryLevel" to 80, "image" to "", "isNormalLock" to false, "isLockSoundOn" to true,
            "isAutoLock" to false, "isBreakInAlarmOn" to false, "isCalibrated" to false, "unlockHistoryIdStart" to 0,
            "unlockHistoryIdEnd" to 0))
        return lockId
    }

    /** The keypad [serial] paired with the lock. */
    fun keypad(token: String, lockId: String, serial: String) {
        send("POST", "locks/$lockId/keypads", token, mapOf("pairCode" to serial, "pairToken" to "0011223344556677"))
    }

    /** The lock shared with [email] every day, with no end. */
    fun share(token: String, lockId: String, email: String) {
        val days = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday").associateWith { true }
        send("POST", "accessRights", token, json = mapOf("recipientUsername" to email, "lockId" to lockId,
            "remainingUnlockCount" to 255, "weekday" to days))
    }
}
