/*
 * Tests PersonalCenterActivity for a logged-in VIP, and its confirm dialog after the activity is
 * recreated. The first test logs in the way LoginActivity does and records every request path with
 * an OkHttp interceptor, so the clear-history request can be waited for. The token is kept in a
 * field, so that logOut signs that session out after the test. The second test opens the dialog
 * while logged out and recreates the activity.
 */
package com.obvovo.activity

import android.os.Looper
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.View
import com.obvovo.host.API
import com.obvovo.host.idleMainUntil
import com.obvovo.host.pressKey
import com.obvovo.host.signIn
import com.obvovo.host.signOut
import com.obvovo.http.ApiClient
import com.obvovo.session.UserManager
import com.obvovo.utils.DeviceInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/** The personal centre of a user logged in on stubs/backend (VIP user 1001), and its dialog rebuilt. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PersonalCenterActivityTest {
    /**
     * Empty until signIn; logOut hands it to signOut.
     */
    private var token = ""

    @After
    fun logOut() = signOut(token)

    @Test
    fun clearHistoryPostsAndLogoutLeavesTheAppLoggedOut() {
        // What LoginActivity does once the QR code is scanned
        val user = UserManager.getInstance().user
        token = signIn("1001")
        user.saveToken(token)
        // The user info for this device's mid, parsed into the in-memory user, gives the name and
        // VIP state checked below.
        user.parserToDiffToNotifyToSave(JSONObject(URL("$API/user/info?token=${DeviceInfo.getMid()}").readText()).getJSONObject("data"))
        val paths = CopyOnWriteArrayList<String>()
        // Replaces the shared instance's client with one that also records each path; the list is
        // a CopyOnWriteArrayList because OkHttp runs interceptors on its own threads.
        ApiClient.holder.instance.run { okHttpClient = okHttpClient.newBuilder().addInterceptor { paths += it.request().url().encodedPath(); it.proceed(it.request()) }.build() }

        val center = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()
        assertEquals("小明爸爸 VIP会员", "${center.mUserName.text} ${center.mVipState.text}")
        // Down moves focus from logout to clear history.
        pressKey(KEYCODE_DPAD_DOWN) // clear history
        pressKey(KEYCODE_DPAD_CENTER)
        pressKey(KEYCODE_DPAD_CENTER) // confirm
        // Waits for the recorded path, as the request runs off the main thread.
        idleMainUntil { "/clear/history" in paths }
        pressKey(KEYCODE_DPAD_UP) // logout
        pressKey(KEYCODE_DPAD_CENTER)
        pressKey(KEYCODE_DPAD_CENTER)
        // The logout button hides once the logout has gone through.
        idleMainUntil { center.mLogoutBtn.visibility == View.GONE }
        assertEquals("未登录 false", "${center.mUserName.text} ${user.isLogin}")
        // The server now answers this device's user info with code 401, so the logout reached it
        // too.
        assertTrue(URL("$API/user/info?token=${DeviceInfo.getMid()}").readText().contains("\"code\":401"))
        pressKey(KEYCODE_BACK)
        assertTrue(center.isFinishing)
    }

    @Test
    fun dialogRebuiltWithoutItsTextsAndActionsCloses() {
        val center = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup()
        pressKey(KEYCODE_DPAD_CENTER) // clear history, logged out
        // Logged out, the focused button still opens the dialog under this tag.
        assertNotNull(center.get().fragmentManager.findFragmentByTag("LogoutAndCleanHistoryDialog"))
        center.recreate() // a configuration change
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog restored by recreation dismisses itself rather than showing without texts or
        // actions.
        assertNull(center.get().fragmentManager.findFragmentByTag("LogoutAndCleanHistoryDialog"))
    }
}
