// Stand-in for HooSDK (com.zenbefen.hoosdk), the mini-program host SDK, which is not available
// here. It runs one mini-program at a time and hands the mini-program's "expand" method calls to
// the handler the app registered, returning the handler's answers to the caller.
package com.zenbefen.hoosdk.framework

import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.android.lib_architecture.interfaces.IHooExpandMethod

/**
 * The mini-program host.
 */
class HooSDK private constructor() {

    private var expandMethod: IHooExpandMethod? = null

    /** Id of the running mini-program, null when none runs. */
    @Volatile
    var runningAppId: String? = null
        private set

    /** Registers the app's handler of expand methods. */
    fun setExpandMethod(method: IHooExpandMethod) {
        expandMethod = method
    }

    /** Starts the mini-program [appId]. */
    fun open(appId: String) {
        runningAppId = appId
    }

    /**
     * A call from the running mini-program: hands [methodName] with its JSON [arguments] to the
     * registered handler; [onResult] gets each answer. Throws when no handler is registered.
     */
    fun callExpandMethod(methodName: String, arguments: String, onResult: (String) -> Unit) {
        val handler = expandMethod ?: throw IllegalStateException("no expand method registered")
        handler.callExpandMethod(methodName, arguments, object : HooAidlCallback.Stub() {
            override fun callback(result: String?) {
                onResult(result ?: "")
            }
        })
    }

    /** Closes the running mini-program. */
    fun close() {
        runningAppId = null
    }

    companion object {
        private val instance = HooSDK()

        @JvmStatic
        fun getInstance(): HooSDK = instance
    }
}
