// Stand-in for the statistics SDK behind bc.StatisticManager (the maker's analytics service, not served here).
package jd

import android.content.Context
import java.io.File
import org.json.JSONObject

/**
 * Collects statistics events: each event (a JSON object) is stamped with its time, kept and
 * appended as one line to `hmas_statistics.log` in the app's files folder.
 */
class StatisticSdk(context: Context) {

    private val logFile = File(context.applicationContext.filesDir, "hmas_statistics.log")

    val events = ArrayList<JSONObject>()

    /** Records one event; false when [data] is not a JSON object. */
    fun track(data: String): Boolean {
        val event = try {
            JSONObject(data)
        } catch (e: Exception) {
            return false
        }
        event.put("time", System.currentTimeMillis())
        events.add(event)
        logFile.appendText(event.toString() + "\n")
        return true
    }
}
