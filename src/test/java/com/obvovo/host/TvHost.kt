/*
 * Helpers shared by the host UI tests. idleMainUntil drives the paused main looper until a
 * condition holds, and topWindow and pressKey send remote keys through whichever window is on top.
 * The rest reach the backend through the JVM's HTTP proxy settings, to sign a user in or out for
 * this device's mid or to cut the backend off for a block of code. signIn needs its scan to reach
 * the backend before the login call, and backendDown waits for API calls in flight before it moves
 * the proxy port.
 */
package com.obvovo.host

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.test.platform.app.InstrumentationRegistry
import com.obvovo.common.SimpleHttpClient
import com.obvovo.http.ApiClient
import com.obvovo.session.UserManager
import com.obvovo.utils.DeviceInfo
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedLooper
import java.net.ServerSocket
import java.net.URL

/**
 * Runs the main looper until [done]: background threads (OkHttp, Glide) post to it meanwhile. poll() sleeps
 * until something is posted (at most 50 ms of wall time); fails after [timeoutMs].
 */
fun idleMainUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // The cast needs Robolectric's paused looper mode; under the legacy mode shadowOf gives
    // another shadow type, and this throws ClassCastException.
    val looper = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
    // The default 10_000 ms is 10_000_000_000 ns after the start.
    val deadline = System.nanoTime() + timeoutMs * 1_000_000
    // Idled once first, so a condition that already-posted work makes true returns without a poll.
    looper.idle()
    while (!done()) {
        // The deadline is checked before each wait, so a failure can come up to one 50 ms poll,
        // plus the idle after it, late.
        check(System.nanoTime() < deadline) { "main looper: condition not met within $timeoutMs ms" }
        looper.poll(50)
        // poll only waits for a post; idle then runs everything due, including any work that post
        // started.
        looper.idle()
    }
}

/**
 * The window on top: a dialog of the top activity (even one shown while the activity was being created, so
 * added before its window), else the activity's own window.
 */
fun topWindow(): View {
    // windowViews keeps windows in the order they were added; hidden ones are dropped here.
    val shown = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
    // The activity window added last; last throws NoSuchElementException when no activity window
    // is shown.
    val activity = shown.last { type(it) == WindowManager.LayoutParams.TYPE_BASE_APPLICATION }
    val token = (activity.layoutParams as WindowManager.LayoutParams).token
    // A dialog of that activity carries the activity window's token. Matching on the token rather
    // than on position is what still finds a dialog that was added before its activity's window.
    return shown.lastOrNull { type(it) != WindowManager.LayoutParams.TYPE_BASE_APPLICATION &&
        (it.layoutParams as WindowManager.LayoutParams).token == token } ?: activity
}

private fun type(window: View) = (window.layoutParams as WindowManager.LayoutParams).type

/** A remote key, down and up, through the real input path of the window on top (focus search and all). */
fun pressKey(code: Int) {
    // Set before focus is given, so the view tree treats the keys as coming from a remote and
    // moves focus by key, not by touch.
    InstrumentationRegistry.getInstrumentation().setInTouchMode(false) // a TV is not in touch mode
    val root = topWindow().viewRootImpl
    root.windowFocusChanged(true) // ViewRootImpl drops keys while its window has no focus
    // Runs what the focus change posted, before any key arrives.
    shadowOf(Looper.getMainLooper()).idle()
    // The same key code goes down and then up, as one press with no repeats.
    for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) root.dispatchInputEvent(KeyEvent(action, code))
    // Runs the handlers the keys started, so the caller sees their effect.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The app's API host, answered by the backend stand-in through the JVM's proxy settings. */
const val API = "http://api.backend.example"

/** Stands in for [uid] scanning this device's QR code in WeChat. */
fun scanQrCode(uid: String) = URL("$API/standin/scan?token=${DeviceInfo.getMid()}&uid=$uid").readText()

/** Signs [uid] in on the backend stand-in for this device, as its QR scan and the login poll do: the token. */
fun signIn(uid: String): String {
    // Must come first: for a mid with no scan, the backend answers the login call with a status
    // only, and getJSONObject("data") would throw.
    scanQrCode(uid)
    // The backend hands the scanned user a new token; the caller later passes it to signOut.
    return JSONObject(URL("$API/login/auth?type=qrcode&token=${DeviceInfo.getMid()}").readText())
        .getJSONObject("data").getString("token")
}

/** Logs [token]'s user out on the backend stand-in, and the app's user out of memory (it outlives the test). */
fun signOut(token: String = UserManager.getInstance().user.token) {
    // The token goes in the x-token header, which is how the backend finds the session to end.
    SimpleHttpClient.post("$API/loginout", mapOf("x-token" to token), emptyMap())
    // Cleared locally whatever the backend replied.
    UserManager.getInstance().user.clean()
}

/** Runs [block] with the backend stand-in out of reach: the JVM's proxy settings point at a closed port. */
fun <T> backendDown(block: () -> T): T {
    val client = ApiClient.holder.instance.okHttpClient
    // Waits for API calls already running, so the port change below cuts none of them off.
    idleMainUntil { client.dispatcher().runningCallsCount() == 0 }
    client.connectionPool().evictAll() // no connection to the stand-in is reused
    val port = System.getProperty("http.proxyPort")
    // ServerSocket(0) takes a free port and closes it at once, so nothing listens there and each
    // request is refused.
    System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
    try {
        return block()
    } finally {
        // Put back even when block throws, so later code reaches the backend again.
        System.setProperty("http.proxyPort", port)
    }
}
