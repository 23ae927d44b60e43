package rn

import android.os.Bundle
import com.facebook.react.ReactActivityDelegate
import com.lorrotor.ralnolix.ui.activity.RnActivity
import device.DeviceHome
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testkit.StubServerRule

/** Job 16: a pump's home card opens its React Native panel, which loads the pump's bundle and hands its device to the script. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class RnPanelTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun pumpCardOpensThePanelWithThePumpsBundle() {
        val main = DeviceHome.open(stub.server, """{"model":"HTP115FRF","modelCode":33,"productCode":33,"portNumber":1,"isMainDevice":false}""",
            """{"addr":2,"sid":"s2","did":"p2","pcode":33,"modelCode":33,"name":"Well pump","model":"HTP115FRF","softVer":"1",
            "portDescribe":"","param":"","style":"","function":"","portNumber":1}""", mapOf())
        val panel = DeviceHome.openCard(main, "Well pump") as RnActivity

        assertFalse(panel.isFinishing)
        assertEquals("assets://HTP115FRF_Android.jsBundle", JsSide(panel).bundlePath())
        val options = ReactActivityDelegate::class.java.getDeclaredMethod("getLaunchOptions").apply { isAccessible = true }.invoke(panel.mDelegate) as Bundle
        assertEquals(DeviceHome.mid.toDouble(), options.getDouble("mid"), 0.0)
        assertEquals(2, options.getInt("addr"))
        assertEquals("2", options.getString("appCode"))
    }
}
