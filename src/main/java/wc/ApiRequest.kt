package wc

import common.RequestMethod

/**
 * A request to an API: [url] with [params] sent by [method]; as a stored entry, [url] is the
 * entry's id and [status] its state.
 */
class ApiRequest(
    val url: String,
    val params: Map<String, String> = emptyMap(),
    val method: RequestMethod = RequestMethod.GET,
    val status: Int = 0,
)
