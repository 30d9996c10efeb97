package uischedulers

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

/**
 * The main (UI) thread scheduler.
 */
object UiSchedulers {
    fun main(): Scheduler = AndroidSchedulers.mainThread()
}
