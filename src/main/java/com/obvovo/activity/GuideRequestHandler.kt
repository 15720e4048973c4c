/*
 * Handles the guide-data response for GuideActivity. It hides the loading layout and fills the
 * activity's four lists from the first four arrays of the response data. When all four lists have
 * entries, it shows the guide on first open or opens the main screen otherwise. A failed request
 * finishes the activity.
 */
package com.obvovo.activity

import android.view.View
import com.obvovo.http.JsonCallback
import com.obvovo.utils.JsonUtils
import com.obvovo.utils.PreferenceHelper
import org.json.JSONObject

/**
 * 处理引导页数据请求的响应
 *
 */
class GuideRequestHandler(internal val activity: GuideActivity) : JsonCallback() {

    override fun handleJsonObject(response: JSONObject?) {
        // If the activity is no longer active, the response is dropped without touching any views.
        if (!activity.isActive) {
            return
        }
        // Loading is hidden before any checks, so a bad code or missing data leaves the screen
        // without a spinner and without navigation.
        activity.mLoadingLayout.visibility = View.GONE
        response?.let byBlock@{
            val r = JsonUtils.parseResponseResult(it)
            // Only a parsed result with a nonzero code aborts; a null result still lets parsing
            // continue.
            if (r != null) {
                if (r.code != 0) {
                    return@byBlock
                }
            }
            val dataArray = JsonUtils.getDataArray(it)
            dataArray?.let {
                // optJSONArray gives null for a missing or non-array slot, so that list is simply
                // left unfilled.
                val first = it.optJSONArray(0)
                first?.let {
                    val p = ParserCallbackWrapper(activity.firstList)
                    JsonUtils.parseJsonArray(it, p)
                }
                val second = dataArray.optJSONArray(1)
                second?.let {
                    val p = ParserCallbackWrapper(activity.secondList)
                    JsonUtils.parseJsonArray(it, p)
                }
                val third = dataArray.optJSONArray(2)
                third?.let {
                    // The third and fourth arrays are mapped straight to Item(id, name); missing
                    // keys fall back to the optInt and optString defaults.
                    val p = object : JsonUtils.ParserCallback<JSONObject> {
                        override fun item(item: JSONObject) {
                            val id = item.optInt("id")
                            val columnName = item.optString("name")
                            activity.thirdList.add(GuideActivity.Item(id, columnName))
                        }
                    }
                    JsonUtils.parseJsonArray(it, p)
                }
                val fourth = dataArray.optJSONArray(3)
                fourth?.let {
                    val p = object : JsonUtils.ParserCallback<JSONObject> {
                        override fun item(item: JSONObject) {
                            val id = item.optInt("id")
                            val columnName = item.optString("name")
                            activity.fourthList.add(GuideActivity.Item(id, columnName))
                        }
                    }
                    JsonUtils.parseJsonArray(it, p)
                }
                // Navigation happens only if every list is non-empty; the lists are appended to,
                // not cleared, so earlier contents count too.
                if (activity.firstList.size > 0 && activity.secondList.size > 0 &&
                        activity.thirdList.size > 0 && activity.fourthList.size > 0) {
                    // The flag is stored on the activity, and it defaults to true when nothing has
                    // been saved yet.
                    activity.isFirstOpen = PreferenceHelper.get(activity, "first_open", true) as Boolean
                    if (activity.isFirstOpen) {
                        activity.showGuide()
                        // The flag is written false after showing the guide, so later launches go
                        // to openMain.
                        PreferenceHelper.put(activity, "first_open", false)
                    } else {
                        activity.openMain()
                    }
                }
            }
        }
    }

    override fun onError() {
        activity.finish()
    }
}
