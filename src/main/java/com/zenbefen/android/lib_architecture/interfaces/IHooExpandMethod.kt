package com.zenbefen.android.lib_architecture.interfaces

import com.zenbefen.android.lib_architecture.framework.HooAidlCallback

/**
 * The app's handler of mini-program "expand" methods, registered with the mini-program host.
 */
interface IHooExpandMethod {
    fun callExpandMethod(methodName: String, arguments: String, callback: HooAidlCallback)
}
