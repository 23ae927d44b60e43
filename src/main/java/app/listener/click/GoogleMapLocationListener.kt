/*
 * Receives location fixes for a GoogleMapFragment and writes the results straight into the
 * fragment's fields, with index choosing between GPS handling and network handling. A GPS fix is
 * final: it records the raw coordinates, stops the location client and its thread, and asks the
 * fragment to show the map location. A network fix is only a fallback, used while no GPS
 * coordinates are recorded. It detaches the fragment's error listener, converts the coordinates
 * from WGS-84 to GCJ-02, and either stores them or moves the camera. Status and provider callbacks
 * only log, and only for index 0.
 */
package app.listener.click

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import app.util2.AppUtils
import app.util2.Logger2
import com.google.android.gms.maps.CameraUpdateFactory
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import com.google.android.gms.maps.model.LatLng

class GoogleMapLocationListener : LocationListener {

    /**
     * 0 handles GPS updates, any other value handles network updates.
     */
    @JvmField
    val index: Int

    @JvmField
    val fragment: GoogleMapFragment

    constructor(fragment: GoogleMapFragment, index: Int): super() {
        this.index = index
        this.fragment = fragment
    }

    override fun onLocationChanged(location: Location) {
        when (index) {
            0 -> {
                Logger2.instance.logError(fragment.TAG, "gpsListener onLocationChanged:" +
                        "lat:"+location.latitude +
                ",lon:"+location.longitude)
                fragment.gpsLatitude = location.latitude
                fragment.gpsLongitude = location.longitude
                // Updates are removed and the location thread is interrupted before the map is
                // shown. Both fields are then null, so the safe calls make a second fix arriving
                // here harmless.
                fragment.locationClient?.removeUpdates()
                fragment.locationClient = null
                fragment.locationThread?.interrupt()
                fragment.locationThread = null
                GoogleMapFragment.showMapLocation(fragment)
            }
            else -> {
                Logger2.instance.logError(fragment.TAG, "netWorkListener onLocationChanged:" +
                        "lat:"+location.latitude +
                        ",lon:"+location.longitude)

                // Both gps fields at exactly 0.0 mean no fix has been kept yet. Once a network fix
                // fills them, later network fixes skip this block, while a GPS fix still
                // overwrites them.
                if(fragment.gpsLatitude == 0.0 && fragment.gpsLongitude == 0.0) {
                    fragment.gpsLatitude = location.latitude
                    fragment.gpsLongitude = location.longitude
                    val locationClient = fragment.locationClient
                    if (locationClient != null) {
                        val listener = fragment.locationErrorListener
                        val listeners = locationClient.listeners
                        // The error listener is removed from the system manager and from the
                        // client's own list so the two stay in step. If removeUpdates throws
                        // IllegalArgumentException, the exception is printed and the list removal
                        // is skipped.
                        try {
                            locationClient.locationManager.removeUpdates(listener)
                            if (listeners.contains(listener)) {
                                listeners.remove(listener)
                            }
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        }
                    }
                    //高德坐标转换
                    val baiduLatLng = AppUtils.wgs84ToGcj02(
                        LatLng(fragment.gpsLatitude, fragment.gpsLongitude)
                    )
                    // The converted pair, not the raw gps values, is what ends up in the
                    // fragment's position or the camera.
                    val latitude = baiduLatLng.latitude
                    val longitude = baiduLatLng.longitude
                    // Before the map exists, the converted position is stored as the fragment's
                    // position. Afterwards it goes to googleMap at zoomLevel, and latitude/longitude
                    // are not updated.
                    if (fragment.googleMap == null) {
                        fragment.latitude = latitude
                        fragment.longitude = longitude
                        Logger2.instance.logError(fragment.TAG, "NetworkLocation latitude:"+latitude
                                +",longitude:"+longitude)
                    } else {
                        fragment.googleMap?.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(latitude, longitude),
                                fragment.zoomLevel
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {
        when (index) {
            0 -> {
                Logger2.instance.logError(fragment.TAG, "onStatusChanged:" +
                        "provider:"+provider +
                        ",status:"+status)
            }
            else -> {
            }
        }
    }

    override fun onProviderEnabled(provider: String) {
        when (index) {
            0 -> {
                Logger2.instance.logError(fragment.TAG, "onProviderEnabled:" +
                        "provider:"+provider)
            }
            else -> {
            }
        }
    }

    override fun onProviderDisabled(provider: String) {
        when (index) {
            0 -> {
                Logger2.instance.logError(fragment.TAG, "onProviderDisabled:" +
                        "provider:"+provider)
            }
            else -> {
            }
        }
    }

}
