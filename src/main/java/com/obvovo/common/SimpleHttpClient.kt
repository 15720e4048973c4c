/*
 * Wraps one shared OkHttpClient in two blocking helpers. getJson sends a GET and parses the body
 * as a JSON object. post sends the map as a URL-encoded form and returns the body unparsed. Both
 * go through execute.
 */
package com.obvovo.common

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * 同步请求, 只在后台线程 (doInBackground) 中调用
 *
 * A request that fails, or a body that is not JSON, gives an empty JSONObject or an empty string,
 * which the callers treat as a reply without a status.
 */
object SimpleHttpClient {
    private val client = OkHttpClient()

    fun getJson(url: String, headers: Map<String, String>): JSONObject {
        return try {
            // Invalid header names or values also throw inside the try, and give the empty object.
            JSONObject(execute(Request.Builder().url(url).headers(Headers.of(headers)).build()))
        } catch (e: Exception) {
            JSONObject()
        }
    }

    fun post(url: String, headers: Map<String, String>, form: Map<String, String>): String {
        val body = FormBody.Builder()
        form.forEach { (key, value) -> body.add(key, value) }
        return try {
            execute(Request.Builder().url(url).headers(Headers.of(headers)).post(body.build()).build())
        } catch (e: Exception) {
            ""
        }
    }

    private fun execute(request: Request): String {
        // The body is read whatever the status code, so the text of a failed reply is returned
        // too. use closes the response.
        return client.newCall(request).execute().use { it.body()?.string() ?: "" }
    }
}
