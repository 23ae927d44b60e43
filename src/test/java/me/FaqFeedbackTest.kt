package me

import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.activity.WebActivity
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackCreateFragment
import com.lorrotor.ralnolix.ui.fragment.FeedbackFragment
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
import testkit.assertServedPage
import testkit.awaitTrue
import testkit.callBridge
import testkit.openMeTab
import testkit.tap

/** Me > FAQ opens the server's FAQ page; its bridge reads and marks the unread reply, routes to the feedback list, whose new-feedback page sends through its bridge. */
@RunWith(RobolectricTestRunner::class)
class FaqFeedbackTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun faqBridgeReachesFeedbackAndSends() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.addDevice(hid, """{"name":"Front gateway","deviceName":"gw1","productKey":"pk1","enabled":1}""")
        server.addUnreadFeedback(uid, 7, System.currentTimeMillis())
        stub.signIn("ann@example.com", "secret12")
        val main = (StartLauncher.runFromLauncher(3000) as MainActivity)
        // The home screen loads the unread replies once its devices' states are in.
        awaitTrue({ server.requests() }) { Business.unReadFeedbackList.isNotEmpty() }
        assertEquals(server.requests().toString(), 1, Business.unReadFeedbackList.size)
        tap(openMeTab(main).requireView().findViewById(R.id.rlFeedback))
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val faq = web.supportFragmentManager.fragments.filterIsInstance<FaqFragment>().single()
        assertServedPage(faq.wvFAQ, Business.FEEDBACK_URL)
        callBridge(faq.wvFAQ, "setTitle", "Questions")
        assertEquals("Questions", faq.tvTitle.text.toString())
        assertTrue((callBridge(faq.wvFAQ, "getUnReadFeedbackList") as String).contains("\"feedbackId\":7"))
        callBridge(faq.wvFAQ, "onFeedbackReaded", "7")
        assertTrue(Business.unReadFeedbackList.isEmpty())

        callBridge(faq.wvFAQ, "routeToFeedback")
        val feedback = web.supportFragmentManager.fragments.filterIsInstance<FeedbackFragment>().single()
        assertServedPage(feedback.wvFeedback, Business.feedBackUrl)
        tap(feedback.btnCreate)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val create = web.supportFragmentManager.fragments.filterIsInstance<FeedbackCreateFragment>().single()
        assertServedPage(create.wvFeedback, Business.feedbackCreateUrl)
        callBridge(create.wvFeedback, "toast", "Sent")
        assertEquals("Sent", ShadowToast.getTextOfLatestToast())
    }
}
