package plan

import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.PlanEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.openTab
import testkit.tap

/** The Smart tab lists the home's scenes the server holds, and "+" opens the scene editor on a new scene. */
@RunWith(RobolectricTestRunner::class)
class SmartTabTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun scenesAreListedAndPlusOpensTheEditor() {
        val main = MainScreen.open(server, "") { hid ->
            PlanEndpoints.addScene(server, hid, """{"sceneName":"Evening watering","sceneFlags":"","enable":1,"open":1,"conditions":[],"actions":[]}""")
        }
        val smart = openTab<SpSmartFragment>(main, main.rbSmart)
        val activity = main.requireActivity()
        awaitTrue({ StartLauncher.describe(activity) }) { smart.rvSmartScene.childCount == 1 }
        assertTrue(StartLauncher.describe(activity), StartLauncher.describe(activity).contains("text: Evening watering\n"))

        tap(smart.btnAdd)
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(SmartRnActivity::class.java.name, editor.component!!.className)
        assertTrue(editor.extras?.containsKey("id") != true)
    }
}
