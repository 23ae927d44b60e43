/*
 * Receives location fixes for AddMainDeviceWifiFragment and records in Business whether the
 * phone's position should be kept as a temporary location. Kind 0 is the GPS listener and also
 * logs provider enable, disable and status events. Any other kind is the network listener, and its
 * provider callbacks do nothing. On each fix, the fragment's scanTask has its updates removed and
 * is cleared. The fix is then compared with the home location, and Business.tempLatLng and
 * Business.tempLocationTime are set or cleared from the result.
 */
package sydaTra

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.google.android.gms.maps.model.LatLng
import app.util2.AppLogger

/** LocationListener for GPS vs network provider location updates on the Wi-Fi setup fragment. */
class GpsLocationListener(
    val fragment: AddMainDeviceWifiFragment,
    val kind: Int,
) : LocationListener {
    /**
     * Only kind 0 logs provider changes; other kinds ignore this callback.
     */
    override fun onProviderEnabled(provider: String) {
        when (kind) {
            0 -> {
                AppLogger.log(fragment.logTag, "onProviderEnabled:provider:$provider")
            }
        }
    }

    override fun onProviderDisabled(provider: String) {
        when (kind) {
            0 -> {
                AppLogger.log(fragment.logTag, "onProviderDisabled:provider:$provider")
            }
        }
    }

    override fun onLocationChanged(location: Location) {
        when (kind) {
            0 -> {
                AppLogger.log(fragment.logTag, "gpsListener onLocationChanged:lat:${location.latitude},lon:${location.longitude}")
                // Calls removeUpdates on the fragment's scanTask if there is one, then nulls it,
                // so a later fix finds nothing to remove.
                val f = fragment.scanTask
                if (f != null) {
                    f.removeUpdates()
                }
                fragment.scanTask = null
                val home = Business.mHome
                // A fix is compared with home only when a home exists and its isLocation flag is
                // set; otherwise the fix is stored without any distance check below. A home lat or
                // lon that reads null becomes 0.0 degrees.
                if (home != null && home.isLocation) {
                    val origin = LatLng(location.latitude, location.longitude)
                    val lat = Business.mHome?.lat
                    // the home's coordinates are stored in millionths of a degree
                    val d = (lat?.toDouble() ?: 0.0) / 1000000.0
                    val lon = Business.mHome?.lon
                    val destination = LatLng(d, (lon?.toDouble() ?: 0.0) / 1000000.0)
                    val results = FloatArray(1)
                    // Location.distanceBetween writes the distance in metres into results[0].
                    Location.distanceBetween(origin.latitude, origin.longitude, destination.latitude, destination.longitude, results)
                    AppLogger.log("calculateDistance", results[0].toString())
                    // The fix is kept only when it lies more than 5 km from home. A distance of
                    // 7200 m gives 7.2, so it is stored. Exactly 5000 m gives 5.0, which clears
                    // tempLatLng and resets tempLocationTime to 0.
                    if (results[0] / 1000.0 > 5.0) {
                        Business.tempLatLng = LatLng(location.latitude, location.longitude)
                        // The timestamp is in seconds: current wall-clock seconds plus
                        // Business.apiTimeDiff. For example, 1000000 s now with an offset of -30
                        // stores 999970.
                        Business.tempLocationTime = Business.apiTimeDiff + (System.currentTimeMillis() / 1000)
                    } else {
                        Business.tempLatLng = null
                        Business.tempLocationTime = 0L
                    }
                } else {
                    Business.tempLatLng = LatLng(location.latitude, location.longitude)
                    Business.tempLocationTime = Business.apiTimeDiff + (System.currentTimeMillis() / 1000)
                }
            }
            else -> {
                // The network listener repeats the GPS branch step for step and differs only in
                // its log text.
                AppLogger.log(fragment.logTag, "netWorkListener onLocationChanged:lat:${location.latitude},lon:${location.longitude}")
                val f = fragment.scanTask
                if (f != null) {
                    f.removeUpdates()
                }
                fragment.scanTask = null
                val home = Business.mHome
                if (home != null && home.isLocation) {
                    val origin = LatLng(location.latitude, location.longitude)
                    val lat = Business.mHome?.lat
                    // the home's coordinates are stored in millionths of a degree
                    val d = (lat?.toDouble() ?: 0.0) / 1000000.0
                    val lon = Business.mHome?.lon
                    val destination = LatLng(d, (lon?.toDouble() ?: 0.0) / 1000000.0)
                    val results = FloatArray(1)
                    Location.distanceBetween(origin.latitude, origin.longitude, destination.latitude, destination.longitude, results)
                    AppLogger.log("calculateDistance", results[0].toString())
                    if (results[0] / 1000.0 > 5.0) {
                        Business.tempLatLng = LatLng(location.latitude, location.longitude)
                        Business.tempLocationTime = Business.apiTimeDiff + (System.currentTimeMillis() / 1000)
                    } else {
                        Business.tempLatLng = null
                        Business.tempLocationTime = 0L
                    }
                } else {
                    Business.tempLatLng = LatLng(location.latitude, location.longitude)
                    Business.tempLocationTime = Business.apiTimeDiff + (System.currentTimeMillis() / 1000)
                }
            }
        }
    }

    /**
     * Status changes are logged only for kind 0.
     */
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {
        when (kind) {
            0 -> {
                AppLogger.log(fragment.logTag, "onStatusChanged:provider:$provider,status:$status")
            }
        }
    }
}
