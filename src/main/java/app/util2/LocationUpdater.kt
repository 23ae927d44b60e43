/*
 * Registers location listeners with the system LocationManager for the gps and network providers,
 * records each listener whose request succeeded, and later unregisters every recorded one.
 */
package app.util2

import android.location.LocationListener
import android.location.LocationManager
import com.lorrotor.ralnolix.RalnolixApp

class LocationUpdater {
    val locationManager: LocationManager =
        RalnolixApp.getContext().getSystemService("location") as LocationManager
    val listeners: ArrayList<LocationListener> = ArrayList<LocationListener>()

    fun requestUpdates(gpsListener: LocationListener, networkListener: LocationListener) {
        val collected = listeners
        try {
            // Updates come at most every 1000 ms or 1.0 m. Each provider has its own try, so a
            // failed request, such as a missing provider or permission, neither stops the other
            // one nor records its listener.
            locationManager.requestLocationUpdates("gps", 1000L, 1.0f, gpsListener)
            if (!collected.contains(gpsListener)) {
                collected.add(gpsListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            locationManager.requestLocationUpdates("network", 1000L, 1.0f, networkListener)
            if (!collected.contains(networkListener)) {
                collected.add(networkListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeUpdates() {
        // The list is not cleared here, so listeners stay recorded after removal.
        for (listener in listeners) {
            try {
                locationManager.removeUpdates(listener)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }
}
