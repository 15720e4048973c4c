/*
 * Hides the activity's top overlay, reaching the activity through the ProgressRunnable it was
 * given.
 */
package com.obvovo.activity

import android.view.View

/**
 * 延迟隐藏操作头部空间的runnable
 */
class HideControllerRunnable(private val progressRunnable: ProgressRunnable) : Runnable {
    override fun run() {
        progressRunnable.activity.topOverlay.visibility = View.GONE
    }
}
