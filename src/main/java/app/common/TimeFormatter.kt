/*
 * Turns a millisecond timestamp into a relative Chinese label: hours ago, minutes ago, just now,
 * yesterday with a time, or a month-day time.
 */
package app.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {
    fun formatTimestamp(timestamp: Long): String {
        val now = System.currentTimeMillis()
        val diff = timestamp - now

        val today = Date(now)
        val startOfToday = today.hours * 60*60+today.minutes*60+today.seconds
        // result adds the milliseconds since local midnight to diff. At 10:00, a 07:30 timestamp
        // gives -9000000 + 36000000, which is non-negative and yields "2小时前". A timestamp from
        // 22:00 the day before gives -7200000, which falls in the yesterday branch.
        val result = diff + startOfToday*1000
        return if (result >= 0L) {
            when {
                Math.abs(diff) > 3600_000L -> "${Math.abs(diff)/3600_000L}小时前"
                Math.abs(diff) > 60_000L -> "${Math.abs(diff)/60_000L}分钟前"
                else -> "刚刚"
            }
        }else if(result in -86400000L..< 0L){
             "昨天 ${SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))}"
        } else {
            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
        }
    }
}
