package adddevice

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.SearchProductFragment
import org.junit.Assert.assertTrue
import testkit.awaitFragment
import testkit.findText
import testkit.idle
import testkit.tap
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceScanCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AddDeviceEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.nextStarted
import testkit.openAddDevice
import testkit.startPage
import testkit.tapText

/** The home tab's "+" lists the distributed products; picking one opens the first step of its step list. */
@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun pickedProductsOpenTheirFirstStep() {
        val uid = server.addAccount("pia@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Meadow", "Europe/Berlin")
        val mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,"model":"HWG007WRF","pcode":1,"modelCode":260}""")
        server.setDeviceStatus(mid, "connected", "1") // the hub is online: a radio sensor is added to it
        server.setDeviceStatus(mid, "state", "1,0")
        server.setDictSection("productColumn", """[{"code":1,"name":"hub","param":"","id":"c1","parentId":""},{"code":2,"name":"sensor","param":"","id":"c2","parentId":""}]""")
        server.setDeviceModels(MODELS)
        for ((code, flag) in listOf(260 to "normal", 307 to "scan_select", 71 to "normal", 39 to "bluetooth_normal")) {
            AddDeviceEndpoints.addDistribution(server, """{"modelCode":$code,"model":"M$code","displayModel":"M$code",
                "steps":[${InputCodeTest.step(1, flag)}],"groupCode":"g$code","otherModelCode":""}""")
        }
        stub.signIn("pia@example.com", "secret12")
        val picker = openAddDevice(StartLauncher.runFromLauncher(3000) as MainActivity)

        for ((name, page) in listOf("Wi-Fi hub" to AddMainDeviceStepFragment::class, "Wired hub" to AddMainDeviceScanCodeHintFragment::class,
                "Soil sensor" to AddSubDeviceStepFragment::class, "Valve timer" to AddSubBleDeviceStepFragment::class)) {
            tapText(picker, name)
            val next = nextStarted(picker, 3000)
            assertEquals(name + "; " + server.requests(), page.java.name, next?.let { InputCodeTest.fragmentOf(it) })
            val shown = startPage(next!!) as FragmentActivity
            assertTrue(StartLauncher.describe(shown), shown.supportFragmentManager.fragments.any { page.isInstance(it) })
        }
    }

    @Test
    fun searchListsTheMatchingProductsAndNoneForAWordWithoutMatch() {
        val uid = server.addAccount("pia@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Meadow", "Europe/Berlin")
        server.setDictSection("productColumn", """[{"code":1,"name":"hub","param":"","id":"c1","parentId":""},{"code":2,"name":"sensor","param":"","id":"c2","parentId":""}]""")
        server.setDeviceModels(MODELS)
        AddDeviceEndpoints.addDistribution(server, """{"modelCode":307,"model":"M307","displayModel":"M307","steps":[${InputCodeTest.step(1, "scan_select")}],"groupCode":"g307","otherModelCode":""}""")
        stub.signIn("pia@example.com", "secret12")
        val picker = openAddDevice(StartLauncher.runFromLauncher(3000) as MainActivity) as FragmentActivity

        tap(picker.findViewById(R.id.llProductSearch))
        val search = awaitFragment<SearchProductFragment>(picker) { StartLauncher.describe(picker) }
        search.etSearchContent.setText("sprinkler")
        idle(300)
        assertEquals(0, search.adapter.itemCount)
        assertEquals(View.VISIBLE, search.emptyLayout.visibility)
        search.etSearchContent.setText("hub")
        idle(300)
        assertEquals(listOf("Wi-Fi hub", "Wired hub"), search.adapter.items.map { it.displayModel })
        // A found product tapped: the search closes and the product's first step page opens.
        var row = findText(search.requireView(), "Wired hub") ?: throw AssertionError(StartLauncher.describe(picker))
        while (!row.isClickable) row = row.parent as View
        tap(row)
        assertEquals(server.requests().toString(), AddMainDeviceScanCodeHintFragment::class.java.name, nextStarted(picker, 3000)?.let { InputCodeTest.fragmentOf(it) })
    }

    companion object {
        private fun model(code: Int, name: String, column: Int, main: Boolean, extra: String = "") =
            """{"modelCode":$code,"productCode":$code,"model":"M$code","displayModel":"$name","isMainDevice":$main,
               "hasDistribution":true,"productColumn":$column,"portNumber":1,"sort":$code$extra}"""

        val MODELS = """{"groupCodes":[],"groups":[],"modelCodes":[],"models":[${model(260, "Wi-Fi hub", 1, true, ",\"supportedSubDevice\":[71]")},
            ${model(307, "Wired hub", 1, true)},${model(71, "Soil sensor", 2, false, ",\"subDeviceType\":1")},${model(39, "Valve timer", 2, false)}]}"""
    }
}
