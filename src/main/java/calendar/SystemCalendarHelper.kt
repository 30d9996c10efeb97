/*
 * Writes reminders and events into the device calendar through the CalendarContract content
 * provider. New events go through insertEvent, which checks both calendar permissions and takes
 * the calendar from calendarId: the first one the provider lists, or a newly created local one. It
 * returns the new row id, which addReminder uses to attach an alert. parseTime turns the text
 * times into epoch milliseconds. An unreadable start fails the call, and an unreadable end falls
 * back to the start plus HOUR.
 */
package calendar

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Writes into the system calendar through CalendarContract, in a local "app" calendar that it
 * creates when missing. Needs the calendar permissions; without them nothing is written.
 */
object SystemCalendarHelper : CalendarHelper {

    private const val ACCOUNT = "hmas"
    /**
     * One hour in milliseconds, the length of a reminder's event and of any event whose end is
     * missing or unreadable.
     */
    private const val HOUR = 60 * 60 * 1000L

    override fun addReminder(context: Context, title: String, desc: String, startTime: String): Boolean {
        val start = parseTime(startTime) ?: return false
        val eventId = insertEvent(context, title, desc, start, start + HOUR) ?: return false
        val reminder = ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            // Zero minutes before the start, so the alert fires at the event's start time.
            put(CalendarContract.Reminders.MINUTES, 0)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        return context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null
    }

    override fun addEvent(context: Context, event: CalendarEvent): Boolean {
        val start = parseTime(event.startTime) ?: return false
        val end = parseTime(event.endTime) ?: start + HOUR
        return insertEvent(context, event.title, description(event), start, end) != null
    }

    /** Like [addEvent], but an event with the same title and start is updated instead of doubled. */
    override fun saveEvent(context: Context, event: CalendarEvent): Boolean {
        // Checked here, before the Events query, because the query itself needs the read
        // permission and insertEvent's own check comes too late for it.
        if (!granted(context)) return false
        val start = parseTime(event.startTime) ?: return false
        val end = parseTime(event.endTime) ?: start + HOUR
        val resolver = context.contentResolver
        // Matches on the exact title and the start in milliseconds. Saving the same title and
        // start twice finds the first row and updates it instead of inserting a second event.
        val existing = resolver.query(
            CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events._ID),
            "${CalendarContract.Events.TITLE} = ? AND ${CalendarContract.Events.DTSTART} = ?",
            arrayOf(event.title, start.toString()), null
        )?.use { if (it.moveToFirst()) it.getLong(0) else null }
        if (existing == null) return insertEvent(context, event.title, description(event), start, end) != null
        // Only the description and end are written, since the title and start already match the
        // found row.
        val values = ContentValues().apply {
            put(CalendarContract.Events.DESCRIPTION, description(event))
            put(CalendarContract.Events.DTEND, end)
        }
        val uri = Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, existing.toString())
        return resolver.update(uri, values, null, null) > 0
    }

    private fun description(event: CalendarEvent) =
        if (event.userName.isEmpty()) event.desc else "${event.desc}\n${event.userName}"

    private fun granted(context: Context) = listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        .all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    private fun insertEvent(context: Context, title: String, desc: String, start: Long, end: Long): Long? {
        if (!granted(context)) return null
        val calendarId = calendarId(context) ?: return null
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, desc)
            put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, end)
            put(CalendarContract.Events.HAS_ALARM, 1)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        // The returned URI ends in the new row id, so a URI ending "/42" gives 42. A null URI or a
        // non-numeric segment gives null.
        return context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)?.lastPathSegment?.toLongOrNull()
    }

    /** The first calendar of the device, else a new local one. */
    private fun calendarId(context: Context): Long? {
        val resolver = context.contentResolver
        // The return inside use leaves calendarId with the first calendar's id, and use closes the
        // cursor either way.
        resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null)
            ?.use { if (it.moveToFirst()) return it.getLong(0) }
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // The provider only lets a sync adapter create a calendar, so the URI marks the caller as
        // one and names the local account.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        return resolver.insert(uri, values)?.lastPathSegment?.toLongOrNull()
    }

    /** Epoch milliseconds (seconds when 10 digits) or a "yyyy-MM-dd HH:mm[:ss]" local time. */
    fun parseTime(text: String): Long? {
        val value = text.trim()
        // Digit-only text up to 10 characters is read as seconds, so "1700000000" gives
        // 1700000000000. Longer digit strings are taken as milliseconds.
        value.toLongOrNull()?.let { return if (value.length <= 10) it * 1000 else it }
        // Patterns run from most to least precise with lenient parsing off. A failed parse throws,
        // and the throw is swallowed so the next pattern is tried: "HH:mm" text fails the first
        // pattern and matches the second. Date-only text reaches the third and gives local
        // midnight.
        for (pattern in listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            try {
                return SimpleDateFormat(pattern, Locale.getDefault()).apply { isLenient = false }.parse(value)?.time
            } catch (e: Exception) {
            }
        }
        return null
    }
}
