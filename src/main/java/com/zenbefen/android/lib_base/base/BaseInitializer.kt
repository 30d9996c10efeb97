package com.zenbefen.android.lib_base.base

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import androidx.startup.Initializer
import logging.AppLog

/**
 * Base of the app's androidx.startup initializers. create() runs [preInitialize] and then
 * [initializeInternal]. One that [needUserPrivacy] skips the second step here: it registers itself
 * with privacy.PrivacyHub in preInitialize, which runs it once privacy is agreed. One that is
 * [onlyInitializeInMainProcess] does nothing in other processes.
 */
abstract class BaseInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        if (onlyInitializeInMainProcess() && !isMainProcess(context)) {
            AppLog.debug(TAG, "${javaClass.simpleName} skipped outside the main process")
            return
        }
        preInitialize(context)
        if (!needUserPrivacy()) {
            initializeInternal(context)
        }
    }

    open fun preInitialize(context: Context) {
        AppLog.debug(TAG, "${javaClass.simpleName} preInitialize")
    }

    open fun initializeInternal(context: Context) {
        AppLog.debug(TAG, "${javaClass.simpleName} initialize")
    }

    open fun onlyInitializeInMainProcess(): Boolean = false

    open fun needUserPrivacy(): Boolean = false

    override fun dependencies(): List<Class<out Initializer<*>?>> = emptyList()

    private fun isMainProcess(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val process = manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }
        // An unknown process counts as the main one.
        return process == null || process.processName == context.packageName
    }

    private companion object {
        const val TAG = "BaseInitializer"
    }
}
