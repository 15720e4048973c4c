/*
 * Handles the reply to SpecialFragment's getAllSpecial request. On success it reads the "bgimg"
 * string from the response data and loads it into the host SpecialActivity's mBgImage; failures
 * are ignored.
 */
package com.obvovo.fragment

import com.obvovo.activity.SpecialActivity
import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.utils.ImageUtils
import com.obvovo.utils.JsonUtils
import org.json.JSONObject

class SendHttpRequestHandler(private val fragment: SpecialFragment) : JsonHttpResponseHandler() {
    override fun onFailure() {

    }

    override fun onSuccess(jsonObject:JSONObject?) {
        val data = JsonUtils.getData(jsonObject)
        if ( data != null) {
            val bgimg = data.optString("bgimg");
            // The is-check is false when the fragment has no activity or a different one, so
            // nothing is loaded then.
            if (fragment.activity is SpecialActivity) {
                val specialactivity: SpecialActivity  = fragment.activity as SpecialActivity
                ImageUtils.loadUrlDrawable(specialactivity.mBgImage,bgimg)
            }
        }
    }
}
