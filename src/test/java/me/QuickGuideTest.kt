package me

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.fragment.QuickGuideFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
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

/** Job 29: on a first open the quick guide shows the server's page over sign-in; the page gets its texts and its "back" leaves the guide for good. */
@RunWith(RobolectricTestRunner::class)
class QuickGuideTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    /** What the page's script does: call a method of the bridge the page's host registered as "ralnolixObject". */
    private fun js(webView: WebView, method: String, vararg args: Any): Any? {
        val bridge = shadowOf(webView).getJavascriptInterface("ralnolixObject")
        val m = bridge.javaClass.methods.single { it.name == method && it.isAnnotationPresent(JavascriptInterface::class.java) }
        return m.invoke(bridge, *args).also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
    }

    @Test
    fun quickGuidePageTalksToAppAndCloses() {
        val login = StartLauncher.runFromLauncher(3000) as LoginActivity
        val guide = login.supportFragmentManager.fragments.single() as QuickGuideFragment
        val web = shadowOf(guide.wvContent)
        assertEquals(Business.quickGuide, web.lastLoadedUrl)
        assertTrue(URL(Business.quickGuide).readText().contains("ralnolixObject"))

        js(guide.wvContent, "getLangConfig", "login_quick_guide")
        assertEquals("javascript:window.setLangConfig('{\"login_quick_guide\":\"Login quick guide\"}')", web.lastLoadedUrl)
        js(guide.wvContent, "back")
        assertTrue(login.supportFragmentManager.fragments.single() is LoginFragment)
        // The next open ends on sign-in without the guide.
        val again = StartLauncher.runFromLauncher(3000) as LoginActivity
        assertTrue(again.supportFragmentManager.fragments.single() is LoginFragment)
    }
}
