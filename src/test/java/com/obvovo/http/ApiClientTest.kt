/*
 * Tests ApiClient's request, sign and buildUrl and its two callback types against an HttpServer
 * that each test instance starts on a free loopback port. The handler records each request's query
 * and x-token in seen and picks its reply by path. fetch sends every URL through ApiClient.request
 * with a JsonCallback and drives the main looper until each one has answered. stop shuts the
 * server and clears the user held in memory.
 */
package com.obvovo.http

import com.obvovo.host.idleMainUntil
import com.obvovo.session.UserManager
import com.sun.net.httpserver.HttpServer
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

/** The app's HTTP layer (ApiClient, JsonCallback, FileDownloadCallback) against a small local server: replies, failures, params, token. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ApiClientTest {
    private val seen = mutableListOf<String>() // "query|x-token" of each request
    /**
     * Port 0 binds a free port, and the server starts as soon as the test instance is built, so
     * each test gets its own.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Runs on the server's thread, so seen is written under its lock and read under it too. A
        // request with no query or no token records null for that part.
        createContext("/") { ex ->
            synchronized(seen) { seen += "${ex.requestURI.rawQuery}|${ex.requestHeaders.getFirst("x-token")}" }
            val (code, body) = when (ex.requestURI.path) {
                "/204" -> 204 to ""
                "/500" -> 500 to """{"status":{"code":0}}"""
                "/text" -> 200 to "<html>busy</html>"
                "/array" -> 200 to """[{"a":1}]"""
                "/bom" -> 200 to "\uFEFF{\"a\":1}"
                else -> 200 to """{"status":{"code":0,"msg":""},"data":{}}"""
            }
            val bytes = body.toByteArray()
            // For sendResponseHeaders, -1 means no body. "/cut" falls through to the default
            // reply, whose 40 bytes go out under an announced length of 4096.
            val length = if (ex.requestURI.path == "/cut") 4096L else if (bytes.isEmpty()) -1 else bytes.size.toLong()
            ex.sendResponseHeaders(code, length)
            ex.responseBody.use { it.write(bytes) } // "/cut" closes the connection short of its length
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0)
        // The user lives in memory across tests, and requestsCarryTheSignedParamsAndTheUsersToken
        // signs one in.
        UserManager.getInstance().user.clean()
    }

    @Test
    fun jsonCallbackGetsObjectsAndArraysAndErrorsForTheRest() {
        // The port is free once the socket closes, so the request fails to connect.
        val down = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/" // nothing listens there
        val results = fetch(listOf("/204", "/500", "/text", "/array", "/bom").map { url + it } + down)
        // The empty 204 and the 500 both give an error, even though the 500 carries a code 0
        // envelope. HTML gives an error, a top-level array comes back wrapped under "array", and a
        // leading byte order mark is dropped.
        assertEquals(listOf("error", "error", "error", """{"array":[{"a":1}]}""", """{"a":1}""", "error"), results)
    }

    @Test
    fun requestsCarryTheSignedParamsAndTheUsersToken() {
        // put and the indexing set both add a param; 108 goes in as an Int.
        val params = RequestParams().apply { put("v", 108); this["c"] = "tv box" }
        // Params keep the order they were put in, and the space is form-encoded as +.
        assertEquals("?v=108&c=tv+box", ApiClient.holder.instance.sign(params))
        // A URL that already has a query gets the params after & instead.
        assertEquals("$url/a?x=1&v=108&c=tv+box", ApiClient.buildUrl("$url/a?x=1", params))
        // With no params, the URL is left as it is.
        assertEquals("$url/a", ApiClient.buildUrl("$url/a", RequestParams()))

        // No x-token header, so the record shows null for the token.
        fetch(listOf("$url/a"), params) // logged out: no token
        // Of these, only token reaches the header, as the second record shows.
        UserManager.getInstance().user.apply { uid = "1003"; token = "tk"; cToken = "ct" }
        fetch(listOf("$url/a"), params)
        assertEquals(listOf("v=108&c=tv+box|null", "v=108&c=tv+box|tk"), synchronized(seen) { seen.toList() })
    }

    @Test
    fun downloadCutOffMidwayFails() {
        var result: String? = null
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "book.bin")
        // Enqueued on ApiClient's OkHttpClient directly, so the FileDownloadCallback gets the raw
        // response.
        ApiClient.holder.instance.okHttpClient.newCall(Request.Builder().url("$url/cut").build()).enqueue(object : FileDownloadCallback(file, "") {
            override fun onSuccess(data: File) { result = "success" }
            override fun onError() { result = "error" }
        })
        idleMainUntil { result != null }
        // A body cut short of its announced length must end in onError, not in a success with a
        // partial file.
        assertEquals("error", result)
    }

    /** What a JsonCallback hands on for each URL, in order: the JSON object, or "error". */
    private fun fetch(urls: List<String>, params: RequestParams = RequestParams()): List<String?> {
        // null marks a URL still waiting. Each callback fills only its own index, so results keep
        // the order of urls whatever order the replies come in.
        val results = arrayOfNulls<String>(urls.size)
        urls.forEachIndexed { i, u ->
            ApiClient.holder.instance.request(u, params, object : JsonCallback() {
                override fun handleJsonObject(jsonObject: JSONObject) { results[i] = jsonObject.toString() }
                override fun onError() { results[i] = "error" }
            })
        }
        // Fails after idleMainUntil's 10 s if any callback never fires.
        idleMainUntil { results.all { it != null } }
        return results.toList()
    }
}
