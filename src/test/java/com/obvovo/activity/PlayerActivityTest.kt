/*
 * Plays a free book's video in PlayerActivity started from its detail screen, checking the
 * duration, the finish report and the codes in the error dialog. player() goes through
 * DetailActivity so that the intent carries what the detail screen puts in it, and waits until the
 * player is prepared. fail() reaches the platform MediaPlayer under mIjkPlayer by reflection and
 * fires its error listener with a chosen code, then returns the hint of the dialog in the top
 * window.
 */
package com.obvovo.activity

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.widget.TextView
import com.obvovo.R
import com.obvovo.host.idleMainUntil
import com.obvovo.http.ApiClient
import com.obvovo.host.pressKey
import com.obvovo.host.topWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers.getField
import java.util.concurrent.CopyOnWriteArrayList

/** The video of a free book, opened from its detail screen (which keeps the ctoken), against stubs/backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PlayerActivityTest {
    @Test
    fun playerPreparesShowsTheDurationAndReportsTheBook() {
        val paths = CopyOnWriteArrayList<String>()
        // Records each request path; the list is thread-safe since OkHttp calls interceptors off
        // the main thread.
        ApiClient.holder.instance.run { okHttpClient = okHttpClient.newBuilder().addInterceptor { paths += it.request().url().encodedPath(); it.proceed(it.request()) }.build() }
        val player = player()
        // 8 x 10 s = 80 s, shown as 01:20.
        assertEquals("01:20", player.mVideoDuration.text) // 8 pages, 10 s each in the stand-in's MP4
        // The bar's max is 1000 steps, whatever the video's length.
        assertEquals(1000, player.progressBar.max)
        idleMainUntil { "/course/finish" in paths } // playVideoFinish, once the address went to the player
    }

    @Test
    fun errorDialogShowsTheCodeAndRetriesOrGoesBack() {
        val player = player()
        val network = player.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Saved so the network can be restored after the offline case.
        val online = network.activeNetworkInfo
        shadowOf(network).setActiveNetworkInfo(null)
        // With no active network, error -10000 shows as code 1001; with the network back, the same
        // error shows as 1002.
        assertEquals("播放失败（错误码：1001）", fail(player, -10000))
        shadowOf(network).setActiveNetworkInfo(online)
        pressKey(KEYCODE_DPAD_CENTER) // replay
        // hasError clears once the replay starts.
        idleMainUntil { !player.hasError }
        assertEquals("播放失败（错误码：1002）", fail(player, -10000))
        pressKey(KEYCODE_DPAD_CENTER)
        idleMainUntil { !player.hasError }
        // MEDIA_ERROR_UNKNOWN maps to 0000.
        assertEquals("播放失败（错误码：0000）", fail(player, MediaPlayer.MEDIA_ERROR_UNKNOWN))
        // Right moves focus from replay to back.
        pressKey(KEYCODE_DPAD_RIGHT)
        pressKey(KEYCODE_DPAD_CENTER) // back
        assertTrue(player.isFinishing)
    }

    /** The player that the free book's play button starts, once prepared. */
    private fun player(): PlayerActivity {
        val detail = Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("vid", 101)).setup().get()
        idleMainUntil { detail.findViewById<TextView>(R.id.book_name).text.isNotEmpty() }
        pressKey(KEYCODE_DPAD_CENTER)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        idleMainUntil { player.prepared }
        return player
    }

    /** An error from the media player under the ijkplayer stand-in: the error dialog's hint. */
    private fun fail(player: PlayerActivity, what: Int): CharSequence {
        // Two private fields deep: the wrapper's mMediaPlayer, then its platform mPlayer, whose
        // shadow can call the error listener; extra is 0.
        shadowOf(getField<MediaPlayer>(getField(player.mIjkPlayer, "mMediaPlayer"), "mPlayer")).invokeErrorListener(what, 0)
        idleMainUntil { player.hasError }
        // The error dialog is in the top window, not in the activity's own.
        return topWindow().findViewById<TextView>(R.id.hint).text
    }
}
