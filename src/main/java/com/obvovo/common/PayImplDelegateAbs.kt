/*
 * Declares what a pay implementation must offer. The user, the API parameters and the callback are
 * set through abstract setters before start gets the activity, product id, source and optional
 * loading dialog. resume and pause do nothing unless overridden, and destroy must be implemented.
 */
package com.obvovo.common

import android.app.Activity
import android.app.DialogFragment
import com.obvovo.common.pay.PayCallback

/**
 * 支付实现, PayActivity 通过 ARouter 取得
 *
 * The pay screen hands it the user, the API URL with the signed common params and its callback,
 * starts it, and passes on its own resume, pause and destroy.
 */
abstract class PayImplDelegateAbs {

    abstract fun setUserInfo(token: String, uid: String)

    abstract fun setPayParams(apiUrl: String, params: String)

    abstract fun setCallback(callback: PayCallback)

    abstract fun start(activity: Activity, pid: String, from: String, loadingDialog: DialogFragment?)

    open fun resume() {}

    open fun pause() {}

    abstract fun destroy()
}
