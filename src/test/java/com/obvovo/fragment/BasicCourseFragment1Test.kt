/*
 * Hosts BasicCourseFragment1 in ShowFragmentActivity and checks its card grid: 128 items, a titled
 * first card, four columns, and a player launch on OK.
 */
package com.obvovo.fragment

import android.view.KeyEvent
import androidx.leanback.widget.VerticalGridView
import com.obvovo.R
import com.obvovo.activity.PlayerActivity
import com.obvovo.activity.ShowFragmentActivity
import com.obvovo.host.idleMainUntil
import com.obvovo.host.pressKey
import com.obvovo.view.ImageCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class BasicCourseFragment1Test {

    @Test
    fun showsItsCardsFourToARowAndACardOpensThePlayer() {
        val intent = ShowFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), BasicCourseFragment1::class.java)
        val activity = Robolectric.buildActivity(ShowFragmentActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<VerticalGridView>(R.id.container_list)
        // Focus reaching the grid marks that the data has been bound, so the item count is read
        // only after it.
        idleMainUntil { grid.hasFocus() }
        assertEquals(128, grid.adapter!!.itemCount)
        assertTrue((grid.getChildAt(0) as ImageCardView).titleDescAttached) // ImagePresenterSelector's titled card
        pressKey(KeyEvent.KEYCODE_DPAD_DOWN)
        // DPAD_DOWN from position 0 lands on 4, which holds only if each row has four cards.
        assertEquals(4, grid.selectedPosition) // the card below the first
        pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(PlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
