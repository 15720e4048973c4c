/*
 * Reads the display width and height in pixels from the context's resource display metrics, so the
 * values follow the current orientation.
 */
package com.obvovo.utils

import android.content.Context

object ScreenUtils {
    /** 屏幕宽度 (px) */
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** 屏幕高度 (px) */
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
