package location

import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * Holds the app's location provider: a registered one (a map SDK's), else the system's location
 * service when the device has one.
 */
object LocationManager {

    private var registered: LocationProvider? = null

    fun register(provider: LocationProvider?) {
        registered = provider
    }

    /** The provider to ask, or null when the device has no location service. */
    fun provider(): LocationProvider? {
        registered?.let { return it }
        val app = Utils.getApp()
        val service = app.getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager
            ?: return null
        return SystemLocationProvider(app, service)
    }
}
