/*
 * Dispatches clicks on SpInfoFragment by action code. Code 0 opens SpInfoSettingsFragment, code 1
 * opens WeatherForecastFragment, and any other code opens GoogleMapFragment at the current home's
 * location. The parameter is cast to a View before dispatch, so a non-View throws even though no
 * handler uses it.
 */
package app.text2

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.WeatherForecastFragment
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment

class SpInfoClickHandler(
    private val fragment: SpInfoFragment,
    private val action: Int
) : Function1<Any, Unit> {
    override fun invoke(param: Any) {
        val view = param as View
        when (action) {
            0 -> {
                onSettingsClick(fragment, view)
            }
            1 -> {
                onWeatherClick(fragment, view)
            }
            else -> {
                onMapClick(fragment, view)
            }
        }
    }

    private fun onSettingsClick(infoFragment: SpInfoFragment, view: View) {
        val settingsFragment = SpInfoSettingsFragment()
        infoFragment.startFragment(settingsFragment)
    }

    private fun onWeatherClick(infoFragment: SpInfoFragment, view: View) {
        val weatherFragment = WeatherForecastFragment()
        infoFragment.startFragment(weatherFragment)
    }

    private fun onMapClick(infoFragment: SpInfoFragment, view: View) {
        val args = Bundle()
        val latitude: Double
        val longitude: Double
        // Coordinates are stored as integer micro-degrees
        if (Business.mHome?.lat != null) {
            if (Business.mHome?.lon != null) {
                // Example: a lat of 31230416 becomes 31.230416. If lat or lon is missing, or there
                // is no current home, both coordinates fall back to 0.0.
                latitude = (Business.mHome?.lat ?: 0) / 1000000.0
                longitude = (Business.mHome?.lon ?: 0) / 1000000.0
            } else {
                latitude = 0.0
                longitude = 0.0
            }
        } else {
            latitude = 0.0
            longitude = 0.0
        }
        args.putDouble("latitude", latitude)
        args.putDouble("longitude", longitude)
        // The map fragment receives the coordinates under latitude and longitude, together with
        // from_rn set to true.
        args.putBoolean("from_rn", true)
        val mapFragment = GoogleMapFragment()
        mapFragment.setArguments(args)
        infoFragment.startFragment(mapFragment)
    }
}
