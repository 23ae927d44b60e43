package home

import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.WeatherForecastFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.tap

/** The home's weather card opens the forecast page, which shows the service's forecast for the home's position. */
@RunWith(RobolectricTestRunner::class)
class WeatherForecastTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun weatherCardOpensForecast() {
        // The pack's date pattern, which the forecast's day list formats dates with.
        server.addLanguagePack("en", StartLauncher.englishTexts() + ("unit_settings_date_format_0" to "yyyy/MM/dd"))
        seedHomeWithWeather(stub)
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        val home = (top(main) as MainFragment).childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        awaitTrue({ server.requests() }) { home.llWeather.isShown }

        tap(home.llWeather)
        val page = awaitFragment<WeatherForecastFragment>(main) { StartLauncher.describe(main) }
        fun text(id: Int) = page.requireView().findViewById<TextView>(id).text.toString()
        awaitTrue({ StartLauncher.describe(main) }) { text(R.id.weather_sunrise) == "06:00" }
        assertEquals("20:00", text(R.id.weather_sunset))
        assertEquals("21°/21°", text(R.id.weather_today_temperature))
        assertEquals("21°/21°", text(R.id.weather_tomorrow_temperature))
        assertEquals("30%", text(R.id.weather_rain_chance))
    }
}
