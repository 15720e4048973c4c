/*
 * Checks what MyApp sets up at launch and how its HTTP client behaves, against stubs/backend;
 * Robolectric creates the manifest's MyApp before each test. One test reruns onCreate with a
 * stored login and waits for its token to be replaced. Another checks the scaler, the router
 * table, the OkHttp client, the crash handler and the back-dialog settings the launch requests.
 * The last shows that the client refuses a server with a self-signed certificate. signOut after
 * each test keeps a login from leaking into the next.
 */
package com.obvovo

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.lanbezo.ui.ScreenScaler
import com.obvovo.activity.DetailActivity
import com.obvovo.host.idleMainUntil
import com.obvovo.host.signIn
import com.obvovo.host.signOut
import com.obvovo.http.ApiClient
import com.obvovo.model.BackModel
import com.obvovo.session.UserManager
import com.obvovo.utils.PreferenceHelper
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLHandshakeException

/** The launch against stubs/backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class MyAppTest {

    @After
    fun logOut() = signOut()

    @Test
    fun launchReplacesAStoredUsersToken() {
        val token = signIn("1001") // the mid logged in
        // The token and the user JSON are put under the keys a launch reads a previous session
        // from.
        PreferenceHelper.put(MyApp.instance, PreferenceHelper.tokenKey(), token)
        PreferenceHelper.put(MyApp.instance, PreferenceHelper.userJsonKey(), """{"uid":"1001","is_vip":1,"ctoken":"ct-1001"}""")
        val user = UserManager.User() // as a launch reads it
        UserManager.getInstance().user = user
        // A second onCreate on the same application repeats the launch with that stored session.
        MyApp.instance.onCreate() // the launch
        // Ends once the launch has put a token other than the stored one into the very User object
        // set above.
        idleMainUntil { user.token != token }
    }

    @Test
    fun onCreateSetsUpScalerRouterClientBuglyAndBackSettings() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApp) // the manifest's application
        // BackModel outlives the test's Application: empty it, /backsetting's reply (still queued) fills it
        BackModel.getInstance().bgImg = ""
        BackModel.getInstance().rightBtn.title = ""

        // 1920 / 1280 = 1.5, so a length of 1280 in the design becomes 1920 px.
        assertEquals(1920, ScreenScaler.scale(1280)) // 1280 design width on the 1920 px TV
        val postcard = ARouter.getInstance().build("/activity/DetailActivity") // throws before ARouter.init
        LogisticsCenter.completion(postcard) // the kapt route table
        assertEquals(DetailActivity::class.java, postcard.destination)
        // holder.instance is the client MyApp built; a cache and the RequestInterceptor show it
        // was configured, which a default OkHttpClient is not.
        val client = ApiClient.holder.instance.okHttpClient
        assertNotNull(client.cache())
        assertTrue(ApiClient.RequestInterceptor in client.interceptors())
        // Bugly.init's crash handler (Bugly keeps its state for the JVM: it initialises once)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.startsWith("com.tencent.bugly."))

        // bgImg was emptied above, so it turns non-empty only when the queued /backsetting reply
        // has been parsed.
        idleMainUntil { BackModel.getInstance().bgImg.isNotEmpty() }
        val back = BackModel.getInstance()
        assertEquals("http://media.partner.example/img/back_bg.png", back.bgImg)
        assertEquals("开通会员", back.leftBtn.title)
        assertEquals(BackModel.ACTION_ROUTER, back.leftBtn.type)
        assertEquals("/activity/VipActivity", back.leftBtn.router)
        assertEquals("退出", back.rightBtn.title)
        assertEquals(BackModel.ACTION_BACK, back.rightBtn.type)
    }

    @Test
    fun clientRefusesACertificateNoAuthoritySigned() {
        // A throwaway key pair in the app's cache dir, made with the JDK's keytool; waitFor blocks
        // until the keystore file is written.
        val store = File(RuntimeEnvironment.getApplication().cacheDir, "self-signed.p12")
        val password = "password".toCharArray()
        ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keyalg", "RSA", "-alias", "server",
            "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", store.path, "-storepass", String(password)).inheritIO().start().waitFor()
        // The same password opens the store and its key, since keytool was given only -storepass.
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, password) } }, password) }
        // Port 0 lets the system pick a free port, read back below from server.address.
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The server needs only its key; with null trust managers it asks for no client
            // certificate.
            httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
            // Every path answers 200 with no body (length -1), so a handshake that succeeded would
            // let execute() return normally.
            createContext("/") { it.sendResponseHeaders(200, -1); it.close() }
            start()
        }
        try {
            val call = ApiClient.holder.instance.okHttpClient.newCall(Request.Builder().url("https://127.0.0.1:${server.address.port}/").build())
            assertThrows(SSLHandshakeException::class.java) { call.execute() }
        } finally {
            // stop(0) closes at once, freeing the port even when the assertion fails.
            server.stop(0)
        }
    }
}
