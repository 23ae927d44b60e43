package device

import android.view.View
import android.widget.GridView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3StyleFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.findText
import testkit.openDeviceCard
import testkit.tap

/** A console's style page takes a background from the list the server offers and saves it with the device. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class DeviceBackgroundTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun backgroundFromTheServersListIsSavedWithTheDevice() {
        server.setDeviceModels("""{"models":[{"model":"HIS019WRF-V3","modelCode":304,"productCode":1,"portNumber":1,"isMainDevice":true},
            {"model":"S78","modelCode":78,"productCode":78,"portNumber":1,"isMainDevice":false}]}""")
        val uid = server.addAccount("cal@example.com", AppUtils.encodePassword("secret12"))
        val mid = server.addDevice(server.addHome(uid, "Meadow", "Europe/Berlin"), """{"name":"Porch console","deviceName":"c1","productKey":"pk1",
            "iotId":"i1","enabled":1,"model":"HIS019WRF-V3","pcode":1,"modelCode":304,"style":"","subDevices":[{"addr":1,"sid":"s1","did":"d1",
            "pcode":78,"modelCode":78,"name":"Porch sensor","model":"S78","softVer":"1","portDescribe":"","param":"","style":"","function":"","portNumber":1}]}""")
        server.setDeviceStatus(mid, "connected", "1")
        val meadow = server.baseUrl() + "/backgrounds/meadow.jpg"
        server.addBackground("SD_BG", "Meadow", meadow)
        stub.signIn("cal@example.com", "secret12")
        val home = StartLauncher.runFromLauncher(3000)
        home.findViewById<SmartRefreshLayout>(R.id.smart_layout).autoRefresh()
        awaitTrue({ StartLauncher.describe(home) }) { findText(home.window.decorView, "Porch console") != null }
        val page = openDeviceCard(home, "Porch console")

        // Settings > customisation > background: the grid holds the blank, the server's background and "add".
        tap(page.findViewById<View>(R.id.settings_image_button))
        val settings = awaitFragment<HIS019WRF_V3SettingsFragment>(page) { StartLauncher.describe(page) }
        awaitTrue({ StartLauncher.describe(page) }) { settings.isResumed }
        tap(settings.requireView().findViewById(R.id.fab_menu_social_media))
        val style = awaitFragment<HIS019WRF_V3StyleFragment>(page) { StartLauncher.describe(page) }
        awaitTrue({ StartLauncher.describe(page) }) { style.isResumed }
        tap(style.btnBackground)
        val select = awaitFragment<BackgroundSelectFragment>(page) { StartLauncher.describe(page) }
        awaitTrue({ server.requests() }) { select.adapter.count == 3 }
        val grid = select.requireView().findViewById<GridView>(R.id.gridView_background)
        Thread.sleep(510)
        grid.performItemClick(grid.adapter.getView(1, null, grid), 1, 1L)
        awaitTrue({ StartLauncher.describe(page) }) { style.isResumed && style.backgroundImagePath == meadow }

        tap(style.btnPreViewSave)
        awaitTrue({ server.requests() }) { server.device(mid)!!["style"].asString.endsWith(",$meadow") }
        assertEquals(server.device(mid)!!["style"].asString, Business.getMainDevice(mid)!!.style)
    }
}
