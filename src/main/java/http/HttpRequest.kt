package http

import common.RequestMethod
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * A request for ApiClient: the url, its query or form parameters, the method, whether the raw body
 * (not its text) goes to the converter, and where the work and the answer run.
 */
class HttpRequest(
    val url: String,
    val method: RequestMethod = RequestMethod.GET,
    val params: MutableMap<String, String> = mutableMapOf(),
    val returnSource: Boolean = false,
    val subscribeScheduler: Scheduler = Schedulers.io(),
    val observeScheduler: Scheduler = AndroidSchedulers.mainThread(),
)
