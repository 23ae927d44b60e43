package plan

import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rn.JsSide
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.nextStarted
import testkit.tap

/** The Plan tab lists a clock switch's alarms; its alarm screen (the React Native "PlanDetails") sets one more, which the server keeps and the tab lists. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class AlarmTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun alarmSetOnTheSwitchIsListed() {
        val morning = AlarmBean(hour = 7, minute = 0).getParam()
        lateinit var clock: String
        val main = MainScreen.open(server, "") { hid ->
            // The switch keeps its alarms in its ALARM data point (code 6).
            server.setDeviceModels(MainScreen.MODELS.dropLast(2) + """,{"modelCode":330,"productCode":1,"model":"HWS578WRF_V6","displayModel":"HWS578WRF_V6",
                "panelId":"330","portNumber":1,"isMainDevice":true,"productCategory":"controller","productImage":[],"supportedSubDevice":[],
                "dp":[{"dpId":6,"dpType":0,"dpCode":6,"dpPort":1,"dpFlags":0,"require":0}],"subDeviceType":0,"sort":3,"test":0}]}""")
            clock = server.addDevice(hid, """{"name":"Clock switch","deviceName":"sw1","productKey":"pk2","iotId":"iot2","enabled":1,
                "model":"HWS578WRF_V6","pcode":1,"modelCode":330,"param":"6=$morning","subDevices":[]}""")
        }
        tap(main.rbPlan)
        val tab = main.childFragmentManager.fragments.single { it is PlanFragment } as PlanFragment
        awaitTrue({ StartLauncher.describe(main.requireActivity()) }) { tab.rvPlan.childCount == 1 }

        tap(tab.rvPlan.getChildAt(0))
        val details = nextStarted(main.requireActivity(), 1000)!!
        assertEquals("PlanDetails", details.getBundleExtra("data")!!.getString("routeName"))
        val js = JsSide(Robolectric.buildActivity(RnActivity::class.java, details).setup().get())
        val evening = AlarmBean(hour = 21, minute = 30).getParam()
        var saved: Any? = null
        js.call("OperateModule", "saveDeviceParam", clock.toDouble(), 0.0, "6=$morning$evening", { a: Array<out Any?> -> saved = a[0] })

        awaitTrue({ server.requests() }) { saved == true }
        assertEquals("6=$morning$evening", server.device(clock)["param"].asString)
        awaitTrue({ StartLauncher.describe(main.requireActivity()) }) { tab.rvPlan.adapter!!.itemCount == 2 }
        assertEquals(listOf(7 * 60, 21 * 60 + 30), tab.data.map { (it.data as AlarmBean).let { a -> a.hour * 60 + a.minute } })
    }
}
