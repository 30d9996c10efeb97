package http

import vc.Transformer

/**
 * How ApiClient answers a request: [converter] turns the body (its text, or the body itself when
 * the request asks for the source) into the result for [callback]; a download is written to
 * [fileName] in [fileDir].
 */
class HttpResponse<R>(
    val converter: Transformer<Any, R>,
    val callback: HttpCallback,
    val fileDir: String = "",
    val fileName: String = "",
)
