package com.obvovo.activity

import android.view.View
import com.obvovo.utils.EventTracker

/**
 * 点击返回监听
 */
class BackClickListener(private val errorListener: ErrorListener) : View.OnClickListener {
    /**
     * Records the back click, then closes the player activity.
     */
    override fun onClick(view: View?) {
        EventTracker.track(errorListener.activity, EventTracker.pageName(), "back")
        errorListener.activity.finish()
    }
}
