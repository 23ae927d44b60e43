package rn

import android.content.Intent
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.ui.activity.RnActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testkit.StubServerRule

/** Which bundle a panel loads: a gateway's model comes from its first sub-device, a sub-device's from its pCode; no model, no panel. */
@RunWith(RobolectricTestRunner::class)
class BundleChoiceTest {
    @get:Rule
    val stub = StubServerRule()

    private fun open(data: Bundle): RnActivity {
        val json = """[{"mid":"1001","hid":"H1","did":"d1","iotId":"i1","productKey":"pk1","deviceName":"gw1","enabled":1,
            "model":"HIC801W","pcode":1,"modelCode":278,"name":"Zones","param":"","style":"","createTime":0,"subDevices":[
            {"addr":1,"did":"s1","pcode":255,"modelCode":279,"name":"Zone box","model":"HIC801W","softVer":"1","portDescribe":"","param":"","style":"","function":"","portNumber":8},
            {"addr":2,"did":"s2","pcode":35,"modelCode":35,"name":"Socket","model":"HCS003FRF","softVer":"1","portDescribe":"","param":"","style":"","function":"","portNumber":1}]}]"""
        Business.deviceList = Gson().fromJson(json, object : TypeToken<ArrayList<MainDevice>>() {}.type)
        Business.setSubInfo()
        val intent = Intent(RuntimeEnvironment.getApplication(), RnActivity::class.java).putExtra("data", data)
        val controller = Robolectric.buildActivity(RnActivity::class.java, intent)
        return controller.setup().get().also { ShadowLooper.idleMainLooper() }
    }

    @Test
    fun gatewayTakesTheModelOfItsFirstSubDevice() {
        val panel = open(Bundle().apply { putString("MID", "1001") })
        assertEquals("HIC801W", panel.model)
        assertEquals("assets://HIC801W_Android.jsBundle", JsSide(panel).bundlePath())
    }

    @Test
    fun subDeviceWithoutPanelModelClosesWithoutStartingReact() {
        val panel = open(Bundle().apply { putString("id", "1001_2") })
        assertEquals("", panel.model)
        assertTrue(panel.isFinishing)
    }
}
