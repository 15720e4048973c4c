/*
 * Handles the video URL request. On a success status with non-empty data, it stores the URL,
 * starts the player, attaches the controller and listeners, and reports the video id. Any other
 * result shows a failure toast and finishes the activity.
 */
package com.obvovo.activity

import android.text.TextUtils
import android.widget.Toast
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonHttpResponseHandler
import org.json.JSONObject

/**
 * 获取视频播放地址回调
 */
class VideoUrlResponseHandler(private val activity: PlayerActivity) : JsonHttpResponseHandler() {

    override fun onSuccess(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            val status = jsonObject.optString("status")
            if (!TextUtils.isEmpty(status)) {
                // Missing JSON, an empty or non-success status, or empty data all fall through to
                // the failure toast below.
                if (status == "success") {
                    val videoUrl = jsonObject.optString("data")
                    if (!TextUtils.isEmpty(videoUrl)) {
                        activity.videoUrl = videoUrl
                        activity.mIjkPlayer.setVideoPath(videoUrl)
                        activity.mIjkPlayer.start()
                        activity.mIjkPlayer.setMediaController(activity)
                        // The listeners are activity fields and are registered after setVideoPath
                        // and start have been called.
                        activity.mIjkPlayer.setOnPreparedListener(activity.mOnPreparedListener)
                        activity.mIjkPlayer.setOnCompletionListener(activity.mCompletionListener)
                        activity.mIjkPlayer.setOnErrorListener(activity.mOnErrorListener)

                        HttpApi.playVideoFinish(activity.videoId)

                        // Returning here skips the failure toast and finish below.
                        return
                    }
                }
            }
        }
        Toast.makeText(activity, "request video url failure", Toast.LENGTH_SHORT).show()
        activity.finish()
    }

    override fun onFailure() {
        Toast.makeText(activity, "request video url failure", Toast.LENGTH_SHORT).show()
        activity.finish()
    }
}
