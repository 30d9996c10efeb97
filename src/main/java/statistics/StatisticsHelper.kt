package statistics

import android.content.Context
import bc.StatisticManager

/**
 * Sends statistics data (a JSON object) from a web page or a mini-program to the statistics SDK.
 */
object StatisticsHelper {
    fun send(context: Context, data: String) {
        StatisticManager.track(data)
    }
}
