package util

import java.util.Locale

/**
 * Formats a play position in ms as mm:ss, or h:mm:ss from one hour on.
 */
object TimeFormatter {
    fun formatTime(timeMs: Long): String {
        val totalSeconds = if (timeMs > 0) timeMs / 1000 else 0
        val hours = totalSeconds / 3600
        val minutes = totalSeconds / 60 % 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }
}
