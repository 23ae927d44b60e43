package home

import app.util2.AppUtils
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

/** Job 27: the home page's weather card shows the weather the service gives for the home's position. */
@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun cardShowsWeatherAtTheHomePosition() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.setHomePosition(hid, 52520000, 13405000)
        server.setWeather(52520000, 13405000, """{"zoneName":"Europe/Berlin","tempF":70,"weatherId":"1",
            "windSpeedKmph":"16","windDir":"SW","chanceofrain":"30","sunrise":"06:00","sunset":"20:00"}""")
        stub.signIn("ann@example.com", "secret12")

        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        val home = (top(main) as MainFragment).childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        awaitTrue({ server.requests().toString() + StartLauncher.describe(main) }) { home.llWeather.isShown }

        val screen = StartLauncher.describe(main)
        assertTrue(screen, screen.contains("text: 21" + LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS) + "\n"))
        assertTrue(screen, screen.contains("text: " + LocaleText.getText(StringKey.WIND_SW) + " 16" + LocaleText.getText(StringKey.UNIT_WIND_SPEED_KPH) + "\n"))
        assertTrue(screen, screen.contains("text: 30%\n"))
    }
}
