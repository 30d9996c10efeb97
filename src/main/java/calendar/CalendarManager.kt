package calendar

/**
 * Holds the calendar helper: a registered one, else the system calendar's.
 */
object CalendarManager {

    private var registered: CalendarHelper? = null

    fun register(helper: CalendarHelper?) {
        registered = helper
    }

    fun helper(): CalendarHelper? = registered ?: SystemCalendarHelper
}
