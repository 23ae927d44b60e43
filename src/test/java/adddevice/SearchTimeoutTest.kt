package adddevice

import androidx.fragment.app.FragmentActivity
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.AddDeviceEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.bluetoothOn
import testkit.nextStarted
import testkit.openDeviceChooser
import testkit.openAddDevice
import testkit.startPage
import testkit.tap
import testkit.tapText
import java.util.concurrent.TimeUnit

/** Bluetooth on and no device advertising: each add page's search wait runs out and its timeout step shows. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class SearchTimeoutTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun emptyHomesChooserFindingNothingShowsTheSearchFailedPanel() {
        bluetoothOn()
        server.addHome(server.addAccount("ann@example.com", AppUtils.encodePassword("secret12")), "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val page = openDeviceChooser(StartLauncher.runFromLauncher(3000) as MainActivity)
        val chooser = awaitFragment<ChooseAllDeviceFragment>(page) { StartLauncher.describe(page) }

        // The scan started: its 16 s pass with nothing found.
        awaitTrue({ StartLauncher.describe(page) }, 30000) { chooser.lySearchFail.isShown }
        assertTrue(!chooser.lyAutoSearchDevice.isShown && chooser.tvSearchFail.isShown)
    }

    @Test
    fun bleSubDeviceNeverFoundOpensTheNextStepWhenTheCountdownEnds() {
        val page = openBlePairingPage().first

        // The pairing page's 90 s countdown runs out with no timer found: step 3 of the branch opens.
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS)
        awaitTrue({ StartLauncher.describe(page) }) { page.supportFragmentManager.fragments.any { it is AddSubBleDeviceStepFragment && it.step == 3 && it.isResumed } }
        assertTrue(StartLauncher.describe(page), StartLauncher.describe(page).contains("text: Do step 3\n"))
    }

    @Test
    fun closedPairingPageCountdownStopsWithIt() {
        val (page, pairing) = openBlePairingPage()
        val ring = pairing.countDownProgress

        // The pairing page is closed 10 s in: its ring stops there and does not run on to 0.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        val shown = ring.text
        val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        page.finish()
        instrumentation.callActivityOnPause(page)
        instrumentation.callActivityOnStop(page)
        instrumentation.callActivityOnDestroy(page)
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS)
        assertEquals(shown, ring.text)
    }

    /** Signs in, picks "Valve timer" (a Bluetooth sub-device) on the add page and goes on to its pairing page, whose 90 s countdown runs. */
    private fun openBlePairingPage(): Pair<FragmentActivity, AddSubBleDeviceFragment> {
        bluetoothOn()
        server.addHome(server.addAccount("pia@example.com", AppUtils.encodePassword("secret12")), "Meadow", "Europe/Berlin")
        server.setDictSection("productColumn", """[{"code":2,"name":"sensor","param":"","id":"c2","parentId":""}]""")
        server.setDeviceModels(AddDeviceTest.MODELS)
        AddDeviceEndpoints.addDistribution(server, """{"modelCode":39,"model":"M39","displayModel":"M39","groupCode":"g39","otherModelCode":"",
            "steps":[${InputCodeTest.step(1, "bluetooth_normal")},${InputCodeTest.step(2, "bluetooth_sub_device_config")},${InputCodeTest.step(3, "normal")}]}""")
        stub.signIn("pia@example.com", "secret12")
        val picker = openAddDevice(StartLauncher.runFromLauncher(3000) as MainActivity)
        tapText(picker, "Valve timer")
        val page = startPage(nextStarted(picker, 3000)!!) as FragmentActivity
        tap(awaitFragment<AddSubBleDeviceStepFragment>(page) { StartLauncher.describe(page) }.requireView().findViewById(R.id.btn_next))
        return page to awaitFragment<AddSubBleDeviceFragment>(page) { server.requests() }
    }
}
