/*
 * Reports whether a package is installed by querying the package manager.
 */
package com.obvovo.common

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {
    /**
     * 检查应用是否安装
     */
    fun checkPackage(c: Context, p: String): Boolean {
        return try {
            c.packageManager.getPackageInfo(p, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: Exception) {
            // Any lookup failure, including a missing package, reads as not installed.
            false
        }
    }
}
