package bc

import jd.StatisticSdk
import logging.AppLog

/**
 * Hands the pages' statistics data (`sendHMASStatisticsData`) to the statistics SDK, which
 * StatisticSDKInitializer installs after privacy is agreed. Data sent before that is dropped.
 */
object StatisticManager {

    private var sdk: StatisticSdk? = null

    fun setSdk(sdk: StatisticSdk) {
        this.sdk = sdk
    }

    /** True when the SDK took [data] (a JSON object). */
    fun track(data: String): Boolean {
        val sdk = sdk ?: return false.also { AppLog.debugTagged("StatisticManager", "SDK not installed, dropped") }
        return sdk.track(data)
    }
}
