// Stand-in for the payment SDK behind pay.PayManager (the billing service, not served).
package com.android.hoge.pay

import org.json.JSONObject

/**
 * Billing: takes an order and answers its outcome. It charges nothing, so every order answers
 * unpaid (an empty order fails).
 */
object HogePaySdk {
    const val STATUS_UNPAID = "0"
    const val STATUS_FAILED = "-1"

    /** Takes the order of [channel] with [orderInfo] and answers its outcome to [listener]. */
    fun pay(channel: String, orderInfo: String, listener: (JSONObject) -> Unit) {
        val result = JSONObject()
        result.put("channel", channel)
        if (orderInfo.isBlank()) {
            result.put("status", STATUS_FAILED)
            result.put("message", "no order")
        } else {
            result.put("status", STATUS_UNPAID)
            result.put("message", "unpaid")
        }
        listener.invoke(result)
    }
}
