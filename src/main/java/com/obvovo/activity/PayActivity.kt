/*
 * Hosts a payment flow obtained from a router path. After injecting pid and from from the intent,
 * it hands the payment delegate the user's token and uid plus signed API parameters, forwards its
 * tracking events, and passes its own resume, pause and destroy on to it. On completion it marks
 * the user as VIP and finishes with result 273.
 */
package com.obvovo.activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvovo.R
import com.obvovo.common.PayImplDelegateAbs
import com.obvovo.common.pay.PayCallback
import com.obvovo.fragment.dialog.LoadingDialog
import com.obvovo.http.ApiClient
import com.obvovo.http.HttpApi
import com.obvovo.session.UserManager
import com.obvovo.utils.EventTracker

@Route(path = "/activity/PayActivity")
class PayActivity : BaseActivity() {
    @JvmField
    @Autowired
    var pid = 0
    lateinit var mPay: PayImplDelegateAbs

    @JvmField
    @Autowired
    var from = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run first so that pid and from hold the intent's values before start uses
        // them.
        ARouter.getInstance().inject(this)
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.color_1D2A44_78)))
        if (TextUtils.isEmpty(from)) {
            from = ""
        }
        // The cast throws if the route yields nothing or an object that is not a
        // PayImplDelegateAbs.
        mPay = ARouter.getInstance().build("/third_party_pay/shafa_pay_impl").navigation() as PayImplDelegateAbs
        mPay.setUserInfo(UserManager.getInstance().user.token, UserManager.getInstance().user.uid)
        mPay.setPayParams(HttpApi.API_URL, ApiClient.holder.instance.sign(HttpApi.getParams()))
        mPay.setCallback(object : PayCallback {
            override fun onEvent(event: String, params: String) {
                // Events with empty params are tracked by name alone.
                if (!TextUtils.isEmpty(params)) {
                    EventTracker.track(this@PayActivity, event, params)
                } else {
                    EventTracker.track(this@PayActivity, event)
                }
            }

            override fun onComplete() {
                paySuccess()
            }
        })
        // pid is passed as a string; for example, 12 becomes "12".
        mPay.start(this, pid.toString(), from, LoadingDialog())
    }

    override fun onResume() {
        super.onResume()
        mPay.resume()
    }

    override fun onPause() {
        super.onPause()
        mPay.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPay.destroy()
    }

    fun paySuccess() {
        UserManager.getInstance().user.vip = true
        setResult(273)
        finish()
    }

}
