/*
 * Personal-center screen. onCreate finds four views, wires the logout and clean-history buttons to
 * confirmation dialogs, and then calls refreshState to fill the views from UserManager's current
 * user. refreshState lives in the companion and takes the activity as an argument. Because it
 * reads the lateinit views, it must not run before onCreate has assigned them.
 */
package com.obvovo.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvovo.R
import com.obvovo.fragment.dialog.LogoutAndCleanHistoryDialog
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.session.UserManager
import com.obvovo.utils.ImageUtils

/**
 * 个人中心: 头像、昵称、会员状态, 退出登录和清空观看记录
 */
class PersonalCenterActivity : BaseActivity() {
    lateinit var mUserHeader: ImageView
    lateinit var mUserName: TextView
    lateinit var mVipState: TextView
    lateinit var mLogoutBtn: View

    companion object {
        /**
         * Shows the logged-in user, or the logged-out state (placeholder avatar, no logout button).
         */
        fun refreshState(activity: PersonalCenterActivity) {
            // Reads the user once per call, so the screen changes only when refreshState runs
            // again.
            val u = UserManager.getInstance().user
            if (u.isLogin) {
                ImageUtils.loadUrlDrawable(activity.mUserHeader, u.headerImg, R.drawable.header)
                activity.mUserName.text = u.name
                activity.mVipState.setText(if (u.vip) R.string.personal_vip else R.string.personal_not_vip)
                activity.mLogoutBtn.visibility = View.VISIBLE
            } else {
                activity.mUserHeader.setImageResource(R.drawable.header)
                activity.mUserName.setText(R.string.personal_not_login)
                activity.mVipState.text = ""
                // GONE rather than INVISIBLE, so the hidden logout button takes up no space in the
                // layout.
                activity.mLogoutBtn.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_center)
        mUserHeader = findViewById(R.id.user_header)
        mUserName = findViewById(R.id.user_name)
        mVipState = findViewById(R.id.vip_state)
        mLogoutBtn = findViewById(R.id.logout)
        // In both dialogs the left button confirms.
        mLogoutBtn.setOnClickListener {
            // LogoutClickListener receives this activity; no listener is given as the third
            // argument.
            LogoutAndCleanHistoryDialog.showDialogForLogout(fragmentManager, LogoutClickListener(this), null)
        }
        findViewById<View>(R.id.clean_history).setOnClickListener {
            LogoutAndCleanHistoryDialog.showDialogForCleanHistory(fragmentManager, View.OnClickListener {
                // The request goes out with a bare JsonHttpResponseHandler, and nothing on this
                // screen reacts to its reply.
                HttpApi.cleanHistory(JsonHttpResponseHandler())
            }, null)
        }
        refreshState(this)
    }

    /** The remote's back key: tracked by BackClickListener, then the screen closes. */
    override fun onBackPressed() {
        // The null view shows that onClick is called directly here, not from a click; afterwards
        // super.onBackPressed finishes the screen.
        BackClickListener(this).onClick(null)
        super.onBackPressed()
    }
}
