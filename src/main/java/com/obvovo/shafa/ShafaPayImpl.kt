/*
 * Runs one product purchase through the TVPayment SDK, with the app's server on both sides.
 * onDelegateCreate resets the order state, shows the loading dialog and starts GetProductTask,
 * which fetches the product plan and hands a PayInfo to TVPayment.create. The SDK's status reports
 * then drive UploadOrderIdTask, which stores the SDK order id on the server and gets back orderid,
 * and CheckPayTask, which polls the server's order status. The fields pid, price, orderid, paid,
 * uploading and checkPayIndex carry state between these tasks and callbacks. Every failure path
 * shows a toast and finishes the activity; only a confirmed server status reaches the PayCallback.
 */
package com.obvovo.shafa

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvovo.MyApp
import com.obvovo.common.AsyncTaskBase
import com.obvovo.common.PayDelegate
import com.obvovo.common.SimpleHttpClient
import com.obvovo.common.PayActivityDelegate.PayCallback
import com.xmxgame.pay.PayInfo
import com.xmxgame.pay.TVPayment
import org.json.JSONException
import org.json.JSONObject

/**
 * 沙发支付
 */
@Route(path = "/third_party_pay/shafa_pay_impl")
class ShafaPayImpl : PayDelegate() {

    /**
     * Set in onDelegateCreate and used for toasts and for finish on failure; while null, failures
     * do nothing visible.
     */
    private var mActivity: Activity? = null

    /**
     * Shown at the start and dismissed only on confirmed success; on failure it goes away with the
     * finished activity.
     */
    private var mLoadingDialog:DialogFragment? =null

    private var mPayCallback: PayCallback? = null

    /**
     * Sent as the x-token header on every request, so setUserInfo has to run before
     * onDelegateCreate starts the first one.
     */
    private var mToken = ""
    private var mUid = ""
    /**
     * mHttpUrlParams is placed right after the path and followed by "&pid=...", so it has to open
     * the query: host "H", params "?v=1" and pid "7" give "H/plan/prepare?v=1&pid=7".
     */
    private var mHttpUrlHost = ""
    private var mHttpUrlParams = ""

    /**
     * The caller's product id, sent only to plan/prepare; the field pid below holds the server's
     * goodsPid instead.
     */
    private var mPid = ""
    private var mFrom = ""

    /**
     * Nothing is set up here; all setup waits for onDelegateCreate, which has the activity.
     */
    override fun init(context: Context?) {

    }

    override fun onDelegateCreate(
            activity: Activity,
            pid: String,
            from: String,
            loadingDialog: DialogFragment?
    ) {
        // The SDK is initialised here, before GetProductTask reaches TVPayment.create.
        TVPayment.init(activity)
        mActivity = activity
        mPid = pid
        mFrom = from
        mLoadingDialog = loadingDialog
        // ARouter keeps one instance of this provider, so each payment starts from a clean order.
        orderid = ""
        paid = false
        uploading = false
        checkPayIndex = 0
        // The dialog stays up through the upload and every status poll.
        loadingDialog?.show(activity.fragmentManager, "mLoadingDialog")
        getProduct(activity)
    }

    override fun onDelegateDestroy() {

    }

    override fun setUserInfo(token: String, uid: String) {
        mToken = token
        mUid = uid
    }

    override fun setHttpUrlFormat(host: String, param: String) {
        mHttpUrlHost = host
        mHttpUrlParams = param
    }

    override fun setPayCallback(call: PayCallback?) {
        mPayCallback = call
    }

    /**
     * A null activity starts no request, and nothing further happens.
     */
    private fun getProduct(activity: Activity?) {
        if (activity == null) {
            return
        }

        GetProductTask().execute()
    }

    /**
     * 购买商品的id
     */
    private var pid = ""
    /**
     * 商品价格
     */
    private var price: Double = 0.0

    /**
     * 生成的唯一订单号
     */
    private var orderid = ""

    /**
     * The SDK reported the payment before orderid was known, so the upload's reply checks it.
     */
    private var paid = false

    /**
     * An order id upload has not answered yet.
     */
    private var uploading = false

