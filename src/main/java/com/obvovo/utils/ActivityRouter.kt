/*
 * Hands a router string to ARouter as a parsed Uri and navigates with the given context, which may
 * be null and is passed on as it is.
 */
package com.obvovo.utils

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Opens a router string such as "/activity/DetailActivity?vid=1" or
 * "app://m.router.example/activity/DetailActivity?vid=1": the path picks the route, and the query
 * values fill the target's @Autowired fields.
 */
object ActivityRouter {
    fun route(router: String, context: Context?) {
        ARouter.getInstance().build(Uri.parse(router)).navigation(context)
    }
}
