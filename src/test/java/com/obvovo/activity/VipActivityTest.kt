/*
 * Each test sets the shared UserManager user itself, and cleanUser clears it afterwards so a login
 * never carries into the next test. vipScreen builds VipActivity with a from extra and waits for
 * the plan cards. clickFirstPlan focuses the first card and presses DPAD_CENTER. That click routes
 * to LoginActivity when nobody is logged in, and otherwise starts PayActivity for result.
 */
package com.obvovo.activity

import android.content.Intent
import android.graphics.drawable.StateListDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvovo.R
import com.obvovo.host.idleMainUntil
import com.obvovo.host.pressKey
import com.obvovo.session.UserManager
import com.obvovo.view.PriceImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The VIP screen against the backend stand-in: its plans, the login gate before paying, and the pay result. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class VipActivityTest {
    @After
    fun cleanUser() = UserManager.getInstance().user.clean()

    @Test
    fun listsThePlansAsCards() {
        // Set before the screen is built, so the header already shows this name when the activity
        // comes up.
        UserManager.getInstance().user.apply { uid = "1003"; token = "t"; cToken = "ct-1003"; name = "乐乐奶奶" }
        val activity = vipScreen(VipActivity.FROM_MAIN)
        assertEquals("乐乐奶奶", activity.findViewById<TextView>(R.id.user_name).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.price_list)
        val cards = (0 until list.childCount).map { list.getChildAt(it) as PriceImageView }
        assertEquals(3, cards.size) // the plans of data.json
        idleMainUntil { cards.all { it.drawable is StateListDrawable } } // normal and focused images
        idleMainUntil { activity.mBgImage.drawable != null } // the background of /plans
        assertEquals(View.GONE, activity.mLoading.visibility)
    }

    @Test
    fun planClickLogsInFirstThenStartsPayForResult() {
        val controller = Robolectric.buildActivity(VipActivity::class.java,
            Intent().putExtra("from", VipActivity.FROM_DETAIL)).setup()
        // No user is set in this test, so the click is expected to go to LoginActivity first.
        clickFirstPlan(controller.get())
        assertEquals(LoginActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)

        UserManager.getInstance().user.apply { uid = "1003"; token = "t"; cToken = "ct-1003" } // logged in there
        // The return from the login screen is played as pause and resume. With the user now set,
        // the same plan goes on to PayActivity for result with request code 272, carrying the
        // first plan's pid 1 and the screen's from.
        controller.pause().resume()
        val pay = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(272, pay.requestCode)
        assertEquals(PayActivity::class.java.name, pay.intent.component!!.className)
        assertEquals(1, pay.intent.getIntExtra("pid", 0))
        assertEquals(VipActivity.FROM_DETAIL, pay.intent.getStringExtra("from"))
    }

    @Test
    fun paidResultClosesTheScreenForItsFromValues() {
        UserManager.getInstance().user.apply { uid = "1003"; token = "t"; cToken = "ct-1003" }
        val closing = listOf(VipActivity.FROM_DETAIL) // one of the four from values that close it: one branch
        // The empty from is added as a value that must not close the screen, so both outcomes of
        // the branch are exercised.
        for (from in closing + "") {
            val activity = vipScreen(from)
            clickFirstPlan(activity)
            val pay = shadowOf(activity).nextStartedActivityForResult.intent
            // The pay screen's answer is delivered with result code 273 and no data.
            shadowOf(activity).receiveResult(pay, 273, null)
            // from serves as the failure message. isFinishing must be true only for the values in
            // closing.
            assertEquals(from, from in closing, activity.isFinishing)
        }
    }

    private fun vipScreen(from: String): VipActivity {
        val activity = Robolectric.buildActivity(VipActivity::class.java, Intent().putExtra("from", from)).setup().get()
        idleMainUntil { activity.findViewById<RecyclerView>(R.id.price_list).childCount > 0 }
        return activity
    }

    private fun clickFirstPlan(activity: VipActivity) {
        val list = activity.findViewById<RecyclerView>(R.id.price_list)
        idleMainUntil { list.childCount > 0 }
        list.getChildAt(0).requestFocus()
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
    }
}
