package reactive

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * Creates RxJava streams from an emitting block.
 */
object Stream {
    fun <T : Any> create(source: ObservableOnSubscribe<T>): Observable<T> = Observable.create(source)
}
