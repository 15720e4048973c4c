/*
 * Tests payment in two ways. The first tests run PayActivity whole against the backend the JVM's
 * proxy reaches, with TVPayment.setPaidForTest choosing what the billing SDK reports and
 * reflection reading ShafaPayImpl's private fields. The later tests drive ShafaPayImpl alone
 * against a fresh local HttpServer whose replies each test chooses. There,
 * ShadowPausedAsyncTask.overrideExecutor holds every AsyncTask's background work in tasks, so a
 * test decides when each request and its result run. After each test the paid flag is reset, the
 * user is signed out and the local servers are stopped.
 */
package com.obvovo.shafa

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import com.obvovo.activity.PayActivity
import com.obvovo.activity.VipActivity
import com.obvovo.host.API
import com.obvovo.host.idleMainUntil
import com.obvovo.host.signIn
import com.obvovo.host.signOut
import com.obvovo.session.UserManager
import com.sun.net.httpserver.HttpServer
import com.xmxgame.pay.TVPayment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration

/**
 * Paying for a plan through PayActivity and ShafaPayImpl, against the backend stand-in as user 1003 (kept for
 * pay tests; the paid order is VIP 1001's renewal, so the backend's users stay as found) and the billing
 * stand-in, which answers unpaid unless a test sets it paid; the order's replies that the backend does not give, from a
 * local server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ShafaPayImplTest {
    /**
     * Stays "" in tests that never sign in; signOut then sends the empty token, and the backend
     * finds no session for it.
     */
    private var token = ""

    @After
    fun signOut() {
        // setPaidForTest sets a static flag, so it is put back to unpaid for the next test.
        TVPayment.setPaidForTest(false)
        signOut(token)
    }

    @Test
    fun unpaidOrderFailsAndCloses() {
        logIn()
        // Plan 1; payFor returns only once the backend has given an order id.
        val pay = payFor(1)
        assertTrue(pay.field("orderid").toString().isNotEmpty()) // created at the backend
        // The SDK screen's time passes, and since the order is unpaid it reports failure.
        payScreenDone()
        idleMainUntil { pay.isFinishing }
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast())
        // A failed payment closes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
        assertFalse(UserManager.getInstance().user.vip)
    }

    @Test
    fun paidOrderReturns273AndMakesTheUserVip() {
        TVPayment.setPaidForTest(true)
        logIn("1001")
        val pay = payFor(2)
        // Marks the order paid at the backend and sets its user's is_vip, before the app checks
        // the status.
        URL("$API/standin/paid?orderid=${pay.field("orderid")}").readText() // the billing service's notice
        payScreenDone()
        idleMainUntil { pay.isFinishing }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertEquals(273, shadowOf(pay).resultCode)
        assertTrue(UserManager.getInstance().user.vip)
    }

    @Test
    fun unpaidStatusIsRetriedFiveTimesThenFails() {
        TVPayment.setPaidForTest(true) // the SDK says paid, the backend never got the notice
        logIn()
        val pay = payFor(1)
        payScreenDone()
        // While the activity is still open, also runs payScreenDone and still yields false. Every
        // check thus moves the looper clock on 1 s, and the 3 s retries come due without real
        // waiting; 30 s of wall time bounds the loop.
        idleMainUntil(30_000) { pay.isFinishing || false.also { payScreenDone() } } // each 227 is asked again 3 s later
        // Read by reflection: five status checks, each answered unpaid, since the backend never
        // got a notice.
        assertEquals(5, pay.field("checkPayIndex"))
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.getInstance().user.vip)
    }

    @Test
    fun prepareRefusedWithoutSignIn() {
        // There is no logIn, so the request carries no token and the backend refuses to prepare
        // the order.
        val pay = Robolectric.buildActivity(PayActivity::class.java, Intent().putExtra("pid", 1)).setup().get()
        idleMainUntil { pay.isFinishing }
        assertEquals("获取订单失败，请重试", ShadowToast.getTextOfLatestToast())
        // No order was created.
        assertEquals("", pay.field("orderid"))
    }

    @Test
    fun planWithoutNameOrPriceCreatesNoOrder() {
        // Every path gets this reply, which has no goodsName or goodsPrice. payAgainst has already
        // handled it by the time it returns.
        val activity = payAgainst { _, _ -> """{"status":{"code":0,"msg":""},"data":{"goodsPid":"1","goodsCount":1}}""" }
        assertTrue(activity.isFinishing)
        assertEquals("获取订单失败，请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paymentReportedBeforeTheOrderIdIsCheckedUnderIt() {
        // After payAgainst the plan has been read, and the order id upload waits in tasks.
        payAgainst(::reply)
        payScreenDone() // the SDK reports paid while the order id upload is on its way
        // Runs the upload, then the status check the paid report started, under order "7".
        runTasks()
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun orderIdUploadThatFailedIsSentAgainOncePaid() {
        var uploads = 0
        // The first upload gets HTML instead of JSON and later ones the normal reply; uploads
        // counts both.
        payAgainst { path, orderid ->
            if (path == "/shafa/setorderid" && ++uploads == 1) "<html>502 Bad Gateway</html>" else reply(path, orderid)
        }
        // The failed upload runs now. The SDK then reports paid, and the next runTasks sends the
        // upload a second time.
        runTasks()
        payScreenDone()
        runTasks()
        assertEquals("支付成功 2", "${ShadowToast.getTextOfLatestToast()} $uploads")
    }

    @Test
    fun orderStatusThatCantBeReadFails() {
        // Status replies are HTML, so they can't be read as JSON.
        val activity = payAgainst { path, orderid -> if (path == "/order/status") "<html>busy</html>" else reply(path, orderid) }
        runTasks()
        payScreenDone()
        runTasks()
        // Toast and finishing state go into one string, so a failure shows both.
        assertEquals("支付失败，请重试 true", "${ShadowToast.getTextOfLatestToast()} ${activity.isFinishing}")
    }

    @Test
    fun unpaidStatusIsAskedAgainSecondsLater() {
        // Until it is set below, every status check gets 227, unpaid.
        var noticeAt = Long.MAX_VALUE // when the billing service's notice reaches the server
        payAgainst { path, orderid ->
            if (path == "/order/status" && SystemClock.uptimeMillis() < noticeAt) """{"status":{"code":227}}""" else reply(path, orderid)
        }
        runTasks()
        payScreenDone()
        // The notice lands 2 s after the SDK's report. The first check, run next, gets 227 and
        // posts a retry 3 s later. idleFor(3 s) passes the 2 s mark and lets that retry start, and
        // the last runTasks gets the paid reply.
        noticeAt = SystemClock.uptimeMillis() + 2000
        runTasks()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        runTasks()
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
    }

    /** Signs the device in as the user at the backend (a QR scan) and keeps the user as the app does. */
    private fun logIn(uid: String = "1003") {
        // Kept for signOut after the test.
        token = signIn(uid)
        // The in-memory user gets the same uid and token the backend knows, so the app's requests
        // carry that token.
        UserManager.getInstance().user.apply { this.uid = uid; cToken = "ct-$uid"; token = this@ShafaPayImplTest.token }
    }

    /** PayActivity as the VIP screen starts it, once the order id from /shafa/setorderid has come back. */
    private fun payFor(pid: Int): PayActivity {
        val intent = Intent().putExtra("pid", pid).putExtra("from", VipActivity.FROM_MAIN)
        val pay = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        // Waits in wall time while the real HTTP calls run, until the order id has been read into
        // ShafaPayImpl.
        idleMainUntil { pay.field("orderid") != "" }
        return pay
    }

    /** The time a person spends at the billing SDK's screen passes. */
    private fun payScreenDone() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The AsyncTasks' background work, held until [runTasks], as the one background thread they share. */
    private val tasks = ArrayDeque<Runnable>()

    /** Runs the background work held, then the results on the main looper, until no more is started. */
    private fun runTasks() {
        // Work that the results start is queued again, so the outer loop goes on until an idle
        // queues nothing. Within one pass, tasks run first in, first out.
        while (tasks.isNotEmpty()) {
            while (tasks.isNotEmpty()) tasks.removeFirst().run()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * ShafaPayImpl paying for plan 1 (the billing stand-in set paid) against a local server whose [answer] replies to
     * each path and orderid query: once the plan's reply is read, the order is created and its id upload waits.
     */
    private fun payAgainst(answer: (String, String) -> String): Activity {
        TVPayment.setPaidForTest(true)
        // From here on, AsyncTask background work goes into tasks instead of running, and nothing
        // runs until a test takes it out.
        ShadowPausedAsyncTask.overrideExecutor { tasks += it }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = answer(ex.requestURI.path, ex.requestURI.query.substringAfter("orderid=", "")).toByteArray()
            // Sent with its exact length.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // Kept so stopServers shuts it down after the test.
        servers += server
        // A bare Activity is enough for ShafaPayImpl here, and the returned one shows whether it
        // was finished.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Points ShafaPayImpl at this server, then starts paying for plan "1".
        ShafaPayImpl().apply { setPayParams("http://127.0.0.1:${server.address.port}", "?v=1"); start(activity, "1", "", null) }
        // The first held task is the plan request. It runs here, and idle handles its reply, which
        // starts the order id upload and leaves it in tasks for the test.
        tasks.removeFirst().run()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private val servers = mutableListOf<HttpServer>()

    @After
    fun stopServers() = servers.forEach { it.stop(0) }

    /** A server's replies for plan 1, whose order is "7" and paid. */
    private fun reply(path: String, orderid: String) = when {
        path == "/plan/prepare" -> """{"status":{"code":0},"data":{"goodsPid":"1","goodsName":"月卡","goodsPrice":30}}"""
        path == "/shafa/setorderid" -> """{"status":{"code":0},"data":{"orderid":"7"}}"""
        // Any other path that asks about order "7", the order status among them, gets code 0:
        // paid.
        orderid == "7" -> """{"status":{"code":0}}"""
        else -> """{"status":{"code":404}}"""
    }

    /**
     * getDeclaredField finds only fields declared on mPay's own class, not inherited ones, and
     * throws NoSuchFieldException for a name it lacks.
     */
    private fun PayActivity.field(name: String): Any =
        mPay.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(mPay)
}
