/*
 * Holds a background image and two button configs, each with a title, an action type and a route.
 * The init block fills defaults from string resources, and bindData overwrites only the values the
 * parsed data supplies. The companion creates one shared instance lazily and exposes it.
 */
package com.obvovo.model

import com.obvovo.MyApp
import com.obvovo.R
import com.obvovo.utils.JsonUtils
import org.json.JSONObject

class BackModel {
    var bgImg: String = ""

    var leftBtn: Btn = Btn()
        get
    /**
     * Has no initializer here; the init block assigns it.
     */
    var rightBtn: Btn
        get

    fun bindData(jsonObject: JSONObject?) {
        val data: JSONObject? = JsonUtils.getData(jsonObject)
        // Null data leaves all fields unchanged.
        if (null != data) {
            bgImg = data.optString("bgimg", "")
            // A missing left object keeps the prior values; missing keys inside it fall back to
            // the same defaults init uses.
            val leftObject = data.optJSONObject("left")
            if (null != leftObject) {
                leftBtn.title = leftObject.optString("title", MyApp.instance.resources.getString(R.string.enjoy_discount))
                leftBtn.type = leftObject.optInt("type", ACTION_ROUTER)
                leftBtn.router = leftObject.optString("router", "/activity/VipActivity")
            }
            val rightObject = data.optJSONObject("right")
            if (null != rightObject) {
                rightBtn.title = rightObject.optString("title", MyApp.instance.resources.getString(R.string.back_exit))
                rightBtn.type = rightObject.optInt("type", ACTION_BACK)
                // An absent router yields an empty string, so execute skips navigation.
                rightBtn.router = rightObject.optString("router", "")
            }
        }
    }

    companion object {
        val ACTION_BACK = 0
        val ACTION_EXIT = 1
        val ACTION_ROUTER = 2
        /**
         * Synchronized lazy creation yields one instance across threads.
         */
        private val sInstance: BackModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BackModel()
        }

        fun getInstance() = sInstance
    }

    init {
        leftBtn.type = ACTION_ROUTER
        leftBtn.title = MyApp.instance.resources.getString(R.string.enjoy_discount)
        leftBtn.router = "/activity/VipActivity"
        rightBtn = Btn()
        rightBtn.type = ACTION_BACK;
        rightBtn.title = MyApp.instance.resources.getString(R.string.back_exit)
    }

    class Btn : RouterModel() {
        var title: String = ""
        var type = 0
    }
}
