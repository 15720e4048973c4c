/*
 * Drives the specials, special-detail, category and deep-link screens the way the app reaches
 * them. A router string or VIEW intent goes through the app's routing, the Intent it starts is
 * captured from the application shadow, and Robolectric builds the activity from that Intent. Each
 * test then idles the main looper until the backend's data is bound. It reads book names from the
 * CategoryFragment grid or card list and moves focus with remote keys. The grid helper returns
 * null until the fragment's view is ready, so the wait conditions read an empty list instead of
 * throwing.
 */
package com.obvovo.activity

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.widget.TextView
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView
import com.obvovo.MainActivity
import com.obvovo.R
import com.obvovo.fragment.CategoryFragment
import com.obvovo.host.idleMainUntil
import com.obvovo.host.pressKey
import com.obvovo.utils.ActivityRouter
import com.obvovo.view.BookView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Specials, special detail, categories and deep links, through their routes against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SpecialsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The activity a router string opens, as a card's click or a link would. */
    private fun routed(router: String): Intent {
        ActivityRouter.route(router, app)
        // ActivityRouter starts the screen on the application context, so its Intent is read back
        // from the application's shadow. Nothing is launched until a test builds the activity with
        // it.
        return shadowOf(app).nextStartedActivity
    }

    /** The book names a category grid shows. */
    private fun names(grid: BaseGridView?) = (0 until (grid?.childCount ?: 0))
            .map { grid!!.getChildAt(it).findViewById<BookView>(R.id.book_view).mNameView.text.toString() }

    private fun grid(activity: android.app.Activity) =
            (activity.fragmentManager.findFragmentById(R.id.content_fragment) as? CategoryFragment)?.takeIf { it.isViewReady }?.mBaseGridView

    @Test
    fun specialShowsItsCategoryBooksOverTheSpecialsBackground() {
        val special = Robolectric.buildActivity(SpecialActivity::class.java, routed("/activity/SpecialActivity?key=2")).setup().get()
        // The books and the background image both arrive asynchronously, so the test waits for
        // both before asserting.
        idleMainUntil { names(grid(special)).isNotEmpty() && special.mBgImage.drawable != null }
        assertEquals(listOf("蚂蚁搬家", "星星的梦", "会飞的鲸鱼", "雪人的礼物"), names(grid(special)))
    }

    @Test
    fun specialDetailCardsOpenTheirBooksAndBackGoesHome() {
        val detail = Robolectric.buildActivity(SpecialDetailActivity::class.java,
                routed("/activity/SpecialDetailActivity?sid=1&from=home&backMain=true")).setup().get()
        val cards = detail.findViewById<VerticalGridView>(R.id.container_list)
        // Four cards and focus in the list must both be in place before DPAD_CENTER, which then
        // acts on the focused first card.
        idleMainUntil { cards.childCount == 4 && cards.hasFocus() }
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
        val book = shadowOf(app).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, book.component!!.className)
        assertEquals(101, book.getIntExtra("vid", 0))
        // The route carried backMain=true. Back then finishes the detail, and the start of
        // MainActivity is read from the detail's own shadow rather than the application's.
        pressKey(KeyEvent.KEYCODE_BACK)
        assertTrue(detail.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun categoriesListOnTheLeftAndShowTheChosenOnesBooks() {
        val categories = Robolectric.buildActivity(CategoryActivity::class.java, routed("/activity/CategoryActivity")).setup().get()
        // the first category's grid takes focus once it has loaded
        idleMainUntil { grid(categories)?.hasFocus() == true }
        assertEquals(listOf("品格养成", "科普认知", "睡前故事"), (0 until categories.categoryList.childCount)
                .map { (categories.categoryList.getChildAt(it) as TextView).text.toString() })
        assertEquals(listOf("小熊学游泳", "彩虹桥", "小狐狸的雨伞", "大树爷爷"), names(grid(categories)))
        pressKey(KeyEvent.KEYCODE_DPAD_LEFT) // back to the list
        pressKey(KeyEvent.KEYCODE_DPAD_DOWN) // the second category: its books, focus stays in the list
        idleMainUntil { names(grid(categories)) == listOf("蚂蚁搬家", "星星的梦", "会飞的鲸鱼", "雪人的礼物") }
        assertEquals("科普认知", (categories.window.decorView.findFocus() as TextView).text.toString())
    }

    @Test
    fun aDeepLinkOpensTheBooksDetail() {
        val filter = Robolectric.buildActivity(SchameFilterActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("app://m.router.example/activity/DetailActivity?vid=103"))).setup().get()
        // The filter only forwards: it is already finishing after setup. The DetailActivity Intent
        // it started waits on the application shadow.
        assertTrue(filter.isFinishing)
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idleMainUntil { detail.findViewById<TextView>(R.id.book_name).text.contains("蚂蚁搬家") }
    }
}
