/*
 * Holds a route and hands it to ActivityRouter only when the context is non-null and the route is
 * non-empty.
 */
package com.obvovo.model

import android.content.Context
import android.text.TextUtils
import com.obvovo.utils.ActivityRouter

open class RouterModel {
    var router: String = ""
    fun execute(context: Context?) {
        if (null != context) {
            if (!TextUtils.isEmpty(router)) {
                ActivityRouter.route(router, context)
            }
        }
    }
}
