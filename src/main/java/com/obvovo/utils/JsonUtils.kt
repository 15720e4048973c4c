/*
 * Pulls the data object, the data array and the status code out of a server reply. Each helper
 * accepts a null or partial reply and gives null, or skips the item, instead of throwing.
 */
package com.obvovo.utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the server's envelope {"status": {"code": 0, "msg": ""}, "data": …}.
 */
object JsonUtils {

    /**
     * The envelope's status; code 0 means success, and a missing code counts as -1.
     */
    class Result(val code: Int)

    /**
     * Receives each item that parseJsonArray finds; there T is JSONObject.
     */
    interface ParserCallback<T> {
        fun item(item: T)
    }

    /** The "data" object, or null when the reply has none. */
    fun getData(json: JSONObject?): JSONObject? {
        return json?.optJSONObject("data")
    }

    /** The "data" array, or null when the reply has none. */
    fun getDataArray(json: JSONObject?): JSONArray? {
        return json?.optJSONArray("data")
    }

    /** Null when the reply has no "status" object. */
    fun parseResponseResult(json: JSONObject?): Result? {
        val status = json?.optJSONObject("status") ?: return null
        // Example: {"status":{"msg":"x"}} gives Result(-1), and {"status":{"code":"3"}} gives 3,
        // since optInt converts numeric strings.
        return Result(status.optInt("code", -1))
    }

    /**
     * Hands each object of the array to the callback, in order; other elements are skipped.
     */
    fun parseJsonArray(array: JSONArray?, callback: ParserCallback<JSONObject>) {
        if (array == null) {
            return
        }
        for (i in 0 until array.length()) {
            // Example: [{"a":1}, 2, null, {"b":2}] calls item twice, once for each of the two
            // objects.
            val item = array.optJSONObject(i) ?: continue
            callback.item(item)
        }
    }
}
