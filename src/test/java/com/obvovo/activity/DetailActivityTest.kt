/*
 * Opens DetailActivity for books on stubs/backend and checks, through the tag and text of its two
 * buttons, which state each takes for a guest, a logged-in user and a VIP, then what each button
 * starts. detail() builds the activity with a vid extra and idles until the book name is filled;
 * buttons() joins each button's tag and label; started() names the last started activity with its
 * sorted extras. logIn puts a user in memory, and cleanUser wipes it after each test. Start
 * presses the play button; right reaches the reader button and down the recommendations.
 */
package com.obvovo.activity

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvovo.R
import com.obvovo.fragment.dialog.NetErrorDialog
import com.obvovo.host.backendDown
import com.obvovo.host.idleMainUntil
import com.obvovo.host.pressKey
import com.obvovo.host.topWindow
import com.obvovo.session.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Book detail against stubs/backend: its buttons by the book's lock and the user, recommendations, the reader's trial. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class DetailActivityTest {
    /**
     * The user is a singleton, so a logIn left over from one test would unlock books in the next.
     */
    @After
    fun cleanUser() = UserManager.getInstance().user.clean()

    @Test
    fun freeBookShowsItsInfoAndOpensPlayerAndReader() {
        val detail = detail(101).get()
        // Name, author and page count joined by spaces; the book has 8 pages.
        assertEquals("小熊学游泳 林小溪 8", listOf(R.id.book_name, R.id.author, R.id.page_count).joinToString(" ") { detail.findViewById<TextView>(it).text })
        assertEquals("3 播放绘本 3 阅读绘本", buttons(detail)) // TRY
        pressKey(KEYCODE_DPAD_CENTER)
        // vip=0 is the book's own flag; book 105 below passes vip=1.
        assertEquals("PlayerActivity[vid=101, vip=0]", detail.started())
        pressKey(KEYCODE_DPAD_RIGHT)
        pressKey(KEYCODE_DPAD_CENTER)
        // page=0 sets no page limit for an open book.
        assertEquals("PlayBookActivity[page=0, vid=101, vip=0]", detail.started())
    }

    @Test
    fun lockedBookAsksAGuestToLogInAndOffersTheTrial() {
        val detail = detail(105).get() // vip 1, tpages 3
        assertEquals("1 播放绘本 2 绘本模式（试看）", buttons(detail)) // LOCK, NORMAL
        pressKey(KEYCODE_DPAD_CENTER)
        // Just the class name: the login intent carries no extras.
        assertEquals("LoginActivity", detail.started())
        pressKey(KEYCODE_DPAD_RIGHT)
        pressKey(KEYCODE_DPAD_CENTER)
        // page=3 is the trial limit; in trialReaderEndsInTheVipDialog the reader stops after its
        // third page.
        assertEquals("PlayBookActivity[page=3, vid=105, vip=1]", detail.started())
    }

    @Test
    fun lockedBookSendsALoggedInNonVipToVip() {
        logIn(vip = false)
        val detail = detail(109).get() // vip 1, no trial pages
        // With no trial pages the reader button is locked too, and its label lacks the trial
        // suffix.
        assertEquals("1 播放绘本 1 绘本模式", buttons(detail))
        pressKey(KEYCODE_DPAD_RIGHT)
        pressKey(KEYCODE_DPAD_CENTER)
        // A logged-in non-VIP goes to VipActivity instead of logging in, marked from_user; the
        // trial's end uses from_detail.
        assertEquals("VipActivity[from=from_user]", detail.started())
    }

    @Test
    fun lockedBookOpensBothForAVip() {
        logIn(vip = true)
        val detail = detail(105).get()
        // A VIP gets TRY on both buttons of the same book that locks for a guest.
        assertEquals("3 播放绘本 3 阅读绘本", buttons(detail))
        pressKey(KEYCODE_DPAD_RIGHT)
        pressKey(KEYCODE_DPAD_CENTER)
        assertEquals("PlayBookActivity[page=0, vid=105, vip=1]", detail.started())
    }

    @Test
    fun recommendationOpensItsBookInTheSameScreen() {
        val controller = detail(102)
        val detail = controller.get()
        // Down needs a laid-out recommendation to move to, so the wait is for children in the
        // list.
        idleMainUntil { detail.findViewById<RecyclerView>(R.id.detail_bottom_fragment).childCount > 0 }
        pressKey(KEYCODE_DPAD_DOWN) // the first recommendation: 101
        pressKey(KEYCODE_DPAD_CENTER)
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        // Delivers the intent to the same activity instead of building a new one.
        controller.newIntent(intent) // singleTop
        idleMainUntil { detail.findViewById<TextView>(R.id.book_name).text == "小熊学游泳" }
        // vid is replaced by the new intent's extra and the screen reloads for book 101.
        assertEquals(101, detail.vid)
    }

    @Test
    fun trialReaderEndsInTheVipDialog() {
        val detail = detail(105).get()
        pressKey(KEYCODE_DPAD_RIGHT)
        pressKey(KEYCODE_DPAD_CENTER)
        // Built from the intent the detail screen started, so it gets page=3 and vid=105.
        val reader = Robolectric.buildActivity(PlayBookActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val pageNumber = reader.findViewById<TextView>(R.id.page_number)
        idleMainUntil { pageNumber.text.isNotEmpty() }
        repeat(2) { pressKey(KEYCODE_DPAD_RIGHT) }
        // Two rights from the first page reach page 3 of 10, the last page the trial allows.
        assertTrue(pageNumber.text.startsWith("第 3 / 10 页"))
        // One more right goes past the trial and shows the VIP dialog in the top window.
        pressKey(KEYCODE_DPAD_RIGHT)
        assertEquals("试看已结束，开通会员观看完整内容", topWindow().findViewById<TextView>(R.id.title).text)
        pressKey(KEYCODE_DPAD_CENTER)
        assertEquals("VipActivity[from=from_detail]", reader.started())
        // The reader finishes as it opens the VIP screen.
        assertTrue(reader.isFinishing)
    }

    @Test
    fun failedReplyOffersReload() {
        // Only the start and the wait run with the backend down; the reload runs after it has
        // returned.
        val detail = backendDown {
            Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("vid", 101)).setup().get().also { idleMainUntil { netError(it) != null } }
        }
        assertEquals("网络连接失败，请检查网络设置 重新加载 返回", netError(detail)!!.run { "${mHintView.text} ${mLeftBtn.text} ${mRightBtn.text}" })
        // Focus is on the left button, the reload.
        pressKey(KEYCODE_DPAD_CENTER) // reload
        idleMainUntil { detail.findViewById<TextView>(R.id.book_name).text == "小熊学游泳" }
        // After the reload the buttons are those of a free book, as in
        // freeBookShowsItsInfoAndOpensPlayerAndReader.
        assertEquals("3 播放绘本 3 阅读绘本", buttons(detail))
    }

    private fun netError(d: DetailActivity) = d.fragmentManager.findFragmentByTag("NetErrorDialog") as NetErrorDialog?

    /** The detail screen of the book, once its reply is shown (a VIP's buttons unlock before it). */
    private fun detail(vid: Int) = Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("vid", vid)).setup()
        .also { idleMainUntil { it.get().findViewById<TextView>(R.id.book_name).text.isNotEmpty() } }

    /**
     * The tag carries the button's state (3 TRY, 1 LOCK, 2 NORMAL) and the text its label.
     */
    private fun buttons(d: DetailActivity) = "${d.mBookPlay.tag} ${d.mBookPlay.text} ${d.mBookLook.tag} ${d.mBookLook.text}"

    /** A user in memory, as a completed login leaves it. */
    private fun logIn(vip: Boolean) = UserManager.getInstance().user.let { it.uid = "1001"; it.token = "t"; it.cToken = "ct"; it.vip = vip }

    /** The activity this one started last, with its extras. */
    private fun Activity.started() = shadowOf(this).nextStartedActivity.run {
        // Sorted keys keep the string stable whatever order the Bundle holds them in, and the list
        // prints as [key=value, ...], giving e.g. PlayerActivity[vid=101, vip=0]; with no extras
        // only the class name is left.
        component!!.className.substringAfterLast('.') + (extras?.run { keySet().sorted().map { "$it=${get(it)}" } } ?: "")
    }
}
