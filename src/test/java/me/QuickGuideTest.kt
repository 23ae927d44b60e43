package me

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.fragment.QuickGuideFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.assertServedPage
import testkit.callBridge

/** On a first open the quick guide shows the server's page over sign-in; the page gets its texts and its "back" leaves the guide for good. */
@RunWith(RobolectricTestRunner::class)
class QuickGuideTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun quickGuidePageTalksToAppAndCloses() {
        val login = StartLauncher.runFromLauncher(3000) as LoginActivity
        val guide = login.supportFragmentManager.fragments.single() as QuickGuideFragment
        val web = shadowOf(guide.wvContent)
        assertServedPage(guide.wvContent, Business.quickGuide)

        callBridge(guide.wvContent, "getLangConfig", "login_quick_guide")
        assertEquals("javascript:window.setLangConfig('{\"login_quick_guide\":\"Login quick guide\"}')", web.lastLoadedUrl)
        callBridge(guide.wvContent, "back")
        assertTrue(login.supportFragmentManager.fragments.single() is LoginFragment)
        // The next open ends on sign-in without the guide.
        val again = StartLauncher.runFromLauncher(3000) as LoginActivity
        assertTrue(again.supportFragmentManager.fragments.single() is LoginFragment)
    }
}
