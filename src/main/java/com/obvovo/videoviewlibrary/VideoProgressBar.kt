/*
 * Draws the elapsed time over a horizontal 0 to 1000 ProgressBar, working out the time from the
 * current progress and the duration the caller sets. The text is white and vertically centred.
 */
package com.obvovo.videoviewlibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The player's horizontal progress bar, on a 0-1000 scale. Once setDuration has given the video's length,
 * it draws the time its progress stands for at its left end.
 */
class VideoProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    private var mDuration = 0
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // 14sp turned into pixels, so the label follows the user's font scale.
        textSize = 14 * resources.displayMetrics.scaledDensity
    }

    init {
        // The fixed 1000 steps let callers set progress in thousandths of the duration.
        max = 1000
    }

    /** The video's length in ms. */
    fun setDuration(duration: Int) {
        mDuration = duration
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mDuration > 0) {
            // Long arithmetic avoids overflow: progress 500 of a 7200000 ms video is 500 × 7200000
            // / 1000 = 3600000 ms, shown as 1:00:00, and the product 3.6 billion is beyond Int.
            val time = IjkVideoView.formatTime((progress.toLong() * mDuration / max).toInt())
            // Putting the baseline at height/2 minus half of ascent plus descent centres the glyph
            // box vertically.
            canvas.drawText(time, paddingLeft.toFloat(), height / 2 - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint)
        }
    }
}
