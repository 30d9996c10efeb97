package calendar

/**
 * An event for the system calendar; times are epoch milliseconds or "yyyy-MM-dd HH:mm[:ss]" text.
 */
class CalendarEvent(
    val title: String,
    val desc: String,
    val userName: String,
    val startTime: String,
    val endTime: String,
)
