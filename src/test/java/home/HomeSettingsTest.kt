package home

import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.home.CurrencySettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.tap

/** Job 32: the owner picks the home's currency from the server's list; a member without rights cannot open the owner's settings. */
@RunWith(RobolectricTestRunner::class)
class HomeSettingsTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun ownerSetsTheCurrency() {
        server.setDictSection("currency", """[{"code":978,"name":"€"},{"code":826,"name":"£"}]""")
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.currencyLayout)
        val currency = top(main) as CurrencySettingsFragment
        val pound = currency.currencies.indexOfFirst { it.name == "£" }
        currency.lvCurrency.performItemClick(null, pound, pound.toLong())
        tap(currency.requireView().findViewById(R.id.drawer_title_right_button))

        assertEquals(826, server.homes(uid)[0].asJsonObject.get("currency").asInt)
        assertSame(settings, top(main))
        assertEquals("£", settings.currencyValueView.text.toString())
    }

    @Test
    fun memberWithoutRightsCannotChangeNameTimeZoneOrCurrency() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val bob = server.addAccount("bob@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(ann, "Lakeside", "Europe/Berlin")
        server.addMember(hid, bob, 0)
        stub.signIn("bob@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.nameLayout)
        tap(settings.timezoneLayout)
        tap(settings.currencyLayout)

        assertSame(settings, top(main))
        assertTrue(StartLauncher.describe(main), settings.removeButton.text.toString() == "Home settings leave")
    }
}
