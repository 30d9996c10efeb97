package app.common

import android.graphics.Bitmap
import gh.a_2
import logging.AppLog
import qg.b_2
import rg.g_2
import rg.h_2
import rg.k_2
import sg.c_2

object QRUtil {
    private var decoder : QRDecoder? = null

    /**
     * onResult gets exactly one string per call. "" means no decoder was set, the decode gave no
     * result, or an error occurred.
     */
    fun decode(bitmap: Bitmap, onResult: (String) -> Unit){
        g_2.d<String> { emitter: h_2<String> ->
            AppLog.logger.debugTagged("QRUtil", "当前线程名: ${Thread.currentThread()}")
            val result = decoder?.decode(bitmap)
            emitter.a(result ?: "")
            emitter.onComplete()
        }
            .n(a_2.b())
            .g(b_2.e())
            .a(ResultObserver(onResult));
    }

    fun setDecoder(qRDecoder: QRDecoder?){
        decoder = qRDecoder
    }

    private class ResultObserver(private val onResult : (String)->Unit) : k_2<String> {
        override fun b(error: Throwable) {
            AppLog.logger.debugTagged("QRUtil", "onError： $error")
            // Errors are also reported as "", so callers cannot tell them apart from an empty
            // decode.
            onResult("")
        }

        override fun a(s: String) {
            AppLog.logger.debugTagged("QRUtil", "onNext")
            onResult(s)
        }

        override fun c(d: c_2) {
            AppLog.logger.debugTagged("QRUtil", "onSubscribe")
        }

        override fun onComplete() {
            AppLog.logger.debugTagged("QRUtil", "onComplete")
        }
    }

}
