package rn

import app.react.BaseDelegate
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import testkit.SeededHome
import stubserver.ShadowReactHostImpl
import testkit.StubServerRule

/** A pump's home card opens its React Native panel, which loads the pump's bundle and asks the host to start its app with the pump's launch options. */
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
        val surface = Shadow.extract<ShadowReactHostImpl>(panel.mDelegate.reactHost).started.single()
        assertEquals(BaseDelegate.MAIN_COMPONENT, surface.moduleName)
        val options = surface.launchOptions
        assertEquals(SeededHome.mid.toDouble(), options.getDouble("mid"), 0.0)
        assertEquals(2, options.getInt("addr"))
        assertEquals("2", options.getString("appCode"))
    }
}
