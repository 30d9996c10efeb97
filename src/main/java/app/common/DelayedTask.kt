/*
 * Runs one callback after a delay through an RxJava timer and keeps the subscription so that it
 * can be cancelled. schedule subscribes to Observable.timer, and onSubscribe stores the
 * Disposable. dispose cancels whichever subscription was stored last, and the observer also calls
 * it once the timer completes or fails.
 */
package app.common

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class DelayedTask {
    private var disposable: Disposable? = null

    fun dispose() {
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }

    fun schedule(
        action: () -> Unit,
        delayMillis: Long,
        subscribeOn: Scheduler = Schedulers.io(),
        observeOn: Scheduler = AndroidSchedulers.mainThread(),
    ) {
        // The action runs on the observeOn scheduler, which by default is the Android main thread.
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(aLong: Long) {
                    action.invoke()
                }

                override fun onComplete() {
                    dispose()
                }

                override fun onError(e: Throwable) {
                    dispose()
                }
            })
    }
}
