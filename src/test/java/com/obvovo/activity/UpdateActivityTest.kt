/*
 * Puts an upgrade offer into Bugly's store before each test and removes it after. The tests then
 * check that MainActivity opens UpdateActivity at most once a day, going by the day saved under
 * PreferenceHelper's update-day key. They also check that UpdateActivity shows the offer and
 * starts downloading from its button. startedByHome waits until the home list has more than one
 * item, the point by which the test expects the update check to have run.
 */
package com.obvovo.activity

import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvovo.MainActivity
import com.obvovo.R
import com.obvovo.host.idleMainUntil
import com.obvovo.utils.PreferenceHelper
import com.tencent.bugly.beta.upgrade.BetaGrayStrategy
import com.tencent.bugly.proguard.B
import com.tencent.bugly.proguard.x
import com.tencent.bugly.proguard.y
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class UpdateActivityTest {
    private val upgradeKey = "app.upgrade.strategy.bch" // where Bugly keeps the upgrade its server offered

    /** Build 1.0.9 (109 > this build's 108), as Bugly's check would store it; its server can't be had here. */
    @Before
    fun offerUpgrade() {
        val strategy = B().apply {
            f = "绘本更多"; g = "新增睡前故事"; q = HashMap()
            j = y().apply { d = 109; e = "1.0.9" }
            k = x().apply { e = 3L * 1024 * 1024 }
        }
        com.tencent.bugly.beta.global.a.a(upgradeKey, BetaGrayStrategy().apply { a = strategy } as Parcelable)
    }

    @After
    fun withdrawUpgrade() {
        com.tencent.bugly.beta.global.a.a(upgradeKey) // Bugly's store outlives the test
    }

    /** The activity MainActivity starts once its content (and the update check) is up. */
    private fun startedByHome(): String? {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMainUntil { (home.findViewById<RecyclerView>(R.id.container_list)?.adapter?.itemCount ?: 0) > 1 }
        return shadowOf(home).nextStartedActivity?.component?.className
    }

    @Test
    fun homeOpensUpdateAtMostOnceADay() {
        val app = RuntimeEnvironment.getApplication()
        // Today as yyyy-MM-dd text in the default time zone. Saved as the update day, it must make
        // home start nothing.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        PreferenceHelper.put(app, PreferenceHelper.getUpdateDayKey(), today)
        assertNull(startedByHome())
        // A day long past makes the offer due. Home starts UpdateActivity and writes today back,
        // so a second home the same day would start nothing.
        PreferenceHelper.put(app, PreferenceHelper.getUpdateDayKey(), "2000-01-01")
        assertEquals(UpdateActivity::class.java.name, startedByHome())
        assertEquals(today, PreferenceHelper[app, PreferenceHelper.getUpdateDayKey(), ""])
    }

    @Test
    fun showsTheUpgradeAndItsButtonStartsTheDownload() {
        val activity = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // The texts match what offerUpgrade stored: version 1.0.9, the 3 * 1024 * 1024 size shown
        // as 3.0M, and the two feature strings.
        assertEquals("发现新版本", text(R.id.update_title))
        assertEquals("版本：1.0.9", text(R.id.update_version))
        assertEquals("大小：3.0M", text(R.id.update_size))
        assertEquals("更新亮点：绘本更多", text(R.id.update_feature_label))
        assertEquals("更新内容：新增睡前故事", text(R.id.update_feature))
        // The click only has to make the progress bar visible; the download itself is not waited
        // for.
        activity.findViewById<View>(R.id.update_button).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.update_progress).visibility)
    }
}
