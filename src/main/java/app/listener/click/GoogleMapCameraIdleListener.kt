package app.listener.click

import com.google.android.gms.maps.GoogleMap
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment

/**
 * When the map stops moving, its centre (under the fixed pin) becomes the chosen position: the
 * fragment's latitude/longitude, which the save button stores, and the two coordinate texts.
 */
class GoogleMapCameraIdleListener(private val fragment: GoogleMapFragment) : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        val target = fragment.googleMap?.cameraPosition?.target ?: return
        fragment.latitude = target.latitude
        fragment.longitude = target.longitude
        fragment.tvLat.text = fragment.latitudeLabel + target.latitude
        fragment.tvLon.text = fragment.longitudeLabel + target.longitude
    }
}
