/*
 * Runs the app interactively under Robolectric. main starts the backend server and the proxy, then
 * runs the remote test through JUnitCore so that the sandbox is built. The test keeps its own back
 * stack of ActivityControllers. After every input it runs three steps: settle runs main-looper
 * work, follow brings newly started activities to the front and drops finished ones, and show
 * prints the top window. deliver and open apply the launch mode to started Intents, and they keep
 * the window focus and lifecycle of the activity below in step.
 */
package com.obvovo.host

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import backend.BackendServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The start: the app on a TV remote in a terminal (mvn -B -q test-compile exec:java). The backend stand-in
 * answers the app's servers; keys come from stdin, and after each key the screen is printed as text.
 * `scan <uid>` stands in for a phone scanning the QR code; an `app://` argument opens that VIEW intent first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi") // 1920x1080
class RemoteRun {
    companion object {
        private val KEYS = mapOf("up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN,
            "left" to KeyEvent.KEYCODE_DPAD_LEFT, "right" to KeyEvent.KEYCODE_DPAD_RIGHT,
            "ok" to KeyEvent.KEYCODE_DPAD_CENTER, "back" to KeyEvent.KEYCODE_BACK)

        @JvmStatic
        fun main(args: Array<String>) {
            args.firstOrNull()?.let { System.setProperty("remote.link", it) } // the sandbox loads this class anew
            BackendServer.start(0).useAsProxy() // before the Application starts: its first requests go there
            val result = JUnitCore.runClasses(RemoteRun::class.java) // Robolectric builds its sandbox
            result.failures.forEach { System.err.println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1) // Bugly and ARouter leave non-daemon threads
        }
    }

    private val stack = ArrayDeque<ActivityController<out Activity>>() // back stack, top last
    private var toasts = 0 // toasts shown up to the last screen printed

    @Test
    fun remote() {
        val app = RuntimeEnvironment.getApplication() // MyApp.onCreate has run
        val pm = app.packageManager // the manifest's launcher activity, TV first
        val link = System.getProperty("remote.link") // a VIEW intent from another app, in place of the launcher
        val view = link?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }?.apply { // resolved as the system would
            pm.resolveActivity(this, 0)!!.activityInfo.let { setClassName(it.packageName, it.name) }
        }
        open(view ?: pm.getLeanbackLaunchIntentForPackage(app.packageName) ?: pm.getLaunchIntentForPackage(app.packageName)!!)
        show("start")
        // open already idled three seconds of fake time, so the splash's timer has fired and
        // follow picks up what it started.
        follow() // the splash's 2 s have passed
        show("2 s")
        while (stack.isNotEmpty()) {
            // End of input or quit leaves the loop. Any activities still open are then torn down
            // below.
            val line = readLine()?.trim()?.takeIf { it != "quit" } ?: break // stdin
            val code = KEYS[line]
            if (line.startsWith("scan ")) scanQrCode(line.substringAfter(' ').trim()) // a phone scans the code on screen
            else if (code != null) pressKey(code) // real input path of the window on top: focus search etc.
            else { println("keys: ${KEYS.keys.joinToString(" ")} scan <uid> quit"); continue }
            settle(); follow()
            if (stack.isEmpty()) println("---- [$line] no activity left") else show(line)
        }
        // Remaining controllers are destroyed from the top down.
        while (stack.isNotEmpty()) stack.removeLast().pause().stop().destroy()
    }

    /** Main-looper work due now and in the next 3 s (fake clock), again while other threads post to it (<= 2 s). */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
        val end = System.currentTimeMillis() + 2000
        do {
            looper.idle(); looper.idleFor(Duration.ofSeconds(3))
            looper.poll(300) // wall time: a response from OkHttp, Glide... threads posted to the main looper
        } while (!looper.isIdle && System.currentTimeMillis() < end)
        looper.idle()
    }

    private fun follow() { // started activities come to the front; a finished one gives way to the one below
        while (true) {
            // Starts made on the application context are taken before those made by the top
            // activity. Each one is delivered and the search begins again.
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?: stack.lastOrNull()?.let { shadowOf(it.get()).nextStartedActivity }
            if (started != null) { deliver(started); continue }
            // The last finishing activity is removed only once nothing is being started. The one
            // below comes back to the front only if the removed one was on top.
            val finished = stack.indexOfLast { it.get().isFinishing }
            if (finished < 0) return
            val wasTop = finished == stack.size - 1
            stack.removeAt(finished).windowFocusChanged(false).pause().stop().destroy()
            if (wasTop) stack.lastOrNull()?.restart()?.resume()?.windowFocusChanged(true)
            settle()
        }
    }

    /** As the manifest's launch mode says: to the activity on top (singleTop) or in the stack (singleTask), else a new one. */
    private fun deliver(intent: Intent) {
        val mode = RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0).launchMode
        val at = stack.indexOfLast { it.get().javaClass.name == intent.component!!.className }
        // singleTask reuses an instance anywhere in the stack; singleTop reuses only the top one.
        // Example: with the stack Main, Detail, Player and a singleTask Intent for Main, at is 0.
        // Player and Detail are destroyed, and Main, which lacks window focus, gets newIntent,
        // restart and resume.
        val reuse = at >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && at == stack.size - 1)
        if (!reuse) return open(intent)
        while (stack.size - 1 > at) stack.removeLast().windowFocusChanged(false).pause().stop().destroy()
        val top = stack.last()
        // The reused top still has window focus only when it was already on top. In that case it
        // is paused around newIntent instead of being restarted.
        if (top.get().hasWindowFocus()) top.pause().newIntent(intent).resume() else top.newIntent(intent).restart().resume()
        top.windowFocusChanged(true)
        settle()
    }

    private fun open(intent: Intent) {
        // The current top loses focus and is stopped before the new activity is built over it.
        stack.lastOrNull()?.windowFocusChanged(false)?.pause()?.stop()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false) // a TV: first focus goes to a view
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() creates, starts and resumes the activity, and the new top is then given window
        // focus.
        stack.addLast(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true))
        settle()
    }

    /**
     * A view counts as having text if it is a visible, non-blank TextView or if any visible
     * descendant is. show relies on this so that a focused container is named only when nothing
     * inside it prints.
     */
    private fun hasText(v: View): Boolean = v.visibility == View.VISIBLE &&
        (v is TextView && v.text.isNotBlank() || v is ViewGroup && (0 until v.childCount).any { hasText(v.getChildAt(it)) })

    private fun show(key: String) {
        val activity = stack.last().get()
        val decor = topWindow() // a dialog over the activity, or the activity's own window
        val focused = decor.findFocus()
        println("---- [$key] ${activity.javaClass.name}" + if (decor !== activity.window.decorView) " (dialog)" else "")
        fun walk(v: View, inFocus: Boolean) {
            if (v.visibility != View.VISIBLE) return
            // Everything inside the focused view is marked with >> as well.
            val f = inFocus || v === focused
            // Text is printed only if some part of the view lies on screen.
            if (v is TextView && v.text.isNotBlank() && v.getGlobalVisibleRect(Rect())) println((if (f) " >> " else "    ") + v.text)
            else if (v === focused && !hasText(v)) println(" >> <${v.javaClass.simpleName}>") // e.g. a book cover
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), f)
        }
        walk(decor, false)
        // A toast is reported once, when the count has grown since the previous print.
        if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
    }
}
