package app.common

import gh.a_2
import qg.b_2
import rg.g_2
import rg.k_2
import rg.l_2
import sg.c_2
import java.util.concurrent.TimeUnit

class DelayedTask {
    /**
     * Holds only the latest subscription. Scheduling again before the delay ends replaces it, so
     * dispose() then cancels only the newest one.
     */
    private var disposable: c_2? = null

    /**
     * Does nothing before any schedule or once the subscription is already disposed.
     */
    fun dispose() {
        if (disposable != null) {
            if (!disposable!!.d()) {
                disposable!!.dispose()
            }
        }
    }

    fun schedule(
        action: () -> Unit,
        delayMillis: Long,
        subscribeOn: l_2 = a_2.b(),
        observeOn: l_2 = b_2.e(),
    ) {
        g_2.o(delayMillis, TimeUnit.MILLISECONDS)
            .n(subscribeOn)
            .g(observeOn)
            .a(object : k_2<Long> {
                override fun c(disposable1: c_2) {
                    disposable = disposable1
                }

                override fun a(aLong: Long) {
                    action.invoke()
                }

                override fun onComplete() {
                    dispose()
                }

                override fun b(e: Throwable) {
                    dispose()
                }
            })
    }
}
