package location

import lb.LocationInfo

/**
 * A source of the device's position; it answers each request exactly once, with null when it has
 * no position.
 */
interface LocationProvider {
    fun requestLocation(callback: (LocationInfo?) -> Unit)
}
