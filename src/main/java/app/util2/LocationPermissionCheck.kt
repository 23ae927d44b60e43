package app.util2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** Location as Wi-Fi and Bluetooth scans need it: the permission, and the location service being on. */
object LocationPermissionCheck {
    /** Fine or coarse location is granted. */
    @JvmStatic
    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @JvmStatic fun check(context: Context): Boolean = hasPermission(context)
    @JvmStatic fun isGranted(context: Context): Boolean = hasPermission(context)

    /** The phone's location service is switched on. */
    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(manager)
    }

    @JvmStatic fun locationServiceEnabled(context: Context): Boolean = isLocationEnabled(context)
    @JvmStatic fun isAvailable(context: Context): Boolean = isLocationEnabled(context)
}
