/*
 * Holds the app's single OkHttpClient and sends every request through it. buildUrl joins
 * RequestParams onto the URL for the GET helpers. The POST helper sends a body built beforehand,
 * and writeResponse streams a download into a file. The blocking calls run on the caller's thread,
 * and the others enqueue with a JsonCallback. The instance is reached through holder.instance.
 */
package com.obvovo.http

import com.obvovo.session.UserManager
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * 网络请求客户端. MyApp builds okHttpClient (cache, interceptor, SSL) before any request is made.
 * Asynchronous replies go to the callback on the main thread.
 */
class ApiClient private constructor() {

    /**
     * Created on first access to holder. JVM class initialisation makes this happen only once,
     * even across threads.
     */
    object holder {
        val instance = ApiClient()
    }

    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var okHttpClient: OkHttpClient

    /**
     * Adds the logged-in user's token as the "x-token" header.
     */
    object RequestInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val user = UserManager.getInstance().user
            // A logged-out user's request goes on unchanged, without a token header.
            if (!user.isLogin) {
                return chain.proceed(chain.request())
            }
            // header() replaces any x-token already on the request instead of adding a second one.
            return chain.proceed(chain.request().newBuilder().header("x-token", user.token).build())
        }
    }

    companion object {
        /**
         * Appends the params to the url's query string.
         */
        fun buildUrl(url: String, params: RequestParams): String {
            val query = params.toString()
            if (query.isEmpty()) {
                return url
            }
            // For example, "/list" with "page=1" gives "/list?page=1", and "/list?a=1" gives
            // "/list?a=1&page=1".
            return url + (if (url.contains("?")) "&" else "?") + query
        }
    }

    /**
     * 同步 GET; null when no reply came. Call it off the main thread.
     */
    fun request(url: String, params: RequestParams): Response? {
        return try {
            // The caller owns the returned Response and must close it. A reply with an error
            // status is still returned; only an IOException gives null.
            okHttpClient.newCall(Request.Builder().url(buildUrl(url, params)).build()).execute()
        } catch (e: IOException) {
            null
        }
    }

    /**
     * 异步 GET
     */
    fun request(url: String, params: RequestParams, handler: JsonCallback) {
        okHttpClient.newCall(Request.Builder().url(buildUrl(url, params)).build()).enqueue(handler)
    }

    /**
     * 异步 POST of the body, with the given headers
     */
    fun request(url: String, body: RequestBody, headers: Headers?, handler: JsonCallback) {
        val builder = Request.Builder().url(url).post(body)
        if (headers != null) {
            // The given headers replace the builder's whole header set.
            builder.headers(headers)
        }
        okHttpClient.newCall(builder.build()).enqueue(handler)
    }

    /**
     * The params as a query string starting with "?", for URLs that are put together by hand.
     */
    fun sign(params: RequestParams): String {
        // Empty params give just "?".
        return "?" + params.toString()
    }

    /**
     * 同步下载 url to dirPath/fileName; null when the download failed.
     */
    fun writeResponse(url: String, dirPath: String, fileName: String): File? {
        return try {
            // use closes the response on every path, including the early null return.
            okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    return null
                }
                val file = File(dirPath, fileName)
                // An existing file is overwritten. A missing directory makes outputStream throw
                // FileNotFoundException, which is an IOException, so the result is null.
                file.outputStream().use { body.byteStream().copyTo(it) }
                file
            }
        } catch (e: IOException) {
            null
        }
    }
}
