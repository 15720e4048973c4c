/*
 * Routes JsonCallback's two outcomes into the status-and-headers callbacks: a parsed body travels
 * handleJsonObject, then onSuccess(json), then onSuccess(200, null, json), and an error travels
 * onError, then onFailure(), then onFailure(0, null, null, null).
 */
package com.obvovo.http

import org.json.JSONObject

/**
 * A JsonCallback whose subclasses override whichever pair they need: handleJsonObject/onError,
 * onSuccess(json)/onFailure(), or the status and headers form. Each pair calls the next, so one
 * override is reached whichever form a subclass uses. Everything runs on the main thread.
 */
open class JsonHttpResponseHandler : JsonCallback() {

    override fun handleJsonObject(jsonObject: JSONObject?) {
        onSuccess(jsonObject)
    }

    override fun onError() {
        onFailure()
    }

    open fun onSuccess(jsonObject: JSONObject?) {
        // JsonCallback hands on only parsed bodies of successful replies, without their headers.
        onSuccess(200, null, jsonObject)
    }

    open fun onFailure() {
        // JsonCallback reports neither the status nor the reason of a failure.
        onFailure(0, null, null, null)
    }

    /**
     * Empty by default, so a subclass that overrides none of the forms ignores the reply.
     */
    open fun onSuccess(statusCode: Int, headers: Array<out Header>?, jsonObject: JSONObject?) {
    }

    open fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: String?, error: Throwable?) {
    }
}
