package rn

import android.os.Bundle
import com.facebook.react.ReactActivityDelegate
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testkit.SeededHome
import testkit.StubServerRule

/** Job 16: a pump's home card opens its React Native panel, which loads the pump's bundle and hands its device to the script. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class RnPanelTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun pumpCardOpensThePanelWithThePumpsBundle() {
        val panel = openWellPumpPanel(stub.server)

        assertFalse(panel.isFinishing)
        assertEquals("assets://HTP115FRF_Android.jsBundle", JsSide(panel).bundlePath())
        val options = ReactActivityDelegate::class.java.getDeclaredMethod("getLaunchOptions").apply { isAccessible = true }.invoke(panel.mDelegate) as Bundle
        assertEquals(SeededHome.mid.toDouble(), options.getDouble("mid"), 0.0)
        assertEquals(2, options.getInt("addr"))
        assertEquals("2", options.getString("appCode"))
    }
}
