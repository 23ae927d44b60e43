package rn

import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import device.WallClockSleep
import app.home.DialogHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.nextStarted

/** The panel's script calls the app through the module its package registers as "OperateModule". */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class OperateModuleTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun panelSavesAParamAndOpensTheRecordAndAddDevicePages() {
        val js = JsSide(openWellPumpPanel(stub.server))
        val mid = SeededHome.mid.toDouble()
        js.call("OperateModule", "dismissFullScreenLoading")
        assertNull(DialogHolder.dialog) // the load screen is closed

        var saved: Any? = null
        js.call("OperateModule", "saveDeviceParam", mid, 2.0, "speed=3", { a: Array<out Any?> -> saved = a[0] })
        awaitTrue({ stub.server.requests() }) { saved != null }
        assertEquals(true, saved)
        assertEquals("speed=3", stub.server.device(SeededHome.mid).getAsJsonArray("subDevices")[0].asJsonObject["param"].asString)

        js.call("OperateModule", "openDeviceRecord", mid, 2.0,
            """[{"dname":"Well pump","mid":${SeededHome.mid},"addr":2,"port":{"port":1,"name":"P1","type":"pump"}}]""")
        val record = nextStarted(js.activity, 1000)!!
        assertEquals(ChartWebActivity::class.java.name, record.component!!.className)
        assertEquals(SeededHome.mid, record.getBundleExtra("data")!!.getString("MID"))

        js.call("OperateModule", "openAddChildDeviceView", mid, "i1")
        val add = nextStarted(js.activity, 1000)!!
        assertEquals(SmartConfigActivity::class.java.name, add.component!!.className)
        assertEquals(SeededHome.mid, add.getBundleExtra("qmui_arch_first_fragment_args")!!.getString("MID"))
        assertEquals(ChooseRealDeviceFragment::class.java.name, add.getStringExtra("qmui_arch_first_fragment_class")
            ?: add.getIntExtra("qmui_arch_first_fragment_id", -1).toString())
    }
}
