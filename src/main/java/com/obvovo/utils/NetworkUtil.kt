/*
 * Reports whether the active network is connected; with no active network at all, it returns
 * false.
 */
package com.obvovo.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /** 是否有已连接的网络 */
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }
}
