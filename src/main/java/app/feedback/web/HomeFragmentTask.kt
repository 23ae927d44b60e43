/*
 * Runs deferred home-screen work as a Runnable, picking the job by the action given at
 * construction. Action 1 opens the current home's settings page when Business.createOnlyHome is
 * set, and it clears that flag first so the check passes at most once per time the flag is set.
 * Every other action value runs the same steps: start a weather load on the fragment and, if
 * loadWeather returns false, switch the weather area into its no-location state and then call
 * handleNetworkChangeDailyCommand.
 */
package app.feedback.web

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment
import app.util2.LocaleText
import app.util2.StringKey

class HomeFragmentTask(val fragment: HomeFragment, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val companion = HomeFragment
                // When loadWeather() returns false, show the no-location state: weather panel and
                // loading indicator gone, prompt shown.
                if (!this.fragment.loadWeather()) {
                    this.fragment.llWeather.visibility = View.GONE
                    this.fragment.llNoLocation.visibility = View.VISIBLE
                    this.fragment.llWeatherLoadStatus.visibility = View.GONE
                    // The animation is cleared as well as the view being hidden, so the status
                    // icon stops animating while it is gone.
                    this.fragment.ivWeatherLoadStatus.clearAnimation()
                    this.fragment.tvWeatherHint.text = LocaleText.getText(StringKey.SET_LOCATION_HINT)
                    // weatherLoaded becomes true on this path even though no weather was loaded.
                    this.fragment.weatherLoaded = true
                    this.fragment.handleNetworkChangeDailyCommand()
                }
            }

            1 -> {
                val companion2 = HomeFragment
                val business = Business
                if (business.createOnlyHome) {
                    // The flag is cleared before the null check, so when mHome is null it is still
                    // used up and the settings page never opens.
                    business.createOnlyHome = false
                    val home = business.mHome
                    if (home != null) {
                        val bundle = Bundle()
                        bundle.putString("HID", home.hid)
                        // not_show_delete is passed as true together with the home's HID.
                        bundle.putBoolean("not_show_delete", true)
                        val homeSettingsFragment = HomeSettingsFragment()
                        homeSettingsFragment.arguments = bundle
                        this.fragment.startFragment(homeSettingsFragment)
                    }
                }
            }

            2 -> {
                val companion3 = HomeFragment
                // This branch runs the same steps as action 0.
                if (!this.fragment.loadWeather()) {
                    this.fragment.llWeather.visibility = View.GONE
                    this.fragment.llNoLocation.visibility = View.VISIBLE
                    this.fragment.llWeatherLoadStatus.visibility = View.GONE
                    this.fragment.ivWeatherLoadStatus.clearAnimation()
                    this.fragment.tvWeatherHint.text = LocaleText.getText(StringKey.SET_LOCATION_HINT)
                    this.fragment.weatherLoaded = true
                    this.fragment.handleNetworkChangeDailyCommand()
                }
            }

            3 -> {
                val companion4 = HomeFragment
                // This branch runs the same steps as action 0.
                if (!this.fragment.loadWeather()) {
                    this.fragment.llWeather.visibility = View.GONE
                    this.fragment.llNoLocation.visibility = View.VISIBLE
                    this.fragment.llWeatherLoadStatus.visibility = View.GONE
                    this.fragment.ivWeatherLoadStatus.clearAnimation()
                    this.fragment.tvWeatherHint.text = LocaleText.getText(StringKey.SET_LOCATION_HINT)
                    this.fragment.weatherLoaded = true
                    this.fragment.handleNetworkChangeDailyCommand()
                }
            }

            else -> {
                val companion5 = HomeFragment
                // Any action value other than 0 to 3 lands here, with the same steps as action 0.
                if (!this.fragment.loadWeather()) {
                    this.fragment.llWeather.visibility = View.GONE
                    this.fragment.llNoLocation.visibility = View.VISIBLE
                    this.fragment.llWeatherLoadStatus.visibility = View.GONE
                    this.fragment.ivWeatherLoadStatus.clearAnimation()
                    this.fragment.tvWeatherHint.text = LocaleText.getText(StringKey.SET_LOCATION_HINT)
                    this.fragment.weatherLoaded = true
                    this.fragment.handleNetworkChangeDailyCommand()
                }
            }
        }
    }
}
