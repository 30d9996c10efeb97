// Stand-in for Baidu MTJ's analytics service com.baidu.mobstat.StatService (the SDK is not served here).
package com.baidu.mobstat

import android.content.Context

/**
 * App statistics: a session is counted at [start] only once the service is initialised with an
 * app key and the user has authorised collection.
 */
object StatService {

    var isAuthorized = false
        private set
    var appKey: String? = null
        private set
    var sessionCount = 0
        private set

    @JvmStatic
    fun setAuthorizedState(context: Context, authorized: Boolean) {
        isAuthorized = authorized
    }

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String) {
        this.appKey = appKey
    }

    @JvmStatic
    fun start(context: Context) {
        if (isAuthorized && !appKey.isNullOrEmpty()) sessionCount++
    }
}
