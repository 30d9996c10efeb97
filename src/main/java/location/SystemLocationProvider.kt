/*
 * requestLocation answers from a stored fix when one exists, or else waits for a live fix that
 * races a timeout. toInfo turns whichever fix wins into a LocationInfo.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import lb.LocationInfo

/**
 * Position from Android's location service: the freshest last-known fix, else one new fix (at most
 * [TIMEOUT_MS] long, then none), with the address parts from the Geocoder where it is present.
 * The caller holds the location permission.
 */
class SystemLocationProvider(
    private val context: Context,
    private val service: android.location.LocationManager,
) : LocationProvider {

    @SuppressLint("MissingPermission")
    override fun requestLocation(callback: (LocationInfo?) -> Unit) {
        // The fix, the timeout and the error path can each try to answer, but only the first
        // compareAndSet runs the callback.
        val done = AtomicBoolean(false)
        val answer = { location: Location? ->
            if (done.compareAndSet(false, true)) callback(toInfo(location))
        }
        try {
            // Example: a gps fix at time 1000 and a network fix at time 2000 give the network fix.
            // It is null when no enabled provider has a fix.
            val last = service.getProviders(true)
                .mapNotNull { service.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
            if (last != null) {
                answer(last)
                return
            }
            // A null provider means nothing usable is enabled, and the caller gets null at once.
            val provider = service.getBestProvider(android.location.Criteria(), true)
            if (provider == null) {
                answer(null)
                return
            }
            val handler = Handler(Looper.getMainLooper())
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    service.removeUpdates(this)
                    answer(location)
                }

                @Deprecated("Deprecated in Java")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
            }
            // A zero interval and zero distance ask for the first fix as soon as it comes. It is
            // delivered on the main looper, the same one the timeout posts to.
            service.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            // The timeout is not cancelled when a fix arrives; it then only removes the listener
            // again, and the guard drops its null.
            handler.postDelayed({
                service.removeUpdates(listener)
                answer(null)
            }, TIMEOUT_MS)
        } catch (e: SecurityException) {
            // Thrown without location permission; the caller still gets its single null answer.
            answer(null)
        }
    }

    private fun toInfo(location: Location?): LocationInfo? {
        if (location == null) return null
        // The Geocoder lookup blocks and can fail; any exception just leaves the address parts
        // empty.
        val address = try {
            if (Geocoder.isPresent()) {
                @Suppress("DEPRECATION")
                Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
            } else null
        } catch (e: Exception) {
            null
        }
        return LocationInfo(
            location.longitude,
            location.latitude,
            address?.adminArea ?: "",
            address?.locality ?: "",
            address?.subLocality ?: "",
            address?.thoroughfare ?: "",
            address?.getAddressLine(0) ?: "",
        )
    }

    companion object {
        const val TIMEOUT_MS = 10_000L
    }
}
