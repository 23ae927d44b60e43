package home

import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue

/** The home page's weather card shows the weather the service gives for the home's position. */
@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun cardShowsWeatherAtTheHomePosition() {
        seedHomeWithWeather(stub)

        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        val home = (top(main) as MainFragment).childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        awaitTrue({ server.requests().toString() + StartLauncher.describe(main) }) { home.llWeather.isShown }

        val screen = StartLauncher.describe(main)
        assertTrue(screen, screen.contains("text: 21" + LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS) + "\n"))
        assertTrue(screen, screen.contains("text: " + LocaleText.getText(StringKey.WIND_SW) + " 16" + LocaleText.getText(StringKey.UNIT_WIND_SPEED_KPH) + "\n"))
        assertTrue(screen, screen.contains("text: 30%\n"))
    }
}
