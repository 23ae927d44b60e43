package home

import android.view.View
import android.widget.ListView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.idle
import testkit.nextStarted
import testkit.openMeTab
import testkit.openSignInScreen
import testkit.submitSignInForm
import testkit.tap
import java.util.TimeZone

/** An account with no home signs in, creates a home on the home creation page, and the home page opens its settings for a location; home management opens the tapped home's settings. */
@RunWith(RobolectricTestRunner::class)
class HomeManagementTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun accountWithoutHomeCreatesOne() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        server.addTimezone("Europe/Berlin", "DE")
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val (login, signIn) = openSignInScreen()
        submitSignInForm(signIn, "ann@example.com", "secret12")
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(login, 5000)).setup().get()
        val create = main.supportFragmentManager.fragments.single() as CreateHomeFragment

        create.etName.setText("Orchard")
        idle(600) // the app drops a click within 500 ms of the last one
        create.btnConfirm.performClick()
        idle(1500)

        val home = server.homes(uid).single().asJsonObject
        assertEquals("Orchard", home.get("homeName").asString)
        assertEquals("Europe/Berlin", home.get("zoneName").asString)
        // The new home is the current one, and the home page opens its settings to have a location set.
        val settings = main.supportFragmentManager.fragments.last() as HomeSettingsFragment
        assertEquals(home.get("hid").asString, settings.homeId)
        val screen = StartLauncher.describe(main)
        assertTrue(screen, screen.contains("text: Orchard\n"))
    }

    @Test
    fun homeIsOpenedFromHomeManagement() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.addHome(uid, "Orchard", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        openMeTab(main)
        tap(main.findViewById<View>(R.id.rlHomeManagement))
        val homes = (top(main) as HomeManagementFragment).requireView().findViewById<ListView>(R.id.lvHome)
        val row = (0 until homes.adapter.count).single { (homes.adapter.getItem(it) as Home).homeName == "Orchard" }
        homes.performItemClick(homes.adapter.getView(row, null, homes), row, row.toLong())
        idle(500)

        // The tapped home's settings page opens, not the current home's (Lakeside stays current).
        val settings = top(main) as HomeSettingsFragment
        assertEquals("Orchard", settings.nameView.text.toString())
        assertEquals("Lakeside", Business.mHome?.homeName)
    }
}
