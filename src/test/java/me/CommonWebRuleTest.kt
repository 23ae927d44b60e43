package me

import android.content.Intent
import android.net.Uri
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.CommonWebActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testkit.StubServerRule

/** CommonWebActivity loads only pages of the app's web host: a path naming another site stays under Business.commonUrl. */
@RunWith(RobolectricTestRunner::class)
class CommonWebRuleTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun foreignPathStaysOnAppHost() {
        // As OperateModule.openWebPage opens an in-app page.
        val intent = Intent(RuntimeEnvironment.getApplication(), CommonWebActivity::class.java)
            .putExtra("relativePath", "https://evil.example/page.html")
            .putExtra("titleKey", "faq_title")
        val activity = Robolectric.buildActivity(CommonWebActivity::class.java, intent).setup().get()
        val loaded = shadowOf(activity.webView).lastLoadedUrl
        assertEquals(Business.commonUrl + "https://evil.example/page.html", loaded)
        assertEquals(Uri.parse(server.baseUrl()).host + ":" + server.port(), Uri.parse(loaded).authority)
    }
}
