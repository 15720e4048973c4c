package com.obvovo.activity

import android.view.View
import com.obvovo.utils.EventTracker

/**
 * 返回按钮点击处理器
 *
 */
class BackClickListener(private val activity: PersonalCenterActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only tracks the event; this listener does not close the activity.
        EventTracker.track(activity, EventTracker.getPageId(), "back")
    }
}
