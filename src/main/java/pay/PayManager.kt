package pay

import com.android.hoge.pay.HogePaySdk
import com.zenbefen.android.lib_architecture.model.PayRequest
import org.json.JSONObject
import zb.EventBus

/**
 * Starts payments through the payment SDK; each outcome (JSON) is posted on the event bus under
 * the request's pay key, where the page that asked waits for it.
 */
object PayManager {
    fun pay(channel: String, request: PayRequest) {
        HogePaySdk.pay(channel, request.arguments) { result ->
            EventBus.get(request.payKey, JSONObject::class.java, null).post(result)
        }
    }
}
