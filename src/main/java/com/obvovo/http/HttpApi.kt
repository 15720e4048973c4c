/*
 * Builds requests to the backend and a partner media service and hands each to
 * ApiClient.holder.instance to run. Backend calls start from getParams for the shared query fields
 * and add their own. GET calls go through get and form POSTs through post; both turn a relative
 * path into a full address and use nullHandler when no callback is given. Media calls put a token
 * and book ID straight into a fixed query string and send empty RequestParams. A few sync variants
 * return the Response instead of taking a callback.
 */
package com.obvovo.http

import android.text.TextUtils
import com.obvovo.MyApp
import com.obvovo.activity.DetailActivity
import com.obvovo.utils.AppInfo
import com.obvovo.utils.DeviceInfo
import com.obvovo.utils.PreferenceHelper
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

object HttpApi {
    /** 测试 */
    private const val TEST_API_URL = "http://test.backend.example"
    /** 正式 */
    private const val RELEASE_API_URL = "http://api.backend.example"

    /**
     * Equals RELEASE_API_URL and is read only by guide; get and post prefix RELEASE_API_URL
     * itself, so changing this value alone does not move their requests.
     */
    val API_URL: String = RELEASE_API_URL

    /**
     * Callback with empty bodies that get and post use in place of a null handler, so
     * fire-and-forget calls such as playVideoFinish ignore both result and error.
     */
    private val nullHandler = object : JsonHttpResponseHandler() {
        override fun onError() {
        }

        override fun handleJsonObject(jsonObject: JSONObject?) {
        }
    }

    fun getParams(): RequestParams {
        // A new RequestParams on every call, so fields one request adds never leak into another;
        // dev is always android.
        val params = RequestParams()
        params.put("v", AppInfo.getVersionCode(MyApp.instance))
        params.put("dev", "android")
        params.put("c", ChannelHelper.getChannel(MyApp.instance.applicationContext))
        return params
    }

    private fun getMain(handler: JsonHttpResponseHandler) {
        val params = getParams()
        val did = PreferenceHelper.get(MyApp.instance, PreferenceHelper.keyDeviceId(), "") as String
        // With the empty default, did is left out entirely rather than sent blank.
        if (!TextUtils.isEmpty(did)) {
            params.put("did", did)
        }
        get("/main", params, handler)
    }

    fun guide(sex: String, age: String, target: String, char: String, handler: JsonHttpResponseHandler) {
        // Built from API_URL, not through get or post, so it is not subject to their relative-path
        // check.
        val url = API_URL + "/character/customized"
        val params = getParams()
        val body = FormBody.Builder()
                .add("sex", sex)
                .add("age", age)
                .add("target", target)
                .add("char", char)
                .build()
        // The shared params go into the query string through buildUrl, the four answers go in the
        // form body, and no headers are sent.
        ApiClient.holder.instance.request(ApiClient.buildUrl(url, params), body, null, handler)
    }

    private fun getDetail(vid: Int, handler: JsonHttpResponseHandler) {
        val params = getParams()
        params.put("vid", vid)
        get("/courses/detail", params, handler)
    }

    fun getHBVideoUrl(bookId: Int, ctoken: String, handler: JsonHttpResponseHandler) {
        var ctoken = ctoken
        // An empty ctoken is replaced by DetailActivity.ctoken before the address is built.
        if (TextUtils.isEmpty(ctoken)) {
            ctoken = DetailActivity.ctoken
        }
        // The shared params are not sent; bookId 12 with ctoken abc yields the query
        // token=abc&bookid=12.
        ApiClient.holder.instance.request(
                "http://media.partner.example/api/getvideo?token=$ctoken&bookid=$bookId",
                RequestParams(),
                handler)
    }

    fun getHBTxt(bookId: Int, ctoken: String, handler: JsonHttpResponseHandler) {
        var ctoken = ctoken
        // Same fallback as getHBVideoUrl, applied before the book content address is built.
        if (TextUtils.isEmpty(ctoken)) {
            ctoken = DetailActivity.ctoken
        }
        ApiClient.holder.instance.request(
                "http://media.partner.example/api/getbookcontent?token=$ctoken&bookid=$bookId",
                RequestParams(),
                handler)
    }

    private fun getHBAudio(bookId: Int, ctoken: String, handler: JsonHttpResponseHandler) {
        // Unlike getHBVideoUrl and getHBTxt, an empty ctoken is sent as is, with no DetailActivity
        // fallback.
        ApiClient.holder.instance.request(
                "http://media.partner.example/api/getaudio?token=$ctoken&bookid=$bookId",
                RequestParams(),
                handler)
    }

    private fun getRecommend(vid: Int, handler: JsonHttpResponseHandler) {
        val params = getParams()
        params.put("vid", vid)
        get("/courses/recommend", params, handler)
    }

    fun getAllSpecial(handler: JsonHttpResponseHandler) {
        get("/class/all", getParams(), handler)
    }

    fun getSpecialDetail(cid: String, handler: JsonHttpResponseHandler) {
        val params = getParams()
        params.put("cid", cid)
        get("/class/detail_v2", params, handler)
    }

    private fun syncMainBaseCourse(): Response? {
        // Returns ApiClient's Response to the caller instead of passing it to a callback.
        return ApiClient.holder.instance.request(RELEASE_API_URL + "/main/basecourses", getParams())
    }

