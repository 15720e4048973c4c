/*
 * Shows a loading view at start, checks for a network connection, then fetches the plans endpoint
 * in a background task. If the fetch succeeds, the content view replaces the loading view, a
 * MainFragment is added, and an upgrade check runs. If there is no connection or the request
 * fails, a network error dialog opens, and its reload button runs the same check again. Only one
 * of the two views is visible at a time.
 */
package com.obvovo

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tencent.bugly.beta.Beta
import com.obvovo.activity.BaseActivity
import com.obvovo.activity.LoginActivity
import com.obvovo.activity.PersonalCenterActivity
import com.obvovo.activity.UpdateActivity
import com.obvovo.http.ChannelHelper
import com.obvovo.http.HttpApi
import com.obvovo.http.ApiClient
import com.obvovo.common.AsyncTaskBase
import com.obvovo.model.TabModel
import com.obvovo.fragment.MainFragment
import com.obvovo.fragment.dialog.BackAppDialog
import com.obvovo.fragment.dialog.NetErrorDialog
import com.obvovo.session.UserManager
import com.obvovo.utils.AppInfo
import com.obvovo.utils.DateUtil
import com.obvovo.utils.EventTracker
import com.obvovo.utils.NetworkUtil
import com.obvovo.utils.PreferenceHelper
import java.text.SimpleDateFormat
import java.util.ArrayList

class MainActivity : BaseActivity(), View.OnClickListener {



    /**
     * Any click that passes a non-null view goes to the personal center when the user is logged in
     * and to login otherwise. Which view was clicked is never checked.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (UserManager.getInstance().user.isLogin) {
            startActivity(Intent(this, PersonalCenterActivity::class.java))
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    private val tabList = ArrayList<TabModel>()

    lateinit var mContentLayout: View
    lateinit var mLoadingLayout: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mContentLayout = findViewById(R.id.content_layout)
        mLoadingLayout = findViewById(R.id.loading_layout)
        // Content stays hidden until PreLoadTask reports success and showContentLayout swaps the
        // two views.
        mLoadingLayout.visibility = View.VISIBLE
        mContentLayout.visibility = View.GONE

        checkNetPreLoad()

        // A channel such as "xiaomi_store" shows the extra icon. Any other channel leaves it as
        // the layout declares it.
        var channel = ChannelHelper.getChannel(this)
        if (channel.startsWith("xiaomi_")) {
            var xiaomiView = findViewById<View>(R.id.xiaomi_icon)
            xiaomiView.visibility = View.VISIBLE
        }

    }

    private fun showLoadingLayout() {
        mContentLayout.visibility = View.GONE
        mLoadingLayout.visibility = View.VISIBLE
        checkNetPreLoad()
    }

    private fun showContentLayout() {
        mContentLayout.visibility = View.VISIBLE
        mLoadingLayout.visibility = View.GONE
        val fm = fragmentManager
        // The fragment is added only when the container is empty, so repeated successful reloads
        // don't stack MainFragments. The commit runs from an async callback, which is why it
        // allows state loss.
        if (fm.findFragmentById(mContentLayout.id) == null) {
            val ft = fm.beginTransaction()
            val fragment = MainFragment()
            ft.add(mContentLayout.id, fragment)
            ft.commitAllowingStateLoss()
        }
        checkUpdate()
    }

    /**
     * Compares a stored day string with today's "yyyy-MM-dd" value, so the update screen opens at
     * most once per calendar day. For example, installed code 12 against cached Bugly code 13
     * opens UpdateActivity and records today.
     */
    private fun checkUpdate() {
        val context = this
        val now = DateUtil.getCalendar().time
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val day = sdf.format(now)
        if (PreferenceHelper.get(context, PreferenceHelper.getUpdateDayKey(), "") == day) {
            return
        }
        val info = Beta.getUpgradeInfo()
        if (info != null) {
            val localCode = AppInfo.getVersionCode(context)

            if (localCode < info.versionCode) {
                context.startActivity(Intent(context, UpdateActivity::class.java))
                PreferenceHelper.put(context, PreferenceHelper.getUpdateDayKey(), day)
                return
            }
        }
        // The day key is only written when the update screen opens, so every later call on the
        // same day reaches this check again.
        Beta.checkUpgrade(false, true)
    }

    private fun syncPreLoadData() {
        PreLoadTask(this).execute()
    }


    private fun checkNetWork(): Boolean {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showMainNetErrorDialog()
            return false
        }
        return true
    }

    /**
     * The activity is passed in explicitly because this is a nested class, not an inner one. The
     * task keeps that reference until onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    class PreLoadTask(private val activity: MainActivity): AsyncTaskBase<Void, Void, Boolean>() {

        override fun doInBackground(vararg params: Void?): Boolean {
            // A null response counts as failure, as does any status other than 200. For example, a
            // 204 still opens the error dialog.
            val response = ApiClient.holder.instance.request(HttpApi.API_URL + "/plans", HttpApi.getParams())
            return response != null && response.code() == 200
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            // An activity destroyed meanwhile (recreated or left) gets neither the content nor the dialog.
            if (activity.isDestroyed) {
                return
            }
            if (!result) {
                // 弹出dialog提示，用户可选择是否要特殊处理
                activity.showMainNetErrorDialog()
            } else {
                activity.showContentLayout()
            }
        }

    }

    private fun showMainNetErrorDialog() {
        EventTracker.track(this, EventTracker.mainNetErrorEvent())
        val fm = fragmentManager
        // Reload repeats the connectivity check, which either reopens this dialog or starts a new
        // PreLoadTask.
        val reloadListener = View.OnClickListener {
            checkNetPreLoad()
            EventTracker.track(this@MainActivity, EventTracker.mainNetErrorClickEvent(), "reload")
        }
        val exitListener = View.OnClickListener {
            // Exit closes only this activity.
            finish()
            EventTracker.track(this@MainActivity, EventTracker.mainNetErrorClickEvent(), "exit_app")
        }
        val error = MyApp.instance.resources.getString(R.string.internet_error_check_connection)
        val positiveText = MyApp.instance.resources.getString(R.string.reload)
        val negativeText = MyApp.instance.resources.getString(R.string.exit_app)
        NetErrorDialog.showDialog(fm, error, positiveText, negativeText, reloadListener, exitListener)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    @SuppressLint("NewApi")
    private fun getFocusView(): View? {
        var view = currentFocus
        view.background = resources.getDrawable(R.drawable.ic_launcher, null)
        return currentFocus
    }

    private fun ensureMainFragment() {
        val fm = fragmentManager
        if (fm.findFragmentById(mContentLayout.id) == null) {
            val ft = fm.beginTransaction()
            val fragment = MainFragment()
            ft.add(mContentLayout.id, fragment)
            ft.commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // Back press never finishes the activity directly; BackAppDialog is shown instead.
        BackAppDialog().show(fragmentManager, "back")
    }

    // 检查网络
    public fun checkNetPreLoad() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showMainNetErrorDialog()
        } else {
            syncPreLoadData()
        }
    }


}
