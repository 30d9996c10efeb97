package downloadtask

import vc.Transformer

/**
 * What a download makes: the response is turned into a [clazz] result by [converter] (which writes
 * the file [fileName] in [dir] when it makes one) and handed to [onNext].
 */
class DownloadTarget<T>(
    val clazz: Class<T>,
    val converter: Transformer<Any, T>,
    val onNext: (T) -> Unit,
    val dir: String = "",
    val fileName: String = "",
)
