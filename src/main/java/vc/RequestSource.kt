package vc

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Where a request is answered from; [scheduler] is the thread pool its work runs on.
 */
enum class RequestSource {
    Network;

    val scheduler: Scheduler
        get() = Schedulers.io()
}
