/*
 * Decodes a QR code from a Bitmap on the io scheduler and hands the text back on the main thread.
 * decode wraps the shared decoder in an Observable. ResultObserver forwards the emitted text to
 * the callback, or an empty string on error.
 */
package app.common

import android.graphics.Bitmap
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import logging.AppLog

object QRUtil {
    /**
     * Every decode call shares this decoder. Until setDecoder supplies a non-null decoder, each
     * decode reports an empty string.
     */
    private var decoder : QRDecoder? = null

    fun decode(bitmap: Bitmap, onResult: (String) -> Unit){
        Observable.create<String> { emitter: ObservableEmitter<String> ->
            AppLog.debugTagged("QRUtil", "当前线程名: ${Thread.currentThread()}")
            // An exception thrown here reaches ResultObserver.onError, so the caller receives ""
            // both for a failure and for no result.
            val result = decoder?.decode(bitmap)
            emitter.onNext(result ?: "")
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultObserver(onResult));
    }

    fun setDecoder(qRDecoder: QRDecoder?){
        decoder = qRDecoder
    }

    private class ResultObserver(private val onResult : (String)->Unit) : Observer<String> {
        override fun onError(error: Throwable) {
            AppLog.debugTagged("QRUtil", "onError： $error")
            onResult("")
        }

        override fun onNext(s: String) {
            AppLog.debugTagged("QRUtil", "onNext")
            onResult(s)
        }

        override fun onSubscribe(d: Disposable) {
            AppLog.debugTagged("QRUtil", "onSubscribe")
        }

        override fun onComplete() {
            AppLog.debugTagged("QRUtil", "onComplete")
        }
    }

}