    private fun getMainBaseCourse(handler: JsonHttpResponseHandler) {
        get("/main/basecourses", getParams(), handler)
    }

    private fun syncMainVip(): Response? {
        return ApiClient.holder.instance.request(RELEASE_API_URL + "/plans", getParams())
    }

    private fun getMainVip(handler: JsonHttpResponseHandler) {
        get("/plans", getParams(), handler)
    }

    private fun syncMainCustom(): Response? {
        return ApiClient.holder.instance.request(RELEASE_API_URL + "/custom/option", getParams())
    }

    private fun postActivateCode(code: String, handler: JsonHttpResponseHandler) {
        val params = getParams()
        val body = FormBody.Builder().build()
        // The code travels as a request header while the form body stays empty; this is the only
        // call here that uses the headers overload of post.
        val headers = Headers.Builder().add("code", code).build()
        post("/activate/code", params, body, headers, handler)
    }

    private fun getWxLoginQrCode(handler: JsonHttpResponseHandler) {
        val params = getParams()
        // token is DeviceInfo.getMid(), the same value getWxToken and getUserInfo send.
        params.put("token", DeviceInfo.getMid())
        get("/wechat/qrcode", params, handler)
    }

    fun getWxToken(type: String, handler: JsonHttpResponseHandler) {
        val params = getParams()
        params.put("token", DeviceInfo.getMid())
        params.put("type", type)
        get("/login/auth", params, handler)
    }

    fun getUserInfo(handler: JsonHttpResponseHandler) {
        val params = getParams()
        params.put("token", DeviceInfo.getMid())
        get("/user/info", params, handler)
    }

    private fun getUserPersonalInfo(handler: JsonHttpResponseHandler) {
        get("/user/personal", getParams(), handler)
    }

    fun cleanHistory(handler: JsonHttpResponseHandler) {
        val params = getParams()
        // Empty form body, so the request carries only the shared query fields.
        val body = FormBody.Builder().build()
        post("/clear/history", params, body, handler)
    }

    private fun loginOut(handler: JsonHttpResponseHandler) {
        val params = getParams()
        val body = FormBody.Builder().build()
        post("/loginout", params, body, handler)
    }

    /**
     * 绘本视频播放结束
     * @param vid 视频 ID
     */
    fun playVideoFinish(vid: Int) {
        val params = getParams()
        val body = FormBody.Builder().add("vid", vid.toString()).build()
        // The null handler makes post substitute nullHandler, so the result is ignored.
        post("/course/finish", params, body, null)
    }

    private fun postCustomCourses(
        sex: String,
        etype: String,
        dtype: String,
        htype: String,
        wtype: String,
        handler: JsonHttpResponseHandler
    ) {
        val params = getParams()
        // The form keeps the order written here (htype before dtype), which differs from the
        // parameter order.
        val body = FormBody.Builder()
            .add("sex", sex)
            .add("etype", etype)
            .add("htype", htype)
            .add("dtype", dtype)
            .add("wtype", wtype)
            .build()
        post("/course/customized", params, body, handler)
    }

    private fun getCustomCourses(handler: JsonHttpResponseHandler) {
        get("/course/plan", getParams(), handler)
    }

    private fun getCustomCoursesStatus(handler: JsonHttpResponseHandler) {
        get("/custom/status", getParams(), handler)
    }

    private fun getBack(handler: JsonHttpResponseHandler) {
        get("/backsetting", getParams(), handler)
    }

    private fun getPayUrl(pid: String, handler: JsonHttpResponseHandler) {
        val params = getParams()
        params.put("pid", pid)
        get("/plan/prepare", params, handler)
    }

    private fun getPayStatus(orderid: String, handler: JsonHttpResponseHandler) {
        val params = getParams()
        params.put("orderid", orderid)
        get("/order/status", params, handler)
    }

    /**
     * Typed as JsonCallback, which get accepts directly.
     */
    fun getMainCustom(handler: JsonCallback) {
        get("/custom/option", getParams(), handler)
    }

    private fun get(url: String, handler: JsonHttpResponseHandler) {
        get(url, getParams(), handler)
    }

    fun get(url: String, params: RequestParams, handler: JsonCallback?) {
        // A null callback is swapped for nullHandler, so ApiClient always receives a handler.
        val h: JsonCallback = handler ?: nullHandler
        // relative paths are prefixed with the server address
        val u = if (!url.startsWith(RELEASE_API_URL)) RELEASE_API_URL + url else url
        ApiClient.holder.instance.request(u, params, h)
    }

    fun post(url: String, params: RequestParams, body: RequestBody, handler: JsonCallback?) {
        // Same as the five-argument post with no extra headers.
        post(url, params, body, null, handler)
    }

    fun post(url: String, params: RequestParams, body: RequestBody, headers: Headers?, handler: JsonCallback?) {
        val handler = handler ?: nullHandler
        // Same prefix rule as get, applied before buildUrl appends params as the query string.
        val uri = if (!url.startsWith(RELEASE_API_URL)) RELEASE_API_URL + url else url
        ApiClient.holder.instance.request(ApiClient.buildUrl(uri, params), body, headers, handler)
    }

    private fun doNothing() {
    }
}
