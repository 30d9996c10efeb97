package calendar

import android.content.Context

/**
 * Writes reminders and events into a calendar; each call says whether it was written.
 */
interface CalendarHelper {
    fun addReminder(context: Context, title: String, desc: String, startTime: String): Boolean
    fun addEvent(context: Context, event: CalendarEvent): Boolean
    fun saveEvent(context: Context, event: CalendarEvent): Boolean
}