    /**
     * 获取商品信息
     *
     */
    @SuppressLint("StaticFieldLeak")
    inner class GetProductTask : AsyncTaskBase<Void, Void, JSONObject>() {

        override fun doInBackground(vararg params: Void?): JSONObject? {
            // Returns null when the request fails, which handlePlanResponse treats as a failed
            // product fetch.
            return fetchPlan()
        }

        override fun onPostExecute(result: JSONObject?) {
            handlePlanResponse(result)
        }

        private fun fetchPlan(): JSONObject? {
            return SimpleHttpClient.getJson(
                    "$mHttpUrlHost/plan/prepare$mHttpUrlParams" + "&pid=$mPid",
                    mapOf("x-token" to mToken)
            )
        }

        private fun handlePlanResponse(result: JSONObject?) {
            // Runs the base post-execute step before the reply is read.
            super.onPostExecute(result)
            if (result != null) {
                val status = result.optJSONObject("status")
                if (status != null) {
                    // A reply without a code reads as -1 and takes the failure path.
                    val code = status.optInt("code", -1)
                    val data = result.optJSONObject("data")
                    if (code == 0 && data != null) {

                        // Overwrites the shared pid, which UploadOrderIdTask later sends as
                        // goodsPid.
                        pid = data.optString("goodsPid")
                        val name = data.optString("goodsName")
                        // A missing price reads as 0.0 and fails the check below, as does an empty
                        // pid or name.
                        price = data.optDouble("goodsPrice", 0.0)
                        val desc = data.optString("goodsDesc")
                        // A missing count defaults to one item.
                        val quantity = data.optInt("goodsCount", 1)

                        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(name) && price > 0) {
                            val payInfo = PayInfo()
                            payInfo.name = name
                            payInfo.quantity = quantity
                            payInfo.price = price
                            // The return skips the failure toast; from here the SDK callback owns
                            // the flow.
                            TVPayment.create(payInfo, PayStatusCallback(result))
                            return
                        }
                    }
                }
            }

            // Reached for a null reply, a missing status or data object, a non-zero code, or any
            // failed field check.
            mActivity?.let {
                Toast.makeText(mActivity, "获取订单失败，请重试", Toast.LENGTH_SHORT).show()
                it.finish()
            }

        }

