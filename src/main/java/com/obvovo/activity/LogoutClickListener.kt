/*
 * Handles the logout confirmation. It records the click events, then posts an empty form with the
 * common params to "/loginout". On a zero result code, it clears the user, marks a refresh
 * pending, refreshes the personal centre and records success. On a request error, it still clears
 * the user and refreshes, but it sets no refresh flag and records no success.
 */
package com.obvovo.activity

import android.view.View
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonCallback
import com.obvovo.session.UserManager
import com.obvovo.utils.EventTracker
import com.obvovo.utils.JsonUtils
import com.obvovo.utils.PreferenceHelper
import okhttp3.FormBody
import org.json.JSONObject

/**
 * 退出按钮点击
 *
 */
class LogoutClickListener(private val activity: PersonalCenterActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        EventTracker.track(activity, EventTracker.personalCenterEvent(), "confirm")
        EventTracker.track(activity, EventTracker.getLogoutClickEvent())
        val handler = object : JsonCallback() {
            override fun handleJsonObject(response: JSONObject?) {
                // A null result or a nonzero code leaves the user and the screen unchanged.
                val r = JsonUtils.parseResponseResult(response)
                if (r != null) {
                    if (r.code == 0) {
                        UserManager.getInstance().user.clean()
                        // The refresh flag is stored under the key from keyRefresh() only on a
                        // confirmed server logout.
                        PreferenceHelper.put(activity, PreferenceHelper.keyRefresh(), true)
                        PersonalCenterActivity.refreshState(activity)
                        EventTracker.track(activity, EventTracker.getLogoutSuccessEvent())
                    }
                }
            }

            // The local logout happens even when the request fails, so the user is signed out on
            // this device regardless.
            override fun onError() {
                UserManager.getInstance().user.clean()
                PersonalCenterActivity.refreshState(activity)
            }
        }
        val params = HttpApi.getParams()
        // The form body is empty; all request data travels in the params from HttpApi.getParams().
        val body = FormBody.Builder()
                .build()
        HttpApi.post("/loginout", params, body, handler)
    }
}
