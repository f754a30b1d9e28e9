// Stand-in for the lock backend and the account server, which cannot be had here: how the
// stand-in reads a request (path, query, url-encoded form, JSON body, bearer token) and writes
// its JSON answers and ErrorResponse errors.
package com.rendatia.januslock.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/** JSON writing: nulls are written, so a missing value reads as null in the app as well. */
internal object BackendJson {
    private val gson = GsonBuilder().serializeNulls().create()

    fun write(value: Any?): String = if (value == null) "{}" else gson.toJson(value)
}

/**
 * An error answered as the app's ErrorResponse JSON. OAuth errors (and the calls whose callers
 * read it) carry error_description, the others description.
 */
internal class ApiError(
    val status: Int,
    val error: String,
    val description: String,
    private val oauth: Boolean = false
) : Exception("$status $error: $description") {

    fun body(): Map<String, Any?> =
        if (oauth) mapOf("error" to error, "error_description" to description)
        else mapOf("error" to error, "description" to description)

    companion object {
        fun notFound(method: String, path: String) = ApiError(404, "not_found", "No such call: $method $path")
        fun missing(name: String) = ApiError(400, "invalid_request", "Missing field: $name")
        fun invalid(name: String) = ApiError(400, "invalid_request", "Invalid value of $name")
    }
}

/** One request as the handlers read it. */
internal class BackendRequest(exchange: HttpExchange) {
    val method: String = exchange.requestMethod.uppercase()
    val path: String = exchange.requestURI.rawPath ?: "/"

    /** The path's segments, url-decoded, without empty ones. */
    val segments: List<String> = path.split('/').filter { it.isNotEmpty() }.map { decode(it) }

    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery ?: "")

    /** The token of an "Authorization: Bearer ..." header, or null. */
    val bearer: String? = exchange.requestHeaders.getFirst("Authorization")
        ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
        ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    private val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
    private val text: String = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }

    /** Form fields of an application/x-www-form-urlencoded body. */
    val form: Map<String, String> =
        if (contentType.startsWith("application/x-www-form-urlencoded")) parseForm(text) else emptyMap()

    /** A JSON object body, or null when the body is no JSON object. */
    val json: JsonObject? =
        if (contentType.startsWith("application/json") && text.isNotBlank()) {
            try {
                JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject
            } catch (e: Exception) {
                throw ApiError(400, "invalid_request", "The body is no valid JSON")
            }
        } else null

    /** A form field that must be there (it may be empty). */
    fun field(name: String): String = form[name] ?: throw ApiError.missing(name)

    /** A form field that must be there and not blank. */
    fun text(name: String): String = field(name).trim().ifEmpty { throw ApiError.missing(name) }

    fun int(name: String): Int = field(name).trim().toIntOrNull() ?: throw ApiError.invalid(name)

    fun bool(name: String): Boolean = optBool(name) ?: throw ApiError.missing(name)

    /** A boolean field that may be left out. */
    fun optBool(name: String): Boolean? = when (form[name]?.trim()) {
        null -> null
        "true" -> true
        "false" -> false
        else -> throw ApiError.invalid(name)
    }

    /** The JSON body, which must be an object. */
    fun body(): JsonObject = json ?: throw ApiError(400, "invalid_request", "A JSON object body is needed")

    companion object {
        fun decode(s: String): String = URLDecoder.decode(s, "UTF-8")

        fun parseForm(text: String): Map<String, String> {
            val map = LinkedHashMap<String, String>()
            for (pair in text.split('&')) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                if (i < 0) map[decode(pair)] = "" else map[decode(pair.substring(0, i))] = decode(pair.substring(i + 1))
            }
            return map
        }
    }
}

/** A string member of a JSON object, null when missing or JSON null. */
internal fun JsonObject.optString(name: String): String? {
    val e: JsonElement = get(name) ?: return null
    if (e.isJsonNull) return null
    if (!e.isJsonPrimitive) throw ApiError.invalid(name)
    return e.asString
}

internal fun JsonObject.string(name: String): String =
    optString(name)?.takeIf { it.isNotBlank() } ?: throw ApiError.missing(name)

/** An int member of a JSON object, null when missing or JSON null. */
internal fun JsonObject.optInt(name: String): Int? {
    val e: JsonElement = get(name) ?: return null
    if (e.isJsonNull) return null
    return try {
        e.asInt
    } catch (x: Exception) {
        throw ApiError.invalid(name)
    }
}

internal fun JsonObject.int(name: String): Int = optInt(name) ?: throw ApiError.missing(name)
