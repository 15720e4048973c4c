/*
 * Sets up the app process. onCreate first publishes the Application as a static instance. Then,
 * only in the main process, it sets screen scaling, routing and modules, installs one shared
 * OkHttp client on ApiClient, and configures crash reporting, upgrades and analytics. Last, it
 * sends two asynchronous requests whose callbacks write into the shared UserManager user and
 * BackModel singletons instead of returning values. The HTTP client is assigned before those
 * requests start, and the getBackInfo callback reads instance.resources, so instance must be set
 * first.
 */
package com.obvovo

import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.multidex.MultiDexApplication
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.lanbezo.ui.ScreenScaler
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport
import com.obvovo.http.ApiClient
import com.obvovo.http.ChannelHelper
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.model.BackModel
import com.obvovo.session.UserManager
import com.obvovo.utils.AppInfo
import com.obvovo.utils.EventTracker
import com.obvovo.utils.JsonUtils
import com.obvovo.utils.ModuleInit
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class MyApp: MultiDexApplication(){

    /**
     * Handler bound to the main looper, so anything posted through it runs on the UI thread
     * whichever thread posts it.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    companion object {
        // Set at the start of onCreate; reading it before that throws
        // UninitializedPropertyAccessException.
        lateinit var instance: MyApp
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the process check, so secondary processes that skip the setup below can
        // still reach the Application.
        instance = this
        // Only initialise in the main process
        if (AppInfo.getAppPid(this) == Process.myPid()) {
            //屏幕适配
            ScreenScaler.initScaleFactor(this)

            //arouter初始化
            ARouter.openDebug()
            ARouter.openLog()
            ARouter.printStackTrace()
            ARouter.init(this)

            ModuleInit.init(this)

            val apiClient = ApiClient.holder.instance
            // 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MiB HTTP response cache under the app's
            // cache directory.
            val cacheSize = 10 * 1024 * 1024
            val cache = Cache(this.cacheDir, cacheSize.toLong())
            val builder = OkHttpClient.Builder()
                    .cache(cache)
                    .addInterceptor(ApiClient.RequestInterceptor)

            // Initialising with a null KeyStore loads the platform's default trusted CAs, so
            // server certificates are checked against the system store.
            val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    .apply { init(null as KeyStore?) }.trustManagers
            // If the context cannot be built, the error is printed and null leaves the builder on
            // OkHttp's default TLS settings.
            val sslSocketFactory = try {
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, trustManagers, SecureRandom())
                sslContext.socketFactory
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
            if (sslSocketFactory != null){
                // OkHttp needs the trust manager paired with the socket factory; this takes the
                // default factory's first manager as an X509TrustManager.
                builder.sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
            }

            val client = builder.build()
            apiClient.okHttpClient = client

            val channel = ChannelHelper.getChannel(this)

            val userStrategy = CrashReport.UserStrategy(applicationContext)
            userStrategy.appChannel = channel
            userStrategy.setUploadProcess(true)
            Beta.autoDownloadOnWifi = true
            // Automatic upgrade checks are off, so the explicit checkUpgrade call below is the
            // only check made at start-up.
            Beta.autoCheckUpgrade = false
            Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false, userStrategy)
            Beta.checkUpgrade(false, true)

            EventTracker.init(this, "YOUR_ANALYTICS_APP_KEY", channel)

            // Both requests are fire-and-forget; onCreate returns before their responses arrive.
            refreshToken()

            getBackInfo()
        }
    }

    /**
     * Repeats onCreate's main-process setup step for step, without the pid check or the instance
     * assignment.
     */
    private fun init(){
        //屏幕适配
        ScreenScaler.initScaleFactor(this)

        //arouter初始化
        ARouter.openDebug()
        ARouter.openLog()
        ARouter.printStackTrace()
        ARouter.init(this)

        ModuleInit.init(this)

        val apiClient = ApiClient.holder.instance
        val cacheSize = 10 * 1024 * 1024
        val cache = Cache(this.cacheDir, cacheSize.toLong())
        val builder = OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(ApiClient.RequestInterceptor)

        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }.trustManagers
        val sslSocketFactory = try {
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustManagers, SecureRandom())
            sslContext.socketFactory
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
        if (sslSocketFactory != null){
            builder.sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
        }

        val client = builder.build()
        apiClient.okHttpClient = client

        val channel = ChannelHelper.getChannel(this)

        val userStrategy = CrashReport.UserStrategy(applicationContext)
        userStrategy.appChannel = channel
        userStrategy.setUploadProcess(true)
        Beta.autoDownloadOnWifi = true
        Beta.autoCheckUpgrade = false
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false, userStrategy)
        Beta.checkUpgrade(false, true)

        EventTracker.init(this, "YOUR_ANALYTICS_APP_KEY", channel)

        refreshToken()

        getBackInfo()
    }

    private fun refreshToken(){
        // Logged-out users have no token to renew, so no request is sent.
        if (!UserManager.getInstance().user.isLogin){
            return
        }
        HttpApi.getWxToken("refresh", object : JsonHttpResponseHandler(){
            override fun handleJsonObject(jsonObject: JSONObject?) {
                val rs = JsonUtils.parseResponseResult(jsonObject)
                // Only a parsed result with code 0 changes anything; another code, a null result
                // or onError keeps the current token.
                if (rs != null && rs.code == 0){
                    val jo = JsonUtils.getData(jsonObject)
                    if (jo != null) {
                        val token = jo.optString("token")
                        // optString gives an empty string for a missing key, so this check stops a
                        // response without a token from wiping the stored one.
                        if (!TextUtils.isEmpty(token)){
                            UserManager.getInstance().user.token = token
                        }
                    }
                }
            }

            override fun onError() {
            }
        })
    }

    private fun getBackInfo(){
        HttpApi.get("/backsetting", HttpApi.getParams(), object : JsonHttpResponseHandler(){
            override fun handleJsonObject(jsonObject: JSONObject?) {
                // Fields are written straight into the shared BackModel; when the data object is
                // null, every field stays as it was.
                val backModel = BackModel.getInstance()
                val jo = JsonUtils.getData(jsonObject)
                if (jo != null){
                    // A missing bgimg sets the background image to an empty string instead of
                    // keeping the previous value.
                    backModel.bgImg = jo.optString("bgimg", "")

                    // Each button is overwritten only when its object is present, and absent keys
                    // then fall back to defaults. For example, a left object holding only title
                    // "X" gives title "X", type ACTION_ROUTER and router "/activity/VipActivity",
                    // while the right button stays unchanged.
                    val left = jo.optJSONObject("left")
                    if (left != null){
                        backModel.leftBtn.title = left.optString("title", instance.resources.getString(R.string.enjoy_discount))
                        backModel.leftBtn.type  = left.optInt("type", BackModel.ACTION_ROUTER)
                        backModel.leftBtn.router = left.optString("router", "/activity/VipActivity")
                    }

                    val right = jo.optJSONObject("right")
                    if (right != null){
                        backModel.rightBtn.title = right.optString("title", instance.resources.getString(R.string.back_exit))
                        backModel.rightBtn.type  = right.optInt("type", BackModel.ACTION_BACK)
                        backModel.rightBtn.router = right.optString("router", "")
                    }
                }
            }

            // Failures are ignored, so BackModel keeps the values it already had.
            override fun onError() {
            }
        })
    }
}
