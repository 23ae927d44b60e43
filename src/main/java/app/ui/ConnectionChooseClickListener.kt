package app.ui

import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment

/**
 * Click handler of the map page's zoom buttons: kind 0 zooms in one level, kind 1 zooms out; nothing
 * happens before the map is ready.
 */
class ConnectionChooseClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val map = (target as GoogleMapFragment).googleMap ?: return
        when (kind) {
            0 -> map.animateCamera(CameraUpdateFactory.zoomIn())
            else -> map.animateCamera(CameraUpdateFactory.zoomOut())
        }
    }
}
