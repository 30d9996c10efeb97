/*
 * Adapts a DownloadTarget to vc.DownloadManager: its onNext function is wrapped in an Observer,
 * and its class, converter, folder and file name go into a DownloadCallback.
 */
package download

import downloadtask.DownloadTarget
import vc.DownloadManager
import vc.Observer
import vc.RequestSource
import wc.DownloadCallback
import wc.DownloadRequest

/**
 * Downloads a request into a [DownloadTarget]; hands on to vc.DownloadManager.
 */
object Downloader {
    fun <T> download(request: DownloadRequest, target: DownloadTarget<T>, source: RequestSource) {
        // Only onNext is forwarded, so the target hears results and nothing else.
        val observer = object : Observer<T> {
            override fun onNext(t: T) = target.onNext(t)
        }
        DownloadManager.download(
            request,
            DownloadCallback(target.clazz, target.converter, observer, target.dir, target.fileName),
            source
        )
    }
}
