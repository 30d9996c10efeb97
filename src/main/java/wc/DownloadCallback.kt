package wc

import vc.Observer
import vc.Transformer

/**
 * Where a download goes: [transformer] turns the response body into the result (then it must write
 * any file itself); without one the body is written to [cacheFileName] in [cachePath] and the file
 * is the result. [observer] gets the result, cast to [clazz].
 */
class DownloadCallback<T>(
    val clazz: Class<T>,
    val transformer: Transformer<Any, T>? = null,
    val observer: Observer<T>,
    val cachePath: String = "",
    val cacheFileName: String = "",
)
