package wc

import vc.HttpMethod

/**
 * A request to an API: [url] with [params] sent by [method]; as a stored entry, [url] is the
 * entry's id and [status] its state.
 */
class ApiRequest(
    val url: String,
    val params: Map<String, String> = emptyMap(),
    val method: HttpMethod = HttpMethod.GET,
    val status: Int = 0,
)
