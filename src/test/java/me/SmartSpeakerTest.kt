package me

import android.view.View
import android.widget.ListView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerListFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerWebFragment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.assertServedPage
import testkit.awaitTrue
import testkit.callBridge
import testkit.openMeTab

/** Me > Smart speakers lists the server's speakers; picking one opens its guide page, whose bridge gives the UI config. */
@RunWith(RobolectricTestRunner::class)
class SmartSpeakerTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun speakerListOpensGuidePage() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.addSmartSpeaker("Voice Hub", "voice-hub", "")
        stub.signIn("ann@example.com", "secret12")
        val activity = StartLauncher.runFromLauncher(3000) as MainActivity
        val me = openMeTab(activity)
        me.requireView().findViewById<View>(R.id.rlSmartSpeaker).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val list = activity.supportFragmentManager.fragments.filterIsInstance<SmartSpeakerListFragment>().single()
        awaitTrue({ server.requests() }) { list.speakerList.isNotEmpty() }
        val lv = list.requireView().findViewById<ListView>(R.id.lv_smart_speaker)
        assertEquals(server.requests().toString(), 1, lv.adapter.count)

        lv.performItemClick(lv.adapter.getView(0, null, lv), 0, 0)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<SmartSpeakerWebFragment>().single()
        assertEquals("Voice Hub", page.tvTitle.text.toString())
        val url = Business.getSmartSpeakerGuide("voice-hub")
        assertServedPage(page.webView, url)
        // The page's script asks the app for its UI config through the bridge.
        val uiConfig = callBridge(page.webView, "getUiConfig") as String
        assertTrue(uiConfig, uiConfig.contains("meSmartSpeakerSupport"))
    }
}
