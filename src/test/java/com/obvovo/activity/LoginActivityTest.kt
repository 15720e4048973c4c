/*
 * Tests QR login: a locked detail button leading to LoginActivity, a scan that unlocks the detail
 * screen, and the polling of the login status. The first test drives both controllers by hand so
 * that only one activity is resumed at a time. The second reaches the private poll Runnable by
 * reflection and watches whether it is queued on MyApp's main handler.
 */
package com.obvovo.activity

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.View
import com.obvovo.MyApp
import com.obvovo.host.backendDown
import com.obvovo.host.idleMainUntil
import com.obvovo.host.pressKey
import com.obvovo.host.scanQrCode
import com.obvovo.host.signOut
import com.obvovo.http.ApiClient
import com.obvovo.session.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers.getField
import java.time.Duration

/** QR login against stubs/backend, which stands in for the WeChat scan with /standin/scan. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LoginActivityTest {
    @After
    fun logOut() = signOut()

    @Test
    fun loginFromALockedButtonUnlocksTheDetailForAVip() {
        val detail = Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("vid", 105)).setup()
        // A non-null tag means the book's reply has set the button states.
        idleMainUntil { detail.get().mBookPlay.tag != null }
        pressKey(KEYCODE_DPAD_CENTER) // play: locked
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(detail.get()).nextStartedActivity)
        // The detail is paused and stopped before the login starts, as when a new activity covers
        // it; restart and resume below bring it back.
        detail.pause().stop()
        login.setup()
        // The QR image shows once its code has been fetched, so the scan has a code to act on.
        idleMainUntil { login.get().mImageView.visibility == View.VISIBLE }
        scanQrCode("1001")
        // Each pass moves the clock 2 s so the next poll goes out, until one finds the scan and
        // the login finishes.
        idleMainUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); login.get().isFinishing }
        detail.restart().resume()
        assertEquals("1001 true", UserManager.getInstance().user.run { "$uid $vip" })
        assertEquals(listOf(3, 3), listOf(detail.get().mBookPlay.tag, detail.get().mBookLook.tag)) // TRY
    }

    @Test
    fun pollingGoesOnWhileUnscannedOrFailingAndStopsOnceInactive() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val poll = getField<Runnable>(login.get(), "refreshTokenRunnable")
        val handler = MyApp.instance.mainHandler
        idleMainUntil { handler.hasCallbacks(poll) } // 213: the next poll in 2 s
        backendDown {
            handler.removeCallbacks(poll) // that poll goes out now instead
            poll.run()
            idleMainUntil { handler.hasCallbacks(poll) } // the failure schedules the next poll
        }
        login.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the poll goes out; its 213 comes after the pause
        // Waits for the poll's HTTP call to end on OkHttp's threads; the idle after it lets the
        // reply be handled.
        idleMainUntil { ApiClient.holder.instance.okHttpClient.dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        // A reply that arrives after the pause queues no further poll.
        assertFalse(handler.hasCallbacks(poll))
    }
}
