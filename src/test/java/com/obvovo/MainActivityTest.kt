/*
 * Drives MainActivity under Robolectric against stubs/backend, checking its rows, focus routing,
 * network-error dialog, channel icon and back dialog. Each test builds the activity, then uses
 * idleMainUntil to run the main looper until a condition on the adapter or fragment manager holds,
 * and pressKey to send remote keys. The private helpers read state straight from the view tree:
 * the adapter's items, the last started component, and dialogs found by their fragment tags.
 * ChannelHelper's cached channel and BackModel outlive a test, so tests that change them restore
 * them in finally blocks or in the @After method.
 */
package com.obvovo

import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvovo.activity.DetailActivity
import com.obvovo.activity.LoginActivity
import com.obvovo.activity.PersonalCenterActivity
import com.obvovo.activity.VipActivity
import com.obvovo.adapter.MainFragmentAdapter
import com.obvovo.fragment.dialog.BackAppDialog
import com.obvovo.fragment.dialog.NetErrorDialog
import com.obvovo.host.backendDown
import com.obvovo.host.idleMainUntil
import com.obvovo.host.pressKey
import com.obvovo.model.BackModel
import com.obvovo.model.BookListModel
import com.obvovo.utils.PreferenceHelper
import com.obvovo.http.ChannelHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * 960x540 dp at xhdpi (2x) is a 1920x1080 px landscape TV screen, the size the layouts and the
 * scaler's 1280-wide design expect.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class MainActivityTest {
    /**
     * setup() returns once the activity is resumed and visible, before any reply has been handled,
     * so callers must idle the main looper to see rows.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** MainActivity once its rows have come from /main. */
    private fun home(): MainActivity = start().also { activity -> idleMainUntil { rows(activity).size > 1 } }

    /**
     * Gives an empty list while the list view or its adapter is missing, so idleMainUntil can poll
     * it before the layout exists; home() waits for size > 1 to get past the untitled first row.
     */
    private fun rows(activity: MainActivity): List<BookListModel> =
        (activity.findViewById<RecyclerView>(R.id.container_list)?.adapter as MainFragmentAdapter?)?.items ?: emptyList()

    /**
     * Pops the next started intent from the shadow, so each call consumes one start and a second
     * call for the same start returns null.
     */
    private fun started(activity: MainActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * Looked up on the platform fragmentManager by the tag the dialog is shown with; null once it
     * has been dismissed.
     */
    private fun netError(activity: MainActivity) = activity.fragmentManager.findFragmentByTag("NetErrorDialog") as NetErrorDialog?

    private fun backDialog(activity: MainActivity) = activity.fragmentManager.findFragmentByTag("back") as BackAppDialog?

    @Test
    fun rowsFromMainAndBookClickOpensDetailWithVid() {
        val activity = home()
        // Nine rows in order, keyed by their layout tag; the first, with an empty tag and no
        // title, is the tab row that holds the first focus.
        assertEquals(listOf("", "main_icon_7", "main_pic_t1_v2", "main_pic_t1", "main_pic_t2", "main_pic_t3", "main_pic_t4",
            "main_pic_t4_title", "main_icon_7"), rows(activity).map { it.tag })
        assertEquals(listOf(null, null, "今日推荐", null, "会员精选", "睡前故事", "免费绘本", "全部绘本", "专题与分类"),
            rows(activity).map { it.titleInfo?.title })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.xiaomi_icon).visibility) // channel "main"
        assertEquals("我的", (activity.window.decorView.findFocus() as TextView).text) // the tab row
        // started() below consumes this intent, so the detail intent after it is the next one in
        // the queue.
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(PersonalCenterActivity::class.java.name, started(activity))
        pressKey(KeyEvent.KEYCODE_DPAD_DOWN) // the first row's first book, 101
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
        // Read directly rather than with started() because the vid extra is checked as well as the
        // class.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals(101, intent.getIntExtra("vid", 0))
    }

    @Test
    fun refreshFlagLeftByLogoutReloadsOnResume() {
        // Kept as the controller, not the activity, so the test can drive pause and resume itself.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleMainUntil { rows(home.get()).size > 1 }
        home.pause()
        // The refresh flag is set while paused, so onResume is the first to see it.
        PreferenceHelper.put(home.get(), PreferenceHelper.keyRefresh(), true)
        home.resume()
        // With a default of true, the loop ends only once the flag is stored as false, which
        // happens when /main is loaded again.
        idleMainUntil { !(PreferenceHelper[home.get(), PreferenceHelper.keyRefresh(), true] as Boolean) } // /main again
    }

    @Test
    fun serverDownShowsNetErrorThenReloadLoadsHome() {
        // Only the start and the wait run inside backendDown; the reload below runs after it has
        // returned.
        val activity = backendDown { start().also { idleMainUntil { netError(it) != null } } }
        // The loading layout stays visible behind the dialog; content_layout shows only after a
        // successful reload.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loading_layout).visibility)
        assertEquals("网络连接失败，请检查网络设置", netError(activity)!!.mHintView.text)
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER) // 重新加载
        idleMainUntil { rows(activity).size > 1 }
        // The dialog's fragment is gone, not merely hidden.
        assertNull(netError(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.content_layout).visibility)
    }

    @Test
    fun offlineShowsNetErrorAndExitFinishes() {
        // Clearing the active network on the application's ConnectivityManager before start()
        // makes the activity see no connection from its first check.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = start()
        assertTrue(netError(activity)!!.dialog.isShowing) // at once: no request is made
        // shown before the activity's own window was added, so the host's topWindow() is not the dialog's: click
        netError(activity)!!.mRightBtn.performClick() // 退出应用
        // isFinishing rather than destroyed, since the controller never drives destroy.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun xiaomiChannelShowsItsIcon() {
        // ChannelHelper reads the saved channel when it has none in memory (none found at launch)
        PreferenceHelper.put(RuntimeEnvironment.getApplication(), PreferenceHelper.getChannelKey(), "xiaomi_box")
        // The channel is read at start, so it is put before start() and cleared afterwards by
        // forgetChannel.
        assertEquals(View.VISIBLE, start().findViewById<View>(R.id.xiaomi_icon).visibility)
    }

    @After
    fun forgetChannel() { // ChannelHelper's memory outlives the test
        // Resets the private static cache by reflection after every test, so the next one reads
        // the channel from preferences again.
        ReflectionHelpers.setStaticField(ChannelHelper::class.java, "cachedChannel", null)
    }

    @Test
    fun backDialogButtonsRouteExitAndBack() {
        val activity = home()
        idleMainUntil { BackModel.getInstance().bgImg.isNotEmpty() } // MyApp's /backsetting request has come back
        pressKey(KeyEvent.KEYCODE_BACK)
        val dialog = backDialog(activity)!!
        assertEquals("开通会员", dialog.backLeftButton.text) // /backsetting
        assertEquals("退出", dialog.backRightButton.text)
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER) // router: /activity/VipActivity
        assertEquals(VipActivity::class.java.name, started(activity))
        // Taking the router action also dismisses the dialog.
        assertNull(backDialog(activity))

        // rightBtn is the shared BackModel object, so changing its type changes the next dialog;
        // the finally puts ACTION_BACK back for the last part and later tests.
        val right = BackModel.getInstance().rightBtn
        right.type = BackModel.ACTION_EXIT
        try {
            pressKey(KeyEvent.KEYCODE_BACK)
            // Focus opens on the left button; right moves it to the right one.
            pressKey(KeyEvent.KEYCODE_DPAD_RIGHT)
            pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
            assertNull(backDialog(activity))
            // Under ACTION_EXIT the right button only dismisses the dialog and the activity keeps
            // running.
            assertFalse(activity.isFinishing)
        } finally {
            right.type = BackModel.ACTION_BACK
        }
        pressKey(KeyEvent.KEYCODE_BACK)
        pressKey(KeyEvent.KEYCODE_DPAD_RIGHT)
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
        // Under ACTION_BACK the same three keys finish the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backDialogPayRouteAsksForLoginFirst() {
        val activity = home()
        val left = BackModel.getInstance().leftBtn
        // Saved so the finally can restore the reply's router even if a key press throws.
        val router = left.router
        left.router = "/activity/PayActivity?pid=1"
        try {
            pressKey(KeyEvent.KEYCODE_BACK)
            pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
        } finally {
            left.router = router
        }
        // Checked after the restore, since the intent was queued during the presses.
        assertEquals(LoginActivity::class.java.name, started(activity))
        assertNotNull(backDialog(activity)) // open until the login comes back
    }
}
