package wc

/**
 * A download of [url]. [isCancelable]: a later cancelable download of the same url cancels this
 * one (its answer is dropped). [isSync]: the download runs and answers on the caller's thread.
 * [value]: the value DownloadManager.save stores under [url] as a key.
 */
class DownloadRequest(
    val url: String,
    val isCancelable: Boolean = false,
    val isSync: Boolean = false,
    val value: Number? = null,
)
