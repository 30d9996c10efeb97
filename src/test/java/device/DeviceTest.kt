package device

import android.content.Intent
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.provider.CalendarContract
import android.provider.Settings
import app.common.CommonMethods
import com.zenbefen.android.lib_base.R
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private val location = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")

    @Test
    fun locationWithPermissionAndRefused() {
        shadowOf(app).grantPermissions(*location)
        screen()
        val service = shadowOf(app.getSystemService(LocationManager::class.java))
        service.setProviderEnabled("gps", true)
        service.simulateLocation(Location("gps").apply { latitude = 42.9; longitude = 129.5; time = 1 })
        val json = JSONObject(call { CommonMethods.getLocation() }.getCompleted())
        assertEquals(listOf(42.9, 129.5), listOf(json.getDouble("latitude"), json.getDouble("longitude")))
        shadowOf(app).denyPermissions(*location)
        val refused = call { CommonMethods.getLocation() }
        answer(grant = false, rationale = true)
        assertEquals("", refused.getCompleted())
    }

    @Test
    fun locationRationaleSentAwayAnswersRefused() {
        shadowOf(app).denyPermissions(*location)
        screen()
        val refused = call { CommonMethods.getLocation() }
        val permissionScreen = answer(grant = false, rationale = true, dismiss = true)
        assertEquals("", refused.getCompleted())
        assertTrue(permissionScreen.isFinishing)
    }

    @Test
    fun locationWithoutFixAnswersNoPosition() {
        shadowOf(app).grantPermissions(*location)
        screen()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled("gps", true)
        val answer = call { CommonMethods.getLocation() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        assertEquals("{}", answer.getCompleted())
    }

    @Test
    fun storageDeniedForeverOpensSettings() {
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_IMAGES")
        screen()
        val granted = call { CommonMethods.requestImageStoragePermission() }
        answer(grant = false)
        assertFalse(granted.getCompleted())
        assertTrue(started().any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
    }

    @Test
    fun calendarWritesEventAndReminder() {
        val activity = screen()
        shadowOf(app).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR")
        val resolver = shadowOf(app.contentResolver)
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, RoboCursor().apply {
            setColumnNames(listOf("_id")); setResults(arrayOf(arrayOf<Any>(7L)))
        })
        assertTrue(CommonMethods.addCalendarReminder(activity, "会议", "议程", "2026-12-20 10:00"))
        val event = resolver.insertStatements.first { it.uri == CalendarContract.Events.CONTENT_URI }.contentValues
        assertEquals(listOf("会议", "7"), listOf(event.getAsString("title"), event.getAsString("calendar_id")))
        assertTrue(resolver.insertStatements.any { it.uri == CalendarContract.Reminders.CONTENT_URI })
        assertTrue(CommonMethods.addCalendarEvent(activity, "课", "d", "张三", "1781920800", "1781924400"))
        assertFalse(CommonMethods.addCalendarEvent(activity, "课", "d", "", "not a time", ""))
    }

    @Test
    fun phoneAndMarket() {
        val activity = screen()
        shadowOf(app).denyPermissions("android.permission.CALL_PHONE")
        CommonMethods.callPhone(activity, "10086")
        answer(grant = true, rationale = true)
        assertEquals("tel:10086", started().first { it.action == Intent.ACTION_DIAL }.dataString)
        CommonMethods.dialPhone(app, "tel:110")
        assertEquals("tel:110", started().first { it.action == Intent.ACTION_DIAL }.dataString)
        CommonMethods.goToMarket(activity, "com.zenbefen.yanbian")
        assertEquals("market://details?id=com.zenbefen.yanbian", started().last().dataString)
    }

    @Test
    fun mapNavigationChoices() {
        val activity = screen()
        val params = JSONObject("""{"eLatitude":"42.9","eLongitude":"129.5"}""")
        CommonMethods.openAmapNavigation(activity, params)
        idle()
        assertEquals(app.getString(R.string.hmas_please_install_amap_client_first), ShadowToast.getTextOfLatestToast())
        for (pkg in listOf("com.autonavi.minimap", "com.baidu.BaiduMap"))
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        CommonMethods.openAmapNavigation(activity, params)
        val uri = android.net.Uri.parse(started().last().dataString)
        val lat = uri.getQueryParameter("lat")!!.toDouble()
        assertTrue(uri.host == "navi" && lat != 42.9 && Math.abs(lat - 42.9) < 0.01)
        CommonMethods.openBaiduNavigation(activity, params)
        assertEquals("baidumap://map/navi?location=42.9,129.5&type=TIME", started().last().dataString)
    }
}
