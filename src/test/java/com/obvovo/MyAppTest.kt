package com.obvovo

import com.obvovo.host.idleMainUntil
import com.obvovo.session.UserManager
import com.obvovo.utils.DeviceInfo
import com.obvovo.utils.PreferenceHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** The launch against stubs/backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class MyAppTest {
    private val api = "http://api.backend.example"

    @After
    fun logOut() {
        (URL("$api/loginout").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            setRequestProperty("x-token", UserManager.getInstance().user.token)
            doOutput = true
            outputStream.close()
            inputStream.close()
        }
        UserManager.getInstance().user.clean()
    }

    @Test
    fun launchReplacesAStoredUsersToken() {
        URL("$api/standin/scan?token=${DeviceInfo.getMid()}&uid=1001").readText() // the mid logged in
        val token = JSONObject(URL("$api/login/auth?type=qrcode&token=${DeviceInfo.getMid()}").readText()).getJSONObject("data").getString("token")
        PreferenceHelper.put(MyApp.instance, PreferenceHelper.tokenKey(), token)
        PreferenceHelper.put(MyApp.instance, PreferenceHelper.userJsonKey(), """{"uid":"1001","is_vip":1,"ctoken":"ct-1001"}""")
        val user = UserManager.User() // as a launch reads it
        UserManager.getInstance().user = user
        MyApp.instance.onCreate() // the launch
        idleMainUntil { user.token != token }
    }
}
