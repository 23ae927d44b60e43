package me

import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ListView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.MeFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerListFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerWebFragment
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule

/** Job 30: Me > Smart speakers lists the server's speakers; picking one opens its guide page, whose bridge gives the UI config. */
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
        var signedIn = false
        Business.login("ann@example.com", "secret12", { signedIn = true }, { throw it })
        while (!signedIn) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        val activity = StartLauncher.runFromLauncher(3000) as MainActivity
        val main = activity.supportFragmentManager.fragments.single() as MainFragment
        main.requireView().findViewById<View>(R.id.rb_me).performClick()
        ShadowLooper.idleMainLooper()
        val me = main.childFragmentManager.fragments.filterIsInstance<MeFragment>().single()
        me.requireView().findViewById<View>(R.id.rlSmartSpeaker).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val list = activity.supportFragmentManager.fragments.filterIsInstance<SmartSpeakerListFragment>().single()
        val end = System.currentTimeMillis() + 5000
        while (list.speakerList.isEmpty() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        val lv = list.requireView().findViewById<ListView>(R.id.lv_smart_speaker)
        assertEquals(server.requests().toString(), 1, lv.adapter.count)

        lv.performItemClick(lv.adapter.getView(0, null, lv), 0, 0)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<SmartSpeakerWebFragment>().single()
        assertEquals("Voice Hub", page.tvTitle.text.toString())
        val url = Business.getSmartSpeakerGuide("voice-hub")
        assertEquals(url, shadowOf(page.webView).lastLoadedUrl)
        assertTrue(URL(url).readText().contains("ralnolixObject"))
        // The page's script asks the app for its UI config through the bridge.
        val bridge = shadowOf(page.webView).getJavascriptInterface("ralnolixObject")
        val uiConfig = bridge.javaClass.methods.single { it.name == "getUiConfig" && it.isAnnotationPresent(JavascriptInterface::class.java) }.invoke(bridge) as String
        assertTrue(uiConfig, uiConfig.contains("meSmartSpeakerSupport"))
    }
}
