package device

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import testkit.SeededHome
import testkit.awaitTrue
import testkit.openDeviceCard

/** A signed-in owner's home with one connected gateway ("Hub", HWG007WRF) and the given sub-devices, reached from the launcher. */
object DeviceHome {
    /**
     * models: extra catalogue entries (JSON objects); subDevices: the gateway's sub-devices (JSON array body);
     * statuses: their status records by id; gateway: more fields of the gateway's record (e.g. its firmware);
     * held is called with the home's hid to seed what else the server holds.
     */
    fun open(server: StubServer, models: String, subDevices: String, statuses: Map<String, String>, gateway: String = "", held: (String) -> Unit = {}): MainActivity {
        val main = SeededHome.open(server, """{"models":[{"model":"HWG007WRF","modelCode":260,"productCode":1,"portNumber":1,"isMainDevice":true},$models]}""",
            """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260$gateway,"subDevices":[$subDevices]}""") {
            server.setDeviceStatus(SeededHome.mid, "connected", "1")
            server.setDeviceStatus(SeededHome.mid, "state", "0,0")
            statuses.forEach { (id, value) -> server.setDeviceStatus(SeededHome.mid, id, value) }
            held(it)
        }
        // Pulled down: the home reloads its devices and their status.
        main.findViewById<SmartRefreshLayout>(R.id.smart_layout).autoRefresh()
        awaitTrue({ "device status" }) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Business.getMainStatus(SeededHome.mid) != null }
        return main
    }

    /** The page of the single-port valve "Bed valve" (HTV103FRF, its port parameters param), opened from its home card. */
    fun openValvePage(server: StubServer, param: String): DeviceActivity {
        val main = open(server, """{"model":"HTV103FRF","modelCode":31,"productCode":31,"portNumber":1,"isMainDevice":false}""",
            """{"addr":2,"sid":"s2","did":"v2","pcode":31,"modelCode":31,"name":"Bed valve","model":"HTV103FRF","softVer":"1",
            "portDescribe":"","param":"$param","style":"","function":"","portNumber":1}""", mapOf("D02" to "1,0,0;0,0,0,0,0"))
        return openDeviceCard(main, "Bed valve")
    }

    /** The port panel of a controller's device page. */
    fun controllerPortOf(page: DeviceActivity): ControllerPortFragment =
        (page.supportFragmentManager.fragments.first() as ControllerFragment).childFragmentManager.fragments.single() as ControllerPortFragment
}
