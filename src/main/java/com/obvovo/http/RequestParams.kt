/*
 * Collects query parameters in the order keys are first put and renders them URL-encoded for a
 * request URL.
 */
package com.obvovo.http

import java.net.URLEncoder

/**
 * 请求参数, sent as the query string of the URL (in the order they were put)
 */
class RequestParams {
    /**
     * Putting a key again replaces its value but keeps its first position.
     */
    private val params = LinkedHashMap<String, String>()

    fun put(key: String, value: Int) {
        params[key] = value.toString()
    }

    fun put(key: String, value: String) {
        params[key] = value
    }

    operator fun set(key: String, value: String) {
        params[key] = value
    }

    /**
     * The URL-encoded query string without "?", e.g. "v=108&dev=android"; empty without params.
     */
    override fun toString(): String {
        return params.entries.joinToString("&") {
            // Keys and values are encoded separately, so a space becomes "+" and an "&" or "="
            // inside a value can't split the pairs.
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
    }
}
