package device

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import app.util2.AppUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import testkit.StubServerRule

/** A socket card opens the socket's native page, which shows the device held for the home. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class DevicePageTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun socketPageShowsTheSocketOfTheHome() {
        // The home's devices as getDeviceByHid answers them, held the way the home screen keeps them.
        val json = """[{"mid":"M1","hid":"H1","did":"d1","iotId":"i1","productKey":"pk1","deviceName":"gw1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"name":"Hub","param":"","style":"","createTime":0,
            "subDevices":[{"addr":1,"did":"s1","pcode":35,"modelCode":35,"name":"Garden socket","model":"HCS003FRF",
            "softVer":"1","portDescribe":"","param":"","style":"","function":"","portNumber":1}]}]"""
        val devices: ArrayList<MainDevice> = Gson().fromJson(json, object : TypeToken<ArrayList<MainDevice>>() {}.type)
        Business.deviceList = devices
        Business.setSubInfo()

        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppUtils.openDeviceByModel(launcher, 35, 35, Bundle().apply { putString("id", "M1_1") })
        val intent = shadowOf(launcher).nextStartedActivity
        val page = Robolectric.buildActivity(DeviceActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        assertFalse(page.isFinishing)
        assertEquals("Garden socket", page.findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
