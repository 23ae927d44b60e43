package account

import android.text.Spanned
import android.text.style.ClickableSpan
import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.activity.RegisterActivity
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterEmailVerifyFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterPasswordFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterVerifyCodeFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.tap

/** A code that never arrives: sign-up asks for the manual captcha, the user mails it to the shown address, and sign-up goes on with it. */
@RunWith(RobolectricTestRunner::class)
class ManualCaptchaTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private val requests = { server.requests() }

    @Test
    fun mailedCaptchaLetsSignUpGoOn() {
        server.setText("en", "change_verification_hint", "No code? [hyper_link]")
        val login = StartLauncher.runFromLauncher(3000) as LoginActivity
        login.onBackPressed() // leaves the quick guide shown on first open
        ShadowLooper.idleMainLooper()
        tap(awaitFragment<LoginFragment>(login, requests).tvRegister)
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, nextStarted(login, 2000)).setup().get()
        val account = awaitFragment<RegisterFragment>(activity, requests)
        account.etAccount.setText("bob@example.com")
        account.cbPolicy.performClick()
        tap(account.sendCodeButton)
        val hint = awaitFragment<RegisterVerifyCodeFragment>(activity, requests).noReceiveHintView
        val text = hint.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(hint)

        val captcha = awaitFragment<RegisterEmailVerifyFragment>(activity, requests)
        assertEquals("captcha@example.com", captcha.targetEmail)
        server.receiveMail("bob@example.com", captcha.tvCode.text.toString())
        tap(captcha.btnNext)
        val password = awaitFragment<RegisterPasswordFragment>(activity, requests)
        password.passwordEdit.setText("secret12")
        tap(password.registerButton)

        awaitTrue(requests) { server.passwordOf("bob@example.com") == AppUtils.encodePassword("secret12") }
    }
}
