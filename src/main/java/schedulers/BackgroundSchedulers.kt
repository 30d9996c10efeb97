package schedulers

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * RxJava's background schedulers.
 */
object BackgroundSchedulers {
    /** For blocking I/O work. */
    fun io(): Scheduler = Schedulers.io()
}
