package me

import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.activity.WebActivity
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackCreateFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.MeFragment
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StartLauncher
import testkit.StubServerRule

/** Job 29: Me > FAQ opens the server's FAQ page; its bridge reads and marks the unread reply, routes to the feedback list, whose new-feedback page sends through its bridge. */
@RunWith(RobolectricTestRunner::class)
class FaqFeedbackTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    /** What the page's script does: call a method of the bridge the page's host registered as "ralnolixObject". */
    private fun js(webView: WebView, method: String, vararg args: Any): Any? {
        val bridge = shadowOf(webView).getJavascriptInterface("ralnolixObject")
        val m = bridge.javaClass.methods.single { it.name == method && it.isAnnotationPresent(JavascriptInterface::class.java) }
        return m.invoke(bridge, *args).also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
    }

    /** The page the web view loaded, from the server: it talks to the app through the bridge. */
    private fun assertServedPage(webView: WebView, url: String) {
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(URL(url).readText().contains("ralnolixObject"))
    }

    @Test
    fun faqBridgeReachesFeedbackAndSends() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.addDevice(hid, """{"name":"Front gateway","deviceName":"gw1","productKey":"pk1","enabled":1}""")
        server.addUnreadFeedback(uid, 7, System.currentTimeMillis())
        var signedIn = false
        Business.login("ann@example.com", "secret12", { signedIn = true }, { throw it })
        while (!signedIn) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        val main = (StartLauncher.runFromLauncher(3000) as MainActivity)
        val end = System.currentTimeMillis() + 5000 // the home screen loads the unread replies once its devices' states are in
        while (Business.unReadFeedbackList.isEmpty() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertEquals(server.requests().toString(), 1, Business.unReadFeedbackList.size)
        val mainFragment = main.supportFragmentManager.fragments.single() as MainFragment
        mainFragment.requireView().findViewById<View>(R.id.rb_me).performClick()
        ShadowLooper.idleMainLooper()
        val me = mainFragment.childFragmentManager.fragments.filterIsInstance<MeFragment>().single()
        me.requireView().findViewById<View>(R.id.rlFeedback).performClick()
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val faq = web.supportFragmentManager.fragments.filterIsInstance<FaqFragment>().single()
        assertServedPage(faq.wvFAQ, Business.FEEDBACK_URL)
        js(faq.wvFAQ, "setTitle", "Questions")
        assertEquals("Questions", faq.tvTitle.text.toString())
        assertTrue((js(faq.wvFAQ, "getUnReadFeedbackList") as String).contains("\"feedbackId\":7"))
        js(faq.wvFAQ, "onFeedbackReaded", "7")
        assertTrue(Business.unReadFeedbackList.isEmpty())

        js(faq.wvFAQ, "routeToFeedback")
        val feedback = web.supportFragmentManager.fragments.filterIsInstance<FeedbackFragment>().single()
        assertServedPage(feedback.wvFeedback, Business.feedBackUrl)
        Thread.sleep(600) // the app drops a click that comes within 500 ms of the last one
        feedback.btnCreate.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val create = web.supportFragmentManager.fragments.filterIsInstance<FeedbackCreateFragment>().single()
        assertServedPage(create.wvFeedback, Business.feedbackCreateUrl)
        js(create.wvFeedback, "toast", "Sent")
        assertEquals("Sent", ShadowToast.getTextOfLatestToast())
    }
}
