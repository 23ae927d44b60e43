package device

import app.dialog.InputDialog
import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7SettingsFragment
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import testkit.tap
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2Fragment
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.lastOpenedCardPage
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import testkit.tapEachWhenShown
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFLanguageFragment
import testkit.openDeviceCard
import testkit.awaitTrue
import testkit.findText
import com.lorrotor.ralnolix.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** Each console's home card opens its page, which shows the console's name and what the server holds for it; the HWS388WRF-V7 is renamed from its settings. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class ConsolePagesTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    /**
     * Opens the card of an online console (main device modelCode, its one sub-device at addr 1, subStatus: that one's status;
     * defaults: more fields of the console's model) and returns what the page shows.
     */
    private fun open(modelCode: Int, model: String, sub: Int, page: Class<*>, subStatus: String = "", defaults: String = ""): String =
        StartLauncher.describe(openPage(modelCode, model, sub, page, subStatus, defaults))

    private fun openPage(modelCode: Int, model: String, sub: Int, page: Class<*>, subStatus: String = "", defaults: String = ""): android.app.Activity {
        server.setDeviceModels("""{"models":[{"model":"$model","modelCode":$modelCode,"productCode":1,"portNumber":1,"isMainDevice":true$defaults},
            {"model":"S$sub","modelCode":$sub,"productCode":$sub,"portNumber":1,"isMainDevice":false}]}""")
        val uid = server.addAccount("cal@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Meadow", "Europe/Berlin")
        server.addRoom(hid, "Porch")
        val mid = server.addDevice(hid, """{"name":"Porch console","deviceName":"c1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"$model","pcode":1,"modelCode":$modelCode,"subDevices":[{"addr":1,"sid":"s1","did":"d1","pcode":$sub,"modelCode":$sub,
            "name":"Porch sensor","model":"S$sub","softVer":"1","portDescribe":"","param":"","style":"","function":"","portNumber":1}]}""")
        server.setDeviceStatus(mid, "connected", "1")
        server.setDeviceStatus(mid, "state", "1,0")
        if (subStatus.isNotEmpty()) server.setDeviceStatus(mid, "D01", subStatus)
        stub.signIn("cal@example.com", "secret12")
        val home = StartLauncher.runFromLauncher(3000)
        // Pulled down: the home reloads its devices.
        home.findViewById<SmartRefreshLayout>(R.id.smart_layout).autoRefresh()
        awaitTrue({ StartLauncher.describe(home) }) { findText(home.window.decorView, "Porch console") != null }
        val shown = openDeviceCard(home, "Porch console")
        assertTrue(shown.supportFragmentManager.fragments.any { page.isInstance(it) })
        return shown
    }

    @Test
    fun irrigationConsolePage() {
        val screen = open(304, "HIS019WRF-V3", 78, HIS019WRF_V3Fragment::class.java, "1;770,55")
        // 77.0 °F shows as 25.0 °C, humidity 55 %.
        assertTrue(screen, screen.contains("text: Porch console\n") && screen.contains("text: 25\ntext: Unit temperature celsius\ntext: .0\ntext: 55\n"))
    }

    @Test
    fun displayConsolePage() {
        val screen = open(257, "HWS388WRF-V7", 85, HWS388WRF_V7Fragment::class.java, "1;770,55")
        assertTrue(screen, screen.contains("text: Porch sensor\ntext: 25.0\ntext: Unit temperature celsius\ntext: 55\n"))
    }

    /** Its settings rename the console: the server keeps the new name and the page shows it. */
    @Test
    fun displayConsoleIsRenamed() {
        val page = openPage(257, "HWS388WRF-V7", 85, HWS388WRF_V7Fragment::class.java, "1;770,55") as androidx.fragment.app.FragmentActivity
        tap((page.supportFragmentManager.fragments.last() as HWS388WRF_V7Fragment).btnSettings)
        val settings = page.supportFragmentManager.fragments.last() as HWS388WRF_V7SettingsFragment
        tap(settings.requireView().findViewById(R.id.rl_name))
        val dialog = ShadowDialog.getLatestDialog() as InputDialog
        dialog.inputField.setText("Patio console")
        tap(dialog.confirmButton)

        awaitTrue({ server.requests() }) { settings.requireView().findViewById<android.widget.TextView>(R.id.tv_name).text.toString() == "Patio console" }
        assertEquals("Patio console", server.device(Business.deviceList[0].mid)!!["name"].asString)
    }

    @Test
    fun socketGatewayPage() {
        val screen = open(267, "HWG004WRF", 34, HWG004WRFFragment::class.java, "1,0,0;0,0,0,0,0")
        assertTrue(screen, screen.contains("text: Porch console\n") && screen.contains("text: Socket current stateState off\n"))
    }

    /** A console that is its own gateway (one default sub-device, the weather station) shows as its main card. */
    @Test
    fun weatherConsolePage() {
        val screen = open(9001, "HWS019WRF-V2M", 78, HWS019WRF_V2Fragment::class.java, "1;770,55", ""","defaultSubDevice":[{"addr":1,"modelCode":78}]""")
        assertTrue(screen, screen.contains("text: Porch console\n") && screen.contains("text: 25\ntext: Unit temperature celsius\ntext: .0\ntext: 55\n"))
    }

    /** The irrigation console's settings list the display languages, and the rainfall row offers its three choices. */
    @Test
    fun irrigationConsoleLanguagesAndRainfallChoices() {
        open(304, "HIS019WRF-V3", 78, HIS019WRF_V3Fragment::class.java, "1;770,55")
        val page = lastOpenedCardPage.get() as DeviceActivity
        tapEachWhenShown(page, R.id.settings_image_button, R.id.rl_rainfall)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(listOf(StringKey.DEVICE_RAINFALL_0, StringKey.DEVICE_RAINFALL_1, StringKey.DEVICE_RAINFALL_2)
            .all { findText(dialog.window!!.decorView, LocaleText.getText(it)) != null })
        dialog.dismiss()
        tapEachWhenShown(page, R.id.lamp_rl_1)
        awaitFragment<HWS388WRFLanguageFragment>(page) { StartLauncher.describe(page) }
        val screen = StartLauncher.describe(page)
        assertTrue(screen, screen.contains("text: English\ntext: Français\n"))
        lastOpenedCardPage.pause().stop().destroy() // closed: its pages stop taking the next test's device updates
    }
}
