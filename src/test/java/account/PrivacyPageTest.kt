package account

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.JavascriptInterface
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.activity.WebActivity
import com.lorrotor.ralnolix.ui.fragment.PrivacyAndAgreementFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.assertNoErrorBox
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted

/** The privacy-policy link of the sign-in screen opens the server's privacy page, whose script sets the page title. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPageTest {
    @get:Rule
    val stub = StubServerRule()
    private val requests = { stub.server.requests() }

    @Test
    fun signInLinkOpensPrivacyPage() {
        stub.server.setText("en", "login_policy_hint", "I agree to the %s and the %s")
        val login = StartLauncher.runFromLauncher(3000) as LoginActivity
        login.onBackPressed() // leaves the quick guide shown on first open
        ShadowLooper.idleMainLooper()
        val links = awaitFragment<LoginFragment>(login, requests).tvAgreement
        val text = links.text as Spanned
        val at = text.indexOf(LocaleText.getText(StringKey.PRIVACY_POLICY_TITLE))
        text.getSpans(at, at, ClickableSpan::class.java).single().onClick(links)

        val web = Robolectric.buildActivity(WebActivity::class.java, nextStarted(login, 2000)).setup().get()
        val page = awaitFragment<PrivacyAndAgreementFragment>(web, requests)
        assertEquals(Business.privacyUrl, shadowOf(page.wvContent).lastLoadedUrl)
        assertNoErrorBox(page.wvContent)
        assertEquals(LocaleText.getText(StringKey.PRIVACY_POLICY_TITLE), page.tvTitle.text.toString())
        // What the served page's script does once loaded.
        val title = URL(Business.privacyUrl).readText().substringAfter("<title>").substringBefore("</title>")
        val bridge = shadowOf(page.wvContent).getJavascriptInterface("ralnolixObject")
        bridge.javaClass.methods.single { it.name == "setTitle" && it.isAnnotationPresent(JavascriptInterface::class.java) }.invoke(bridge, title)
        awaitTrue(requests) { page.tvTitle.text.toString() == "Privacy policy" }
    }
}
