package plan

import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import stubserver.StubServer
import testkit.SeededHome

/** The main screen of a signed-in owner whose home holds a gateway with one single-port valve (HTV0535FRF). */
object MainScreen {
    const val MODELS = """{"groups":[],"groupCodes":[],"modelCodes":[],"models":[
        {"modelCode":290,"productCode":1,"model":"HWG004WRF-V2","displayModel":"HWG004WRF-V2","panelId":"290","portNumber":1,
         "isMainDevice":true,"productCategory":"gateway","productImage":[],"supportedSubDevice":[269],"dp":[],"subDeviceType":0,"sort":1,"test":0},
        {"modelCode":269,"productCode":31,"model":"HTV0535FRF","displayModel":"HTV0535FRF","panelId":"269","portNumber":1,
         "isMainDevice":false,"productCategory":"controller","productImage":[],"supportedSubDevice":[],"dp":[],"subDeviceType":1,"sort":2,"test":0}]}"""

    /**
     * Signs in, runs the app from its launcher and returns the main fragment; valvePlans is the valve
     * port's plan records, held is called with the home's hid to seed what else the server holds.
     */
    fun open(server: StubServer, valvePlans: String, held: (String) -> Unit = {}): MainFragment {
        val reached = SeededHome.open(server, MODELS, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"iot1","enabled":1,
            "model":"HWG004WRF-V2","pcode":1,"modelCode":290,"subDevices":[{"addr":1,"sid":"501","did":"v1","pcode":31,
            "modelCode":269,"name":"Front valve","model":"HTV0535FRF","softVer":"12","portDescribe":"","function":"",
            "portNumber":1,"param":"${ControllerPortParam().getParamByPort()}${if (valvePlans.isEmpty()) "" else ",$valvePlans"}"}]}""", held)
        return reached.supportFragmentManager.fragments.single() as MainFragment
    }
}
