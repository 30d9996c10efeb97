package webbridge

import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Pay: unifyPay takes the billing answer (unpaid) back to the page; an empty order fails. */
@RunWith(RobolectricTestRunner::class)
class PayBridgeTest {
    @Test
    fun unifyPay() {
        val page = Page()
        val answer = JSONObject(page.ask("unifyPay", "{\"orderId\":\"42\",\"amount\":\"1.00\"}").toString())
        assertEquals("unify", answer.getString("channel"))
        assertEquals("0", answer.getString("status"))
        Thread.sleep(2) // the next order gets its own pay key
        assertEquals("-1", JSONObject(page.ask("unifyPay", "").toString()).getString("status"))
    }
}
