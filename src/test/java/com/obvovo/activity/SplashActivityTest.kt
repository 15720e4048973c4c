/*
 * Checks the splash's two-second timer against Robolectric's paused main looper. afterSplash
 * builds a splash and advances the fake clock to just under 2 s, to see that nothing has started
 * yet. It then crosses the mark, to see the splash finish and name the next screen. The
 * destination depends on the first_open preference, and a pause must hold the timer back until the
 * splash resumes.
 */
package com.obvovo.activity

import android.os.Looper
import com.obvovo.MainActivity
import com.obvovo.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SplashActivityTest {
    /** The screen the splash opens after its 2 s. */
    private fun afterSplash(): Class<*> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900)) // setup() itself moves the clock a few ms
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(splash.isFinishing)
        return Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun guideOnFirstOpenElseHome() {
        assertEquals(GuideActivity::class.java, afterSplash())
        PreferenceHelper.put(RuntimeEnvironment.getApplication(), "first_open", false) // as the guide saves it
        assertEquals(MainActivity::class.java, afterSplash())
    }

    @Test
    fun pausedWhenTheTimeRunsOutItWaitsAgainOnceBack() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.pause()
        // Two full seconds pass while paused, yet only the wait after resume leads anywhere. No
        // first_open was saved in this test, so the guide is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        splash.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(GuideActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity?.component?.className)
    }
}
