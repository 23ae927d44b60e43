package home

import android.widget.ListView
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.home.UnitSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.idle
import testkit.tap

/** The owner sets the home's units; the weather card converts °F and km/h by them; a failed save keeps the page. */
@RunWith(RobolectricTestRunner::class)
class UnitsTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    /** Picks row [which] of the unit list that tapping [row] opens. */
    private fun pick(row: android.view.View, which: Int) {
        tap(row)
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.unit_list_view)
        list.performItemClick(list.adapter.getView(which, null, list), which, which.toLong())
    }

    @Test
    fun fahrenheitAndMilesReachTheWeatherCard() {
        val uid = seedHomeWithWeather(stub)
        val (main, settings) = openHomeSettings()

        tap(settings.unitLayout)
        val units = top(main) as UnitSettingsFragment
        pick(units.rlTemperature, 1)
        pick(units.rlLength, 1)
        tap(units.btnSave)
        assertSame(StartLauncher.describe(main), settings, top(main))
        assertEquals(0x06, server.homes(uid)[0].asJsonObject.get("unit").asString.substring(0, 2).toInt(16) and 0x06)

        tap(settings.backButton)
        val home = (top(main) as MainFragment).childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        val f = "text: 70" + LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT) + "\n"
        awaitTrue({ StartLauncher.describe(main) }) { home.llWeather.isShown && StartLauncher.describe(main).contains(f) }
        // 16 km/h is 9.94 mph
        val wind = "text: " + LocaleText.getText(StringKey.WIND_SW) + " 10" + LocaleText.getText(StringKey.UNIT_WIND_SPEED_MPH) + "\n"
        assertTrue(StartLauncher.describe(main), StartLauncher.describe(main).contains(wind))
    }

    @Test
    fun failedSaveKeepsThePage() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()
        tap(settings.unitLayout)
        val units = top(main) as UnitSettingsFragment
        pick(units.rlTemperature, 1)

        server.stop() // the network is gone
        tap(units.btnSave)
        idle(1500)

        assertSame(StartLauncher.describe(main), units, top(main))
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertEquals("0000", server.homes(uid)[0].asJsonObject.get("unit").asString)
    }
}
