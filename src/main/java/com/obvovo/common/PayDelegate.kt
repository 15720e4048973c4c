/*
 * Adapts the PayImplDelegateAbs calls to the abstract methods declared here. start goes to
 * onDelegateCreate, setPayParams to setHttpUrlFormat, setCallback to setPayCallback, and destroy
 * to onDelegateDestroy. Subclasses implement these, setUserInfo and IProvider's init. resume and
 * pause do nothing unless overridden.
 */
package com.obvovo.common

import android.app.Activity
import android.app.DialogFragment
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvovo.common.pay.PayCallback

/**
 * 第三方支付的基类: an ARouter provider, so a route such as "/third_party_pay/shafa_pay_impl"
 * gives PayActivity an instance. It takes the calls of [PayImplDelegateAbs] under the names the
 * implementations use.
 */
abstract class PayDelegate : PayImplDelegateAbs(), IProvider {

    abstract fun onDelegateCreate(activity: Activity, pid: String, from: String, loadingDialog: DialogFragment?)

    abstract fun onDelegateDestroy()

    abstract fun setHttpUrlFormat(host: String, param: String)

    abstract fun setPayCallback(call: PayActivityDelegate.PayCallback?)

    override fun start(activity: Activity, pid: String, from: String, loadingDialog: DialogFragment?) {
        onDelegateCreate(activity, pid, from, loadingDialog)
    }

    override fun setPayParams(apiUrl: String, params: String) {
        setHttpUrlFormat(apiUrl, params)
    }

    /**
     * Only non-null callbacks arrive through this path, although setPayCallback also accepts null.
     */
    override fun setCallback(callback: PayCallback) {
        setPayCallback(callback)
    }

    override fun destroy() {
        onDelegateDestroy()
    }
}
