package com.obvovo.shafa

import android.app.Activity
import android.content.Intent
import android.os.Looper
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
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration

/**
 * Paying for a plan through PayActivity and ShafaPayImpl, against the backend stand-in as user 1003 (kept for
 * pay tests; the paid order is VIP 1001's renewal, so the backend's users stay as found) and the billing
 * stand-in, which answers unpaid unless a test sets it paid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ShafaPayImplTest {
    private var token = ""

    @After
    fun signOut() {
        TVPayment.setPaidForTest(false)
        signOut(token)
    }

    @Test
    fun unpaidOrderFailsAndCloses() {
        logIn()
        val pay = payFor(1)
        assertTrue(pay.field("orderid").toString().isNotEmpty()) // created at the backend
        payScreenDone()
        idleMainUntil { pay.isFinishing }
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
        assertFalse(UserManager.getInstance().user.vip)
    }

    @Test
    fun paidOrderReturns273AndMakesTheUserVip() {
        TVPayment.setPaidForTest(true)
        logIn("1001")
        val pay = payFor(2)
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
        idleMainUntil { pay.isFinishing }
        assertEquals(5, pay.field("checkPayIndex"))
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.getInstance().user.vip)
    }

    @Test
    fun prepareRefusedWithoutSignIn() {
        val pay = Robolectric.buildActivity(PayActivity::class.java, Intent().putExtra("pid", 1)).setup().get()
        idleMainUntil { pay.isFinishing }
        assertEquals("获取订单失败，请重试", ShadowToast.getTextOfLatestToast())
        assertEquals("", pay.field("orderid"))
    }

    @Test
    fun planWithoutNameOrPriceCreatesNoOrder() {
        val body = """{"status":{"code":0,"msg":""},"data":{"goodsPid":"1","goodsCount":1}}""".toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { out -> out.write(body) } }
        server.start()
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val impl = ShafaPayImpl()
            impl.setPayParams("http://127.0.0.1:${server.address.port}", "?v=1")
            impl.start(activity, "1", "", null)
            idleMainUntil { activity.isFinishing }
            assertEquals("获取订单失败，请重试", ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop(0)
        }
    }

    /** Signs the device in as the user at the backend (a QR scan) and keeps the user as the app does. */
    private fun logIn(uid: String = "1003") {
        token = signIn(uid)
        UserManager.getInstance().user.apply { this.uid = uid; cToken = "ct-$uid"; token = this@ShafaPayImplTest.token }
    }

    /** PayActivity as the VIP screen starts it, once the order id from /shafa/setorderid has come back. */
    private fun payFor(pid: Int): PayActivity {
        val intent = Intent().putExtra("pid", pid).putExtra("from", VipActivity.FROM_MAIN)
        val pay = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        idleMainUntil { pay.field("orderid") != "" }
        return pay
    }

    /** The time a person spends at the billing SDK's screen passes. */
    private fun payScreenDone() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun PayActivity.field(name: String): Any =
        mPay.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(mPay)
}
