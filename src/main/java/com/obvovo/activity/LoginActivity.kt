/*
 * Runs a QR-code login screen: it fetches a QR image URL for this device and shows it, while
 * separately polling for a login token. requestQrCode switches the screen between a loading
 * animation, the QR image and an error layout whose confirm button retries. Polling starts in
 * onResume through refreshTokenRunnable. Each RefreshTokenHandler reply either posts the same
 * runnable again after refreshDelayMillis or, once a token arrives, saves it, loads the user's
 * info and closes the screen.
 */
package com.obvovo.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvovo.MyApp
import com.obvovo.R
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.session.UserManager
import com.obvovo.utils.DeviceInfo
import com.obvovo.utils.EventTracker
import com.obvovo.utils.ImageLoader
import com.obvovo.utils.JsonUtils
import com.obvovo.view.AutoLottieAnimationView
import org.json.JSONObject

@Route(path = "/activity/LoginActivity")
class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * These views are bound in onCreate after setContentView; since they are lateinit, reading
     * them any earlier throws.
     */
    lateinit var mImageView: ImageView
    lateinit var mLoadingView: AutoLottieAnimationView
    lateinit var mCodeLayout: View
    lateinit var mErrorLayout: View
    lateinit var mConfirmView: View

    /**
     * This is held as a single instance so the polling handler can repost exactly this runnable on
     * the main handler; each run sends one token request.
     */
    private val refreshTokenRunnable = Runnable {
        refreshToken()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        mImageView = findViewById(R.id.qr_code)
        mLoadingView = findViewById(R.id.loading)
        mCodeLayout = findViewById(R.id.code_layout)
        mErrorLayout = findViewById(R.id.error_layout)
        // The confirm button lives inside the error layout, so it is looked up there; it is the
        // only view wired to onClick.
        mConfirmView = mErrorLayout.findViewById(R.id.confirm)
        mConfirmView.setOnClickListener(this)
        // This is the poll interval that RefreshTokenHandler reads when it schedules the next
        // token check.
        refreshDelayMillis = 2000L
        requestQrCode()
    }

    override fun onResume() {
        super.onResume()
        // Polling starts each time the screen returns to the foreground; the handler's isActive
        // checks return without reposting once the activity is no longer active.
        MyApp.instance.mainHandler.post(refreshTokenRunnable)
    }

    override fun onClick(v: View?) {
        // Clicks come only from the error layout's confirm button, so this retries the QR request.
        requestQrCode()
    }

    private fun requestQrCode() {
        // The code layout with the spinner is shown first, so a retry from the error screen goes
        // back to the loading state until the reply arrives.
        showCodeLayout()
        showLoading()
        val handler = object : JsonHttpResponseHandler() {
            override fun onSuccess(jsonObject: JSONObject?) {
                val data = JsonUtils.getData(jsonObject)
                if (data != null) {
                    val url = data.optString("qrcode_url")
                    // An empty or missing qrcode_url counts as a failure: optString gives an empty
                    // string for a missing key, so the error layout is shown instead.
                    if (!TextUtils.isEmpty(url)) {
                        showQrCode()
                        // The QR image is loaded at 340 by 340.
                        ImageLoader.load(this@LoginActivity, mImageView, url, 340, 340)
                        EventTracker.track(this@LoginActivity, EventTracker.qrCodeShowEvent)
                    } else {
                        showErrorLayout()
                        EventTracker.track(this@LoginActivity, EventTracker.qrCodeFailEvent)
                    }
                }
            }

            override fun onFailure() {
                showErrorLayout()
            }
        }
        val params = HttpApi.getParams()
        // The device's mid value is sent as the request's token parameter.
        params.put("token", DeviceInfo.getMid())
        HttpApi.get("/wechat/qrcode", params, handler)
    }

    private fun showLoading() {
        mLoadingView.visibility = View.VISIBLE
        mImageView.visibility = View.GONE
    }

    private fun showQrCode() {
        mImageView.visibility = View.VISIBLE
        mLoadingView.visibility = View.GONE
    }

    fun showErrorLayout() {
        mCodeLayout.visibility = View.GONE
        mErrorLayout.visibility = View.VISIBLE
        // Focus moves to confirm so that a key press retries at once.
        mConfirmView.requestFocus()
    }

    private fun showCodeLayout() {
        mCodeLayout.visibility = View.VISIBLE
        mErrorLayout.visibility = View.GONE
    }

    private fun refreshToken() {
        // Each call asks for the token of type "qrcode"; the reply goes to a new
        // RefreshTokenHandler bound to this activity.
        HttpApi.getWxToken("qrcode", RefreshTokenHandler(this))
    }

    /**
     * Polls for the login token; while the activity is active and no token
     * has arrived, the next poll is scheduled two seconds later.
     */
    class RefreshTokenHandler(private val activity: LoginActivity) : JsonHttpResponseHandler() {
        override fun onSuccess(jsonObject: JSONObject?) {
            // Replies that arrive after the activity stops being active are dropped and do not
            // reschedule, which ends polling.
            if (!activity.isActive) return
            // This stays false unless a non-empty token is found; a nonzero code, null data or
            // empty token all fall through to the repost below. For example, code 0 with data
            // {"token":""} leaves it false, so the next poll runs after 2000 ms.
            var success = false
            val result = JsonUtils.parseResponseResult(jsonObject)
            if (result != null && result.code == 0) {
                val data = JsonUtils.getData(jsonObject)
                if (data != null) {
                    val token = data.optString("token")
                    if (!TextUtils.isEmpty(token)) {
                        success = true
                        EventTracker.track(activity, EventTracker.getLoginSuccessEvent())
                        UserManager.getInstance().user.saveToken(token)
                        // The user's info fills uid and cToken, which completes the login; then the
                        // login screen closes so that what waited on it goes on.
                        HttpApi.getUserInfo(object : JsonHttpResponseHandler() {
                            override fun onSuccess(jsonObject: JSONObject?) {
                                UserManager.getInstance().user.parserToDiffToNotifyToSave(JsonUtils.getData(jsonObject))
                                activity.finish()
                            }
                        })
                    }
                }
            }
            // With no token yet, the next poll runs refreshDelayMillis later through the same runnable.
            if (!success) {
                MyApp.instance.mainHandler.postDelayed(activity.refreshTokenRunnable, activity.refreshDelayMillis)
            }
        }

        override fun onFailure() {
            // Network failures also reschedule, so polling carries on across errors while the
            // activity is active.
            if (!activity.isActive) return
            MyApp.instance.mainHandler.postDelayed(activity.refreshTokenRunnable, activity.refreshDelayMillis)
        }
    }

}
