/*
 * Handles one location fix for the Wi-Fi add-device screen and stores it in Business as a
 * temporary position with a timestamp shifted by apiTimeDiff. Each fix stops the fragment's
 * locationListener and clears it, so only the first fix delivered is used. When the home has a
 * location, the fix is kept only if it lies more than 5 km from the home; otherwise any stored fix
 * is cleared. Kind 0 and other kinds differ only in their log text, and only kind 0 logs provider
 * events.
 */
package addauto.wifi

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.google.android.gms.maps.model.LatLng

class WifiLocationListener(private val fragment: AddAutoWifiFragment, private val kind: Int) : LocationListener {
    override fun onLocationChanged(location: Location) {
        when (kind) {
            0 -> {
                Logger2.logError(fragment.TAG, "gpsListener onLocationChanged:lat:${location.latitude},lon:${location.longitude}")
                // Stops further updates and drops the reference so the fragment stops receiving
                // more fixes.
                fragment.locationListener?.removeUpdates()
                fragment.locationListener = null
                // A null home counts as having no location and falls to the else branch, which
                // stores the fix without any distance check.
                if (Business.mHome?.isLocation ?: false) {
                    val tempLatLng = LatLng(location.latitude, location.longitude)
                    val home = Business.mHome
                    // Home coordinates are stored in millionths of a degree
                    val s = 1_000_000
                    // For example, a lat of 31230000 becomes 31.23 degrees. A missing lat or lon
                    // becomes 0.0, so the distance is then measured to zero degrees.
                    val oriLatLng = LatLng((home?.lat?.toDouble() ?: 0.0) / s, (home?.lon?.toDouble() ?: 0.0) / s)
                    val results = FloatArray(1)
                    // distanceBetween writes the distance in metres into results[0].
                    Location.distanceBetween(tempLatLng.latitude, tempLatLng.longitude, oriLatLng.latitude, oriLatLng.longitude, results)
                    Logger2.logError("calculateDistance", results[0].toString())
                    // Converts metres to km. For example, 7200 m is 7.2 km and keeps the fix,
                    // while exactly 5000 m is not above 5.0 and clears it.
                    if ((results[0] / 1000.0) > 5.0) {
                        Business.tempLatLng = LatLng(location.latitude, location.longitude)
                        // Converts milliseconds to whole seconds before adding apiTimeDiff; for
                        // example, 12,345,678 ms gives 12,345 s.
                        val currentTime = System.currentTimeMillis() / 1000
                        Business.tempLocationTime = Business.apiTimeDiff + currentTime
                    } else {
                        // Near home, the temporary fix is cleared and its time is reset to 0.
                        Business.tempLatLng = null
                        Business.tempLocationTime = 0L
                    }
                } else {
                    Business.tempLatLng = LatLng(location.latitude, location.longitude)
                    val currentTime = System.currentTimeMillis() / 1000
                    Business.tempLocationTime = Business.apiTimeDiff + currentTime
                }
            }
            else -> {
                // Same handling as kind 0; only the log label differs.
                Logger2.logError(fragment.TAG, "netWorkListener onLocationChanged:lat:${location.latitude},lon:${location.longitude}")
                fragment.locationListener?.removeUpdates()
                fragment.locationListener = null
                if (Business.mHome?.isLocation ?: false) {
                    val tempLatLng = LatLng(location.latitude, location.longitude)
                    val home = Business.mHome
                    // Home coordinates are stored in millionths of a degree
                    val s = 1_000_000
                    val oriLatLng = LatLng((home?.lat?.toDouble() ?: 0.0) / s, (home?.lon?.toDouble() ?: 0.0) / s)
                    val results = FloatArray(1)
                    Location.distanceBetween(tempLatLng.latitude, tempLatLng.longitude, oriLatLng.latitude, oriLatLng.longitude, results)
                    Logger2.logError("calculateDistance", results[0].toString())
                    if ((results[0] / 1000.0) > 5.0) {
                        Business.tempLatLng = LatLng(location.latitude, location.longitude)
                        val currentTime = System.currentTimeMillis() / 1000
                        Business.tempLocationTime = Business.apiTimeDiff + currentTime
                    } else {
                        Business.tempLatLng = null
                        Business.tempLocationTime = 0L
                    }
                } else {
                    Business.tempLatLng = LatLng(location.latitude, location.longitude)
                    val currentTime = System.currentTimeMillis() / 1000
                    Business.tempLocationTime = Business.apiTimeDiff + currentTime
                }
            }
        }
    }

    /**
     * Only kind 0 logs provider changes; other kinds ignore them.
     */
    override fun onProviderDisabled(provider: String) {
        when (kind) {
            0 -> {
                Logger2.logError(fragment.TAG, "onProviderDisabled:provider:$provider")
            }
        }
    }

    override fun onProviderEnabled(provider: String) {
        when (kind) {
            0 -> {
                Logger2.logError(fragment.TAG, "onProviderEnabled:provider:$provider")
            }
        }
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {
        when (kind) {
            0 -> {
                Logger2.logError(fragment.TAG, "onStatusChanged:provider:$provider,status:$status")
            }
        }
    }
}
