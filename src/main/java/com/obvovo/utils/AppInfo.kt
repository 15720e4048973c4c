/*
 * Looks up this app's version code, version name and main-process pid from the package manager and
 * the activity manager. Once a lookup succeeds, the version values stay in the object's fields for
 * the life of the process, so later calls don't query the package manager again. The pid is looked
 * up anew on every call and never cached.
 */
package com.obvovo.utils

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils

object AppInfo {

    private var mVersion: Int = 0

    private var mVersionName: String = ""

    // Version code of this app, cached after the first successful lookup
    fun getVersionCode(c: Context?): Int {
        // A cached 0 counts as not cached, so a real version code of 0 would be looked up on every
        // call.
        if (mVersion != 0) {
            return mVersion
        }
        var version = 0
        if (c != null) {
            val pm = c.packageManager
            if (pm != null) {
                // Flags 0 asks for no optional PackageInfo sections; versionCode and versionName
                // are filled either way.
                val pf = pm.getPackageInfo(c.packageName, 0)
                if (pf != null) {
                    version = pf.versionCode
                    // The cache is only set after a successful lookup, so a null context is tried
                    // again next time.
                    mVersion = version
                }
            }
        }
        return version
    }

    // Version name of this app, cached after the first successful lookup
    fun getVersionName(c: Context?): String {
        // An empty cached name counts as not cached, so the lookup repeats.
        if (!TextUtils.isEmpty(mVersionName)) {
            return mVersionName
        }
        var versionName = ""
        if (c != null) {
            val pm = c.packageManager
            if (pm != null) {
                val pf = pm.getPackageInfo(c.packageName, 0)
                if (pf != null) {
                    versionName = pf.versionName
                    mVersionName = versionName
                }
            }
        }
        return versionName
    }

    /**
     * Pid of the process named after the package, the main process; -1 when the context is null or
     * no such process is running.
     */
    fun getAppPid(ctx: Context?): Int {
        if (ctx != null) {
            val activityManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val name = ctx.packageName
            val list = activityManager.runningAppProcesses
            // A secondary process of the app carries a name such as "package:suffix", so only the
            // process named exactly after the package matches.
            for (processInfo in list) {
                if (name == processInfo.processName)
                    return processInfo.pid
            }
        }
        return -1
    }

}
