package home

import android.widget.ListView
import app.dialog.InfoDialog
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment
import com.lorrotor.ralnolix.ui.fragment.home.TimezoneFragment
import com.lorrotor.ralnolix.ui.fragment.home.TimezoneSelectFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.idle
import testkit.nextStarted
import testkit.openSignInScreen
import testkit.submitSignInForm
import testkit.tap
import java.util.TimeZone

/** The time zone is picked from the country's zones, for a home being created and in a home's settings; a Vienna home's country is found (Austria), so its zones open. */
@RunWith(RobolectricTestRunner::class)
class TimezoneTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    /** On the time zone page: opens the country's zones, picks [zone], goes back and saves. */
    private fun pickZone(main: MainActivity, zone: String) {
        val page = top(main) as TimezoneFragment
        tap(page.rlTimeZone)
        val select = top(main) as TimezoneSelectFragment
        val i = select.timezoneList.indexOfFirst { it.zone == zone }
        val list = select.requireView().findViewById<ListView>(R.id.lvTimezone)
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        idle(300)
        tap(page.btnBack)
        tap((ShadowDialog.getLatestDialog() as InfoDialog).confirmButton)
        idle(1000)
    }

    @Test
    fun homeIsCreatedInThePickedZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        server.addTimezone("Europe/Berlin", "DE")
        server.addTimezone("Europe/Busingen", "DE")
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val (login, signIn) = openSignInScreen()
        submitSignInForm(signIn, "ann@example.com", "secret12")
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(login, 5000)).setup().get()
        val create = main.supportFragmentManager.fragments.single() as CreateHomeFragment

        tap(create.rlTZ)
        pickZone(main, "Europe/Busingen")
        assertEquals(StartLauncher.describe(main), "Europe/Busingen", create.timezone?.zone)
        tap(create.btnConfirm)
        idle(1500)

        assertEquals("Europe/Busingen", server.homes(uid).single().asJsonObject.get("zoneName").asString)
    }

    @Test
    fun ownerChangesTheHomeZone() {
        server.addTimezone("Europe/Berlin", "DE")
        server.addTimezone("Europe/Busingen", "DE")
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.timezoneLayout)
        pickZone(main, "Europe/Busingen")

        assertEquals("Europe/Busingen", server.homes(uid).single().asJsonObject.get("zoneName").asString)
        assertEquals(StartLauncher.describe(main), settings, top(main))
    }

    @Test
    fun viennaHomeOpensAustriasZones() {
        server.addTimezone("Europe/Vienna", "AT")
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Alm", "Europe/Vienna")
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.timezoneLayout)
        val page = top(main) as TimezoneFragment
        assertEquals("Austria", page.tvCountryName.text.toString())
        tap(page.rlTimeZone)
        assertEquals(listOf("Europe/Vienna"), (top(main) as TimezoneSelectFragment).timezoneList.map { it.zone })
    }
}
