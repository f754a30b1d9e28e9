// Stand-in for the lock backend and the account server, which cannot be had here: a small HTTP
// server on this machine that answers every call of Webservice.Service and Auth.Service from
// state it keeps in memory.
package com.rendatia.januslock.backend

import android.content.Context
import com.rendatia.januslock.R
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * The backend stand-in. [start] it on the port of the app's api_base_url, [stop] it after the
 * test, [reset] it between tests; the test hooks read or change its state directly.
 */
object Backend {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val state = BackendState()

    /** The port the server listens on, or -1 while stopped. */
    @Volatile
    var port: Int = -1
        private set

    /** Requests being answered now, and when the last one came or ended (ms). */
    private val open = AtomicInteger()
    @Volatile
    private var lastActivity = 0L

    /** True when no request is open and none came or ended in the last [millis] ms. */
    @JvmStatic
    fun quietFor(millis: Long): Boolean = open.get() == 0 && System.currentTimeMillis() - lastActivity >= millis

    /** While set, each request waits for it to open before it is answered (a slow network). */
    @Volatile
    var gate: CountDownLatch? = null

    /** Prints one line per request (method, path, status) when true. */
    @Volatile
    var logRequests: Boolean = false

    /** Starts on 127.0.0.1 at the port of the app's setting R.string.api_base_url. */
    @JvmStatic
    fun start(context: Context): Int {
        val uri = URI(context.getString(R.string.api_base_url))
        return start(if (uri.port != -1) uri.port else 80)
    }

    /** Starts on 127.0.0.1 at [port]; a running server on the same port is kept as it is. */
    @JvmStatic
    @Synchronized
    fun start(port: Int): Int {
        if (server != null && this.port == port) return port
        stop()
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        this.port = http.address.port
        println("[Backend] listening on http://127.0.0.1:${this.port}/")
        return this.port
    }

    /** Stops the server; the state stays until [reset]. */
    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        port = -1
    }

    /** Forgets every account, token, lock, access right and unlock history. */
    @JvmStatic
    fun reset() = synchronized(state) { state.clear() }

    /** Makes every access token handed out so far expired, so its next use gets 401. */
    @JvmStatic
    fun expireAccessTokens() = synchronized(state) { state.expireAccessTokens() }

    /** The last password-reset code made for [email] and not yet used, or null. */
    @JvmStatic
    fun lastResetCode(email: String): String? = synchronized(state) { state.lastResetCode(email) }

    /** Seconds an access token lives (expires_in); 3600 unless a test changes it. */
    @JvmStatic
    var accessTokenLifetimeSeconds: Int
        get() = synchronized(state) { state.accessLifetimeSeconds }
        set(value) = synchronized(state) { state.accessLifetimeSeconds = value }

    /**
     * The one-day code of a lock: HMAC-SHA256 keyed with the lock's AES key (hex) over the date
     * string, truncated as in RFC 4226 to 6 digits. getTotp answers this.
     */
    @JvmStatic
    fun totp(aesKeyHex: String, date: String): String = BackendState.totp(aesKeyHex, date)

    private fun handle(exchange: HttpExchange) {
        open.incrementAndGet()
        lastActivity = System.currentTimeMillis()
        try {
            gate?.await()
            answer(exchange)
        } finally {
            lastActivity = System.currentTimeMillis()
            open.decrementAndGet()
        }
    }

    private fun answer(exchange: HttpExchange) {
        var status = 500
        val body: String = try {
            val request = BackendRequest(exchange)
            val reply = synchronized(state) { route(request) }
            status = reply.status
            BackendJson.write(reply.body)
        } catch (e: ApiError) {
            status = e.status
            BackendJson.write(e.body())
        } catch (e: Exception) {
            status = 500
            BackendJson.write(mapOf("error" to "server_error", "description" to e.toString()))
        }
        if (logRequests) println("[Backend] ${exchange.requestMethod} ${exchange.requestURI} -> $status")
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        if (status == 401) exchange.responseHeaders.set("WWW-Authenticate", "Bearer")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Dispatches by verb and path as Webservice.Service and Auth.Service declare them. */
    private fun route(r: BackendRequest): Reply {
        val s = r.segments
        val m = r.method
        // Auth.Service: no access token.
        when {
            m == "POST" && s == listOf("oauth", "token") -> return Reply(200, state.token(r))
            m == "POST" && s == listOf("oauth", "sso") -> return Reply(200, state.loginSso(r))
            m == "POST" && s == listOf("users") -> return Reply(201, state.register(r))
            m == "POST" && s == listOf("users", "forgotPassword") -> return Reply(200, state.forgotPassword(r))
            m == "POST" && s == listOf("users", "changePassword") -> return Reply(200, state.changePassword(r))
        }
        // Webservice.Service: a bearer token of a known, unexpired session.
        val user = state.authenticate(r.bearer)
        val n = s.size
        return when {
            m == "GET" && s == listOf("profile") -> Reply(200, state.profile(user))
            m == "DELETE" && s == listOf("profile") -> Reply(200, state.deleteAccount(user))
            m == "POST" && s == listOf("locks") -> Reply(201, state.registerLock(user, r))
            m == "POST" && s == listOf("accessRights") -> Reply(201, state.grantAccessRight(user, r))
            m == "PUT" && s == listOf("accessRights") -> Reply(200, state.editAccessRight(user, r))
            n >= 2 && s[0] == "locks" -> routeLock(m, s.drop(2), s[1], user, r)
            else -> throw ApiError.notFound(m, r.path)
        }
    }

    /** The calls under locks/{lockId}; rest is the path after the lock id. */
    private fun routeLock(m: String, rest: List<String>, lockId: String, user: Account, r: BackendRequest): Reply {
        val n = rest.size
        return when {
            m == "PUT" && n == 0 -> Reply(200, state.updateLockInfo(user, lockId, r))
            m == "DELETE" && n == 0 -> Reply(200, state.removeLock(user, lockId))
            m == "GET" && rest == listOf("unlockHistory") -> Reply(200, state.downloadUnlockHistory(user, lockId))
            m == "POST" && rest == listOf("unlockHistory") -> Reply(200, state.uploadUnlockHistory(user, lockId, r))
            m == "GET" && rest == listOf("totp") -> Reply(200, state.getTotp(user, lockId, r))
            m == "DELETE" && n == 2 && rest[0] == "accessRights" ->
                Reply(200, state.removeAccessRight(user, lockId, tokenId(rest[1])))
            m == "PUT" && n == 3 && rest[0] == "accessRights" && rest[2] == "passcodeSynced" ->
                Reply(200, state.confirmPasscodeSynced(user, lockId, tokenId(rest[1])))
            m == "POST" && rest == listOf("keypads") -> Reply(200, state.pairKeypad(user, lockId, r))
            m == "GET" && n == 3 && rest[0] == "keypads" && rest[2] == "check" ->
                Reply(200, state.pairKeypadCheck(user, lockId, rest[1]))
            m == "PUT" && n == 2 && rest[0] == "keypads" -> Reply(200, state.updateKeypadVersion(user, lockId, rest[1], r))
            m == "DELETE" && n == 2 && rest[0] == "keypads" -> Reply(200, state.unpairKeypad(user, lockId, rest[1]))
            else -> throw ApiError.notFound(m, "/locks/$lockId/" + rest.joinToString("/"))
        }
    }

    private fun tokenId(text: String): Int =
        text.toIntOrNull() ?: throw ApiError(400, "invalid_request", "The token id must be a number")

    /** An answer: HTTP status and the object written as its JSON body. */
    internal class Reply(val status: Int, val body: Any?)
}
