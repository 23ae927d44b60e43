package rn

import com.lorrotor.ralnolix.rn.modules.SmartOperateModule
import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import plan.MainScreen
import testkit.StubServerRule
import testkit.openTab
import testkit.tap

/** The Smart tab's "+" opens the scene panel, which loads the scene bundle and answers its script through SmartOperateModule. */
@RunWith(RobolectricTestRunner::class)
class SmartPanelTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun plusOpensTheScenePanelWithItsModule() {
        val main = MainScreen.open(stub.server, "")
        val smart = openTab<SpSmartFragment>(main, main.rbSmart)
        tap(smart.btnAdd)
        val intent = shadowOf(main.requireActivity()).nextStartedActivity
        val js = JsSide(Robolectric.buildActivity(SmartRnActivity::class.java, intent).setup().get())

        assertEquals("assets://SmartScene_Android.jsBundle", js.bundlePath())
        js.call("OperateModule", "toast", "Scene saved")
        assertTrue(js.getNativeModule("OperateModule") is SmartOperateModule)
        assertEquals("Scene saved", ShadowToast.getTextOfLatestToast())
    }
}
