/*
 * Handles a player error by mapping it to a result code and showing a dialog with retry and back
 * buttons that cannot be cancelled. It then flags the activity as errored and sends two tracking
 * events.
 */
package com.obvovo.activity

import com.obvovo.MyApp
import com.obvovo.R
import com.obvovo.fragment.dialog.PlayErrorDialog
import com.obvovo.utils.EventTracker
import com.obvovo.utils.NetworkUtil
import tv.danmaku.ijk.media.player.IMediaPlayer

class ErrorListener(val activity: PlayerActivity) : IMediaPlayer.OnErrorListener {
    override fun onError(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
        val resultCode: String
        // Error -10000 yields 1001 when no network is connected and 1002 otherwise; any other what
        // value yields 0000.
        when (what) {
            -10000 -> resultCode = if (!NetworkUtil.isNetworkConnected(activity)) {
                "1001"
            } else {
                "1002"
            }
            else -> resultCode = "0000"
        }
        PlayErrorDialog().apply {
            val fragmentManager = this@ErrorListener.activity.fragmentManager
            // Both button listeners get this ErrorListener, so they can reach the activity through
            // it.
            val retryListener = RetryClickListener(this@ErrorListener)
            val backListener = BackClickListener(this@ErrorListener)
            val hintText = MyApp.instance.resources.getString(R.string.play_error_hint, resultCode)
            val replayText = MyApp.instance.resources.getString(R.string.replay)
            val backText = MyApp.instance.resources.getString(R.string.back)
            setHintText(hintText)
            setReplayText(replayText)
            setBackText(backText)
            setReplayListener(retryListener)
            setBackListener(backListener)
            show(fragmentManager, "NetErrorDialog")
            // Because the dialog cannot be cancelled, back press or an outside touch will not
            // dismiss it, and the user must pick a button.
            isCancelable = false
        }
        activity.hasError = true
        // 播放失败上报事件
        EventTracker.track(activity, EventTracker.errorEvent())
        EventTracker.track(activity, EventTracker.errorDetail())

        // Returning true marks the error as handled.
        return true
    }
}
