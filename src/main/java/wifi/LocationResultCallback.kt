package wifi

import android.location.Location
import android.location.LocationListener
import app.util2.Logger2
import com.google.android.gms.maps.model.LatLng
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment

/**
 * The GPS (kind 0) and network (kind 1) listeners of AddAutoWifiFragment's location updates. The
 * first fix stops the updates and is kept as the temporary location for the new device, by the
 * rule sydaTra.GpsLocationListener applies: only when no home location is set, or the fix is more
 * than 5 km from it; otherwise an earlier temporary location is dropped.
 */
class LocationResultCallback(private val fragment: AddAutoWifiFragment, private val kind: Int) : LocationListener {
    override fun onLocationChanged(location: Location) {
        Logger2.logError(fragment.logTag, (if (kind == 0) "gps" else "network") + "Listener onLocationChanged:lat:${location.latitude},lon:${location.longitude}")
        fragment.locationListener?.removeUpdates()
        fragment.locationListener = null
        val home = Business.mHome
        var keep = true
        if (home != null && home.isLocation) {
            val results = FloatArray(1)
            Location.distanceBetween(location.latitude, location.longitude,
                (home.lat?.toDouble() ?: 0.0) / 1000000.0, (home.lon?.toDouble() ?: 0.0) / 1000000.0, results)
            keep = results[0] / 1000.0 > 5.0
        }
        if (keep) {
            Business.tempLatLng = LatLng(location.latitude, location.longitude)
            Business.tempLocationTime = Business.apiTimeDiff + (System.currentTimeMillis() / 1000)
        } else {
            Business.tempLatLng = null
            Business.tempLocationTime = 0L
        }
    }
}