        inner class PayStatusCallback(private val response: JSONObject?) : TVPayment.Callback {

            override fun onStatusChanged(status: Int, info: PayInfo?) {
                when (status) {
                    1 -> {
                        StringBuilder("订单创建成功 ").append(info?.callbackOrderID)
                        // An empty id skips the upload; a later success report then uploads
                        // whatever id it carries.
                        val orderId = info?.callbackOrderID ?: ""
                        if (!TextUtils.isEmpty(orderId)) {
                            uploadOrderId(orderId)
                        }
                    }

                    -1 -> {
                        StringBuilder("订单取消: 订单号 ").append(info?.callbackOrderID)
                        payFaild()
                    }

                    11 -> {
                        StringBuilder("支付成功 订单号").append(info?.callbackOrderID)
                        // The SDK's success report is not final. The server's order status decides
                        // it, asked under the order id of the upload's reply: an upload still on
                        // its way asks when it answers, one that failed is sent again.
                        if (!TextUtils.isEmpty(orderid)) {
                            checkPay()
                        } else {
                            // Example: status 1 starts an upload and sets uploading; status 11
                            // arrives before its reply, so paid is set and no second upload
                            // starts; the reply stores orderid and calls checkPay. If that first
                            // upload had already failed, uploading is false and this branch sends
                            // the id again.
                            paid = true
                            if (!uploading) {
                                uploadOrderId(info?.callbackOrderID ?: "")
                            }
                        }
                    }

                    12 -> {
                        StringBuilder("支付失败 订单号 ").append(info?.callbackOrderID)
                        payFaild()
                    }

                    // Status 2 and any other code are ignored.
                    2 -> {
                    }
                    else -> {
                    }
                }
            }
        }

    }

    /**
     * Shows the same message and ends the activity, just like the failure path in
     * handlePlanResponse.
     */
    fun getProductError() {
        mActivity?.let {
            Toast.makeText(mActivity, "获取订单失败，请重试", Toast.LENGTH_SHORT).show()
            it.finish()
        }
    }

    /**
     * 支付失败
     */
    private fun payFaild() {
        // The activity finishes without any PayCallback event.
        mActivity?.let {
            Toast.makeText(mActivity, "支付失败，请重试", Toast.LENGTH_SHORT).show()
            it.finish()
        }
    }

    /**
     * 设置订单id
     *
     */
    private fun uploadOrderId(oid: String) {
        // Set before the task starts, so a success report arriving meanwhile waits for this reply
        // instead of uploading again.
        uploading = true
        UploadOrderIdTask(oid).execute()
    }

    @SuppressLint("StaticFieldLeak")
    inner class UploadOrderIdTask(private val oid: String) : AsyncTaskBase<Void, Void, String>() {

        override fun doInBackground(vararg params: Void?): String {
            return fetchSetOrderId()
        }

        override fun onPostExecute(result: String?) {
            handleOrderIdResponse(result)
        }

        private fun fetchSetOrderId(): String {
            // price goes out through Double.toString, so 9.9 is sent as "9.9" and 10 as "10.0".
            return SimpleHttpClient.post(
                    "$mHttpUrlHost/shafa/setorderid$mHttpUrlParams",
                    mapOf("x-token" to mToken),
                    mapOf(
                            "goodsPid" to pid,
                            "goodsOid" to oid,
                            //价格
                            "goodsPrice" to price.toString()
                    )
            )
        }

        private fun handleOrderIdResponse(result: String?) {
            super.onPostExecute(result)
            // Cleared on any reply, good or bad, so a later success report can upload again.
            uploading = false
            if (!TextUtils.isEmpty(result)) {
                // A non-JSON body, such as an error page, counts as a reply without a status.
                val jsonObject = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
                val status = jsonObject.optJSONObject("status")
                if (status != null) {
                    if (status.optInt("code", -1) == 0) {
                        val data = jsonObject.optJSONObject("data")
                        if (data != null) {
                            // optString gives an empty string, never null, when the key is
                            // missing, so this branch also runs then.
                            val id = data.optString("orderid")
                            if (id != null) {
                                orderid = id
                                StringBuilder("final id ").append(orderid)
                                // paid means the success report came before this reply, so the
                                // check it put off starts now.
                                if (paid) {
                                    checkPay()
                                }
                                return
                            }
                        }
                    }
                }
            }
            // A payment that was waiting for this order id can't be checked without one.
            if (paid) {
                payFaild()
            }
        }

    }

    /**
     * 验证支付是否成功
     */
    private var checkPayIndex = 0

    private fun checkPay() {

        CheckPayTask().execute()
    }

    @SuppressLint("StaticFieldLeak")
    inner class CheckPayTask : AsyncTaskBase<Void, Void, JSONObject>() {

        override fun doInBackground(vararg params: Void?): JSONObject {
            return fetchOrderStatus()
        }

        override fun onPostExecute(result: JSONObject?) {
            handleOrderStatus(result)
        }

        private fun fetchOrderStatus(): JSONObject {
            // Uses the orderid from the upload reply, not the SDK's order id.
            return SimpleHttpClient.getJson(
                    "$mHttpUrlHost/order/status$mHttpUrlParams" + "&orderid=$orderid",
                    mapOf("x-token" to mToken)
            )
        }

        private fun handleOrderStatus(result: JSONObject?) {
            super.onPostExecute(result)

            StringBuilder("result : ").append(result)

            if (result != null) {

                val status = result.optJSONObject("status")

                if (status != null) {
                    val code = status.optInt("code", -1)
                    when (code) {
                        0 -> {
                            // The loss-tolerant dismiss keeps a reply that lands after the
                            // activity saved its state from throwing.
                            mLoadingDialog?.dismissAllowingStateLoss()
                            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show()
                            // The success events go out before onComplete; this path does not
                            // finish the activity.
                            mPayCallback?.onEvent("PAY_SUCCESS", "shafa")
                            if (!TextUtils.isEmpty(mFrom)) {
                                mPayCallback?.onEvent("PAY_SUCCESS_FROM", "shafa pay from $mFrom")
                            }
                            mPayCallback?.onComplete()
                            return
                        }
                        // Code 227 (not paid yet) re-queries the order status after three seconds,
                        // up to five more times for each payment, which gives the billing service's
                        // notice time to reach the server. Once they are used up, the flow falls
                        // through to payFaild.
                        227 -> {
                            //重新请求
                            if (checkPayIndex < 5) {
                                // With checkPayIndex starting at 0, the first five 227 replies
                                // raise it to 5 and each posts another check; a sixth 227 finds 5
                                // and fails.
                                checkPayIndex++
                                MyApp.instance.mainHandler.postDelayed({ checkPay() }, 3000)
                                return
                            }
                        }
                    }
                }
            }
            // Reached for any status code except 0, for 227 after the retries run out, and for a
            // failed request or a reply without a status object.
            payFaild()
        }
    }

}
