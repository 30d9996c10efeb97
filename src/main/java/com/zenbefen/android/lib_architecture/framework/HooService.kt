package com.zenbefen.android.lib_architecture.framework

import android.app.Service
import android.content.Intent
import android.os.IBinder
import dravonor.DravoNorFunctionUtil

/**
 * The app's mini-program service: answers HooAidlInterface calls by dispatching them in this
 * process, the same way a direct call is dispatched.
 */
class HooService : Service() {

    private val binder = object : HooAidlInterface.Stub() {
        override fun callHooExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback) {
            DravoNorFunctionUtil.dispatchMethod(methodName, arguments, callback)
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder
}
