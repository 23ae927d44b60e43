package plan

import android.os.SystemClock
import android.view.MotionEvent
import app.dialog.InfoDialog
import app.plan.RowItemHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartManageFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.PlanEndpoints
import stubserver.PushEndpoints
import stubserver.StartLauncher
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.swipeOpenAndTapAction
import testkit.tap

/** On the Smart tab a scene's switch turns it off on the server, and its swipe menu (or the manage page) deletes it; the home's scene reload failing keeps it. */
@RunWith(RobolectricTestRunner::class)
class SceneSwitchTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun sceneIsSwitchedOffAndDeleted() {
        val (smart, hid) = openSmartTab()
        val row = smart.rvSmartScene.getChildViewHolder(smart.rvSmartScene.getChildAt(0)) as RowItemHolder
        assertTrue(row.checkBox.isChecked)

        // The switch, tapped: the scene is off on the server and the row follows.
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(t, t, action, 5f, 5f, 0).also { row.checkBox.dispatchTouchEvent(it); it.recycle() }
        }
        awaitTrue({ server.requests() }) { !row.checkBox.isChecked }
        assertEquals(0, PlanEndpoints.scenes(server, hid).single()["open"].asInt)

        // Swiped open, its delete action tapped and confirmed: the scene leaves the server and the tab shows its hint.
        swipeOpenAndTapAction(smart.rvSmartScene)
        tap((ShadowDialog.getLatestDialog() as InfoDialog).confirmButton)
        awaitTrue({ server.requests() }) { smart.llHint.isShown }
        assertTrue(PlanEndpoints.scenes(server, hid).isEmpty())
    }
    @Test
    fun sceneIsDeletedOnTheManagePage() {
        val (smart, hid) = openSmartTab()
        val activity = smart.requireActivity()
        tap(smart.btnSettings)
        val manage = activity.supportFragmentManager.fragments.last() as SpSmartManageFragment
        tap(manage.rvDeleteManage.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.more))
        tap((ShadowDialog.getLatestDialog() as InfoDialog).confirmButton)

        awaitTrue({ server.requests() }) { manage.llHint.isShown }
        assertTrue(PlanEndpoints.scenes(server, hid).isEmpty())
        assertTrue(Business.sceneList.isEmpty())
    }
    @Test
    fun sceneIsKeptWhenTheHomesSceneListFails() {
        val (smart, hid) = openSmartTab()
        val main = smart.parentFragment as MainFragment
        tap(main.rbHome)
        // A home-change push for this home, unchanged on the server: the home asks its scenes again, and that request fails (RequestResultHandler 15).
        server.failNext("GET", "/app/scene/2.0.5/list")
        val asked = { server.requests().count { it == "GET /app/scene/2.0.5/list" } }
        val before = asked()
        val toasts = ShadowToast.shownToastCount()
        PushEndpoints.of(server).message(SeededHome.uid, "", "#P000000000000${SeededHome.uid.padStart(10, '0')}04$hid|Lakeside|1#")
        awaitTrue({ server.requests() }) { asked() > before }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        // No error is shown, and the Smart tab still lists the scene loaded before.
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertEquals(listOf("Evening watering"), Business.sceneList.map { it.sceneName })
        tap(main.rbSmart)
        assertEquals(1, smart.rvSmartScene.childCount)
    }

    /** The Smart tab of a home (its id second) holding one scene that is on, its row shown. */
    private fun openSmartTab(): Pair<SpSmartFragment, String> {
        lateinit var hid: String
        val main = MainScreen.open(server, "") {
            hid = it
            PlanEndpoints.addScene(server, it, """{"sceneName":"Evening watering","sceneFlags":"","enable":1,"open":1,"conditions":[],"actions":[]}""")
        }
        tap(main.rbSmart)
        val smart = main.childFragmentManager.fragments.single { it is SpSmartFragment } as SpSmartFragment
        awaitTrue({ StartLauncher.describe(main.requireActivity()) }) { smart.rvSmartScene.childCount == 1 }
        return smart to hid
    }
}
