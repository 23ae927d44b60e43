package home

import app.dialog.InputDialog
import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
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
import org.robolectric.shadows.ShadowDialog
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.tap

/** The owner renames the home and picks its currency from the server's list; a member without rights cannot open the owner's settings. */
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
    fun ownerRenamesTheHome() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.nameLayout)
        val dialog = ShadowDialog.getLatestDialog() as InputDialog
        dialog.inputField.setText("Hillside")
        tap(dialog.confirmButton)

        awaitTrue({ server.requests() }) { settings.nameView.text.toString() == "Hillside" }
        assertEquals("Hillside", server.homes(uid)[0].asJsonObject.get("homeName").asString)
        assertEquals("Hillside", Business.mHome?.homeName)
        assertSame(settings, top(main))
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
