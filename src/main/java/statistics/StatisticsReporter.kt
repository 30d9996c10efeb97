package statistics

import android.content.Context

/**
 * Sends a mini-program's statistics data; it goes the same way as the web pages' data.
 */
object StatisticsReporter {
    fun report(context: Context, data: String) {
        StatisticsHelper.send(context, data)
    }
}
