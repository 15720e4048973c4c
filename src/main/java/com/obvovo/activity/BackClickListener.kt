/*
 * Handles a back-button click for either the personal centre screen or the player's error dialog.
 * Each public constructor sets exactly one of the two owners and leaves the other null. A
 * personal-centre click is only tracked, while an error-dialog click is tracked and then closes
 * the dialog's activity.
 */
package com.obvovo.activity

import android.view.View
import com.obvovo.utils.EventTracker

/**
 * 返回按钮点击处理器
 *
 * Serves the personal centre and the player's error dialog.
 */
class BackClickListener private constructor(private val activity: PersonalCenterActivity?,
                                             private val errorListener: ErrorListener?) : View.OnClickListener {
    constructor(activity: PersonalCenterActivity) : this(activity, null)

    /**
     * 点击返回监听
     */
    constructor(errorListener: ErrorListener) : this(null, errorListener)

    override fun onClick(v: View?) {
        // For the personal centre the click is only recorded; the screen itself is not finished
        // here.
        if (activity != null) {
            EventTracker.track(activity, EventTracker.personalCenterEvent(), "back")
        }
        // For the error dialog the event is filed under the player event and the hosting activity
        // is closed.
        if (errorListener != null) {
            EventTracker.track(errorListener.activity, EventTracker.playerEvent(), "back")
            errorListener.activity.finish()
        }
    }
}
