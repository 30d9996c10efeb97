package location

import lb.LocationInfo

/**
 * A source of the device's position; it answers each request exactly once.
 */
interface LocationProvider {
    fun requestLocation(callback: (LocationInfo) -> Unit)
}
