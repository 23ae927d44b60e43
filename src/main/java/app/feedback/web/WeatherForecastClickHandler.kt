/*
 * Routes weather-forecast actions by type: 0 takes a View and goes back, 1 takes an InfoDialog and
 * calls loadWeather, and any other type takes an InfoDialog and goes back.
 */
package app.feedback.web

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.WeatherForecastFragment
import app.dialog.InfoDialog

class WeatherForecastClickHandler(val fragment: WeatherForecastFragment, val type: Int) : Function1<Any, Unit> {

    override fun invoke(obj: Any) {
        when (this.type) {
            0 -> {
                val view = obj as View
                this.fragment.navigateBack()
            }
            1 -> {
                val infoDialog = obj as InfoDialog
                this.fragment.loadWeather()
            }
            else -> {
                val infoDialog = obj as InfoDialog
                this.fragment.navigateBack()
            }
        }
    }

}
