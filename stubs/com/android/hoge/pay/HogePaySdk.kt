// Stand-in for the payment SDK behind pay.PayManager (the billing service, not served).
package com.android.hoge.pay

import org.json.JSONObject

/**
 * Billing: takes an order and answers its outcome. It charges nothing, so every order answers
 * unpaid (an empty order fails); only a test may set another answer through [setAnswer].
 */
object HogePaySdk {
    const val STATUS_UNPAID = "0"
    const val STATUS_PAID = "1"
    const val STATUS_FAILED = "-1"

    @Volatile
    private var status = STATUS_UNPAID

    @Volatile
    private var message = "unpaid"

    /** For tests only: the answer that the following orders get. */
    fun setAnswer(status: String, message: String) {
        this.status = status
        this.message = message
    }

    /** Takes the order of [channel] with [orderInfo] and answers its outcome to [listener]. */
    fun pay(channel: String, orderInfo: String, listener: (JSONObject) -> Unit) {
        val result = JSONObject()
        result.put("channel", channel)
        if (orderInfo.isBlank()) {
            result.put("status", STATUS_FAILED)
            result.put("message", "no order")
        } else {
            result.put("status", status)
            result.put("message", message)
        }
        listener.invoke(result)
    }
}
