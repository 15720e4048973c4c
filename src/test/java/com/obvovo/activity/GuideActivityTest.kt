/*
 * Walks GuideActivity's six question pages with remote keys, checking the page fragment shown, the
 * answers stored in preferences, the texts the backend returns for them and the way out to
 * MainActivity. splashOpens lets SplashActivity's two seconds pass and hands back the intent it
 * started, so the first test enters the guide the way the app does; openGuide builds the activity
 * from any intent. page() reads the fragment in R.id.content_fragment, which is the current page.
 * The last test feeds GuideRequestHandler replies directly to see which status codes and list
 * shapes let the first page show.
 */
package com.obvovo.activity

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.obvovo.MainActivity
import com.obvovo.R
import com.obvovo.fragment.GuideFifthFragment
import com.obvovo.fragment.GuideFirstFragment
import com.obvovo.fragment.GuideFourthFragment
import com.obvovo.fragment.GuideSecondFragment
import com.obvovo.fragment.GuideSixthFragment
import com.obvovo.fragment.GuideThirdFragment
import com.obvovo.host.backendDown
import com.obvovo.host.idleMainUntil
import com.obvovo.host.pressKey
import com.obvovo.utils.PreferenceHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The first-run guide from the splash, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class GuideActivityTest {

    private fun page(guide: GuideActivity) = guide.fragmentManager.findFragmentById(R.id.content_fragment)

    private fun text(guide: GuideActivity, id: Int) = guide.findViewById<TextView>(id).text.toString()

    /** The splash's 2 s, then the activity it starts. */
    private fun splashOpens(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // idleFor moves the looper clock 2 s ahead, so the splash's delayed start runs without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val started = shadowOf(splash.get()).nextStartedActivity
        // Taking the splash through pause, stop and destroy leaves the guide as the only live
        // activity for the key presses that follow.
        splash.pause().stop().destroy()
        return started
    }

    private fun openGuide(intent: Intent = Intent()) = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()

    @Test
    fun walksTheSixPagesToHomeWithTheAnswersStoredAndSent() {
        // The guide is built from the very intent the splash started.
        val guide = openGuide(splashOpens())
        idleMainUntil { page(guide) is GuideFirstFragment }
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER) // 下一步
        assertTrue(page(guide) is GuideSecondFragment)
        // Right then centre picks the second option, id 2; centre alone picks the first, id 1, so
        // the answers stored are 2, 2, 1 and 2.
        pressKey(KeyEvent.KEYCODE_DPAD_RIGHT); pressKey(KeyEvent.KEYCODE_DPAD_CENTER) // 女孩
        pressKey(KeyEvent.KEYCODE_DPAD_RIGHT); pressKey(KeyEvent.KEYCODE_DPAD_CENTER) // 3-4岁
        assertTrue(page(guide) is GuideFourthFragment)
        // four characters for eight views: the rest stay hidden
        assertEquals(View.GONE, guide.findViewById<View>(R.id.five).visibility)
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER) // 活泼好动
        pressKey(KeyEvent.KEYCODE_DPAD_RIGHT); pressKey(KeyEvent.KEYCODE_DPAD_CENTER) // 情绪管理
        // Each answer is stored under its own key as the chosen option's id, read back here with
        // "" as the default.
        assertEquals(listOf("2", "2", "1", "2"), listOf(PreferenceHelper.getSexKey(), PreferenceHelper.getAgeKey(),
                PreferenceHelper.getCharacterKey(), PreferenceHelper.getCultureKey()).map { PreferenceHelper[guide, it, ""] })
        // The sixth page waits for the backend's reply, hence the idle loop instead of a plain
        // check.
        idleMainUntil { page(guide) is GuideSixthFragment }
        // the backend's texts from the chosen ids
        assertEquals("3-4岁女孩的专属阅读计划", text(guide, R.id.title))
        assertEquals("孩子活泼好动，这些绘本正适合", text(guide, R.id.desc1))
        assertEquals("每天一本，重点培养情绪管理", text(guide, R.id.desc2))
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER) // 进入首页
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        // Home is started and the guide finishes, so back from home does not return to it.
        assertTrue(guide.isFinishing)

        // a second start goes home: the guide itself through openMain (the splash's way is SplashActivityTest's)
        val again = openGuide()
        // peek leaves the intent in the queue for the check below to pop.
        idleMainUntil { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        // On this second open no page fragment is added.
        assertNull(page(again))
    }

    @Test
    fun backReturnsPageByPageAndSkipGoesHome() {
        val guide = openGuide()
        idleMainUntil { page(guide) is GuideFirstFragment }
        // Centre takes the first option on each of pages one to four; the fifth centre below
        // completes page five.
        repeat(4) { pressKey(KeyEvent.KEYCODE_DPAD_CENTER) }
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
        idleMainUntil { page(guide) is GuideSixthFragment }
        // Each back shows the page before; the list ends with page one twice, since back on page
        // one stays there.
        for (before in listOf(GuideFifthFragment::class, GuideFourthFragment::class, GuideThirdFragment::class,
                GuideSecondFragment::class, GuideFirstFragment::class, GuideFirstFragment::class)) {
            pressKey(KeyEvent.KEYCODE_BACK)
            assertTrue(before.isInstance(page(guide)))
        }
        assertFalse(guide.isFinishing) // page 1 keeps back
        pressKey(KeyEvent.KEYCODE_DPAD_LEFT); pressKey(KeyEvent.KEYCODE_DPAD_CENTER) // 跳过
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun optionRepliesShowTheGuideOnlyWithFourListsAndPagesKeepTheirSpareViews() {
        // With the backend down the guide's own option request fails and it closes; the closed
        // activity is then the handler's target.
        val guide = backendDown { openGuide().also { g -> idleMainUntil { g.isFinishing } } } // the guide closes
        val handler = GuideRequestHandler(guide)
        // org.json accepts the unquoted keys and single-quoted strings used in these replies.
        fun reply(code: Int, vararg lists: String) =
                handler.handleJsonObject(JSONObject("{status:{code:$code},data:[${lists.joinToString(",")}]}"))
        val one = "[{id:1,name:'儿子'}]"
        val two = "[{id:1,name:'2-3岁'},{id:2,name:'3-4岁'}]"
        reply(1, one, two, one, one) // a non-zero status: nothing is read
        // The loading layout is hidden even for a refused status.
        assertEquals(View.GONE, guide.mLoadingLayout.visibility)
        assertTrue(guide.firstList.isEmpty())
        reply(0, one, two, one, "[]") // an empty list: no guide yet
        // Lets anything the reply posted run before checking that no page was added.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(page(guide))
        // Empty arrays leave the first three lists as the earlier reply filled them, and the
        // fourth now gets its item.
        reply(0, "[]", "[]", "[]", one) // now all four lists have items
        idleMainUntil { page(guide) is GuideFirstFragment }

        // Centre on the first page moves to the sex page.
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
        // one sex for two views: both keep the layout's names and no answer is taken
        assertEquals("男孩", text(guide, R.id.boy_name))
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("", guide.sex)
        // two ages for four views
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
                listOf(R.id.one, R.id.two, R.id.three, R.id.four).map { guide.findViewById<View>(it).visibility })
    }
}
