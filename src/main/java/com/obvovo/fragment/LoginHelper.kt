/*
 * Holds back a navigation until the user is logged in. If the user is not logged in, a start
 * method stores the target Intent or callback, sets a pending flag and opens LoginActivity. When
 * the host Activity's onResume hands itself back here, the login state is checked again and the
 * stored action runs once. The start methods return early while mContext is null, so onResume must
 * have been called first.
 */
package com.obvovo.fragment

import android.app.Activity
import android.content.Intent
import com.obvovo.activity.LoginActivity
import com.obvovo.session.UserManager

 class LoginHelper {
    /**
     * Set by onResume and used by every start method, which do nothing while it is null.
     */
    var mContext: Activity? = null
    /**
     * True while a stored Intent waits for the return from the login page.
     */
    private var startLoginJumpTargetActivityFlag = false
    // 传进来的页面, 传进来的值
    private var mTargetClass: Class<*>? = null
    /**
     * The Intent to launch once onResume sees the user logged in.
     */
    private var mTargetIntent: Intent? = null
    /**
     * Whether the host Activity is finished after the stored Intent starts.
     */
    private var mFinishCurrentActivity = false

    /**
     * Like startLoginJumpTargetActivityFlag, but for the callback path.
     */
    private var startLoginJumpTargetActivityForResultFlag = false
    private var mIStartActivityForResult: IStartActivityForResult? = null;

     interface IStartActivityForResult {
        fun startActivityForResult();
    }

    // 在需要登录的页面的onPause里调用,或者说在页面不可见时调用
    private fun onPause() {
        mContext = null
    }

    // 在需要登录的页面的onResume中调用,或者说在页面可见时调用
    fun onResume(context: Activity) {
        mContext = context
        if (mContext == null) {
            return
        }

        // The flag is cleared before the login check, so a pending jump runs at most once; if the
        // user is still not logged in here, the stored action is dropped.
        if (startLoginJumpTargetActivityFlag) {
            startLoginJumpTargetActivityFlag = false
            if (UserManager.getInstance().user.isLogin) {
                if (mTargetClass != null) {
                    mContext!!.startActivity(Intent(mContext, mTargetClass))
                }
                if (mTargetIntent != null) {
                    mContext!!.startActivity(mTargetIntent)
                }
                // Finishing comes after startActivity, so the target is launched before the host
                // closes.
                if (mFinishCurrentActivity) {
                    mContext!!.finish()
                }
            }
        }
        if (startLoginJumpTargetActivityForResultFlag) {
            startLoginJumpTargetActivityForResultFlag = false
            if (UserManager.getInstance().user.isLogin) {
                if (mIStartActivityForResult != null) {
                    mIStartActivityForResult!!.startActivityForResult();
                }
            }
        }
    }

    /**
     * 未登录时先启动登录页,将启动Activity的动作延迟到onResume
     */
    private fun startLoginJumpTargetActivity(activityCls: Class<*>, finishCurrentActivity: Boolean) {
        val intent = Intent(mContext, activityCls)
        if (mContext == null) {
            return
        }
        // A new call replaces any earlier pending target.
        startLoginJumpTargetActivityFlag = false
        if (!UserManager.getInstance().user.isLogin) {
            mTargetIntent = intent
            mFinishCurrentActivity = finishCurrentActivity
            startLoginJumpTargetActivityFlag = true;
            // LoginActivity is started without a result code; the outcome is read from UserManager
            // in onResume instead.
            mContext!!.startActivity(Intent(mContext, LoginActivity::class.java))
            return
        }
        startLoginJumpTargetActivityFlag = false
        mContext!!.startActivity(intent)
        if (finishCurrentActivity) {
            mContext!!.finish()
        }
    }

    /**
     * 未登录时先启动登录页,将启动Activity的动作延迟到onResume
     */
    private fun startLoginJumpTargetIntent(targetIntent: Intent, finishCurrentActivity: Boolean) {
        if (mContext == null) {
            return
        }
        startLoginJumpTargetActivityFlag = false
        if (!UserManager.getInstance().user.isLogin) {
            mTargetIntent = targetIntent;
            mFinishCurrentActivity = finishCurrentActivity
            startLoginJumpTargetActivityFlag = true;
            mContext!!.startActivity(Intent(mContext, LoginActivity::class.java))
            return
        }
        startLoginJumpTargetActivityFlag = false
        mContext!!.startActivity(targetIntent)
        if (finishCurrentActivity) {
            mContext!!.finish()
        }
    }

    /**
     * 未登录时先启动登录页,将启动Activity的动作延迟到onResume
     */
    fun startLoginJumpTargetActivityForResult(iStartActivityForResult: IStartActivityForResult?) {
        if (mContext == null) {
            return
        }
        startLoginJumpTargetActivityForResultFlag = false
        // The callback is stored before the login check, so a later onResume runs the most recent
        // one.
        mIStartActivityForResult = iStartActivityForResult
        if (!UserManager.getInstance().user.isLogin) {
            startLoginJumpTargetActivityForResultFlag = true
            mContext!!.startActivity(Intent(mContext, LoginActivity::class.java))
            return
        }
        // Already logged in: the callback runs at once, with no detour through the login page.
        startLoginJumpTargetActivityForResultFlag = false
        if (mIStartActivityForResult != null) {
            mIStartActivityForResult!!.startActivityForResult()
        }
    }


}
