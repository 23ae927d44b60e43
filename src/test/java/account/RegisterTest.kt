package account

import app.util2.AppUtils
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.RegisterActivity
import com.lorrotor.ralnolix.ui.fragment.account.CouldNotReceiveTheVerificationCodeHintFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterPasswordFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterVerifyCodeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.OssEndpoints
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.openSignInScreen
import testkit.signInScreenInRegion
import testkit.tap

/** From the sign-in screen a new e-mail account registers with the code the server sent, and the app signs in with it, keeping its log flag. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private val requests = { server.requests() }

    @Test
    fun newAccountRegistersWithTheSentCodeAndSignsIn() {
        OssEndpoints.of(server).setLogUploadForNewAccounts(true)
        val (login, loginFragment) = openSignInScreen()
        tap(loginFragment.tvRegister)
        val intent = nextStarted(login, 2000)
        assertEquals(RegisterActivity::class.java.name, intent!!.component!!.className)
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()

        val account = awaitFragment<RegisterFragment>(activity, requests)
        account.etAccount.setText("bob@example.com")
        account.cbPolicy.performClick()
        tap(account.sendCodeButton)

        val verify = awaitFragment<RegisterVerifyCodeFragment>(activity, requests)
        val code = server.lastVerificationCode("bob@example.com")
        assertNotNull("no code sent; requests: " + server.requests(), code)
        verify.codeView.editText.setText(code)

        val password = awaitFragment<RegisterPasswordFragment>(activity, requests)
        password.passwordEdit.setText("secret12")
        tap(password.registerButton)

        awaitTrue(requests) { server.requests().contains("POST /app/auth/login") }
        assertEquals(AppUtils.encodePassword("secret12"), server.passwordOf("bob@example.com"))
        assertEquals("bob@example.com", loginFragment.etAccount.text.toString())
        // The sign-in after registering keeps the server's log flag, so the log service uploads this account's logs.
        awaitTrue(requests) { Logger2.getLogUploadFlag() == 1 }
    }

    /** A +86 mobile number (China picked on the sign-in screen) registers by phone and signs in; the code page offers the "no code" hint. */
    @Test
    fun chinesePhoneNumberRegistersByPhoneAndSignsIn() {
        val login = signInScreenInRegion("CN", requests)
        tap(awaitFragment<LoginFragment>(login, requests).tvRegister)
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, nextStarted(login, 2000)).setup().get()
        val account = awaitFragment<RegisterFragment>(activity, requests)
        account.etAccount.setText("13800138000")
        account.cbPolicy.performClick()
        tap(account.sendCodeButton)

        val verify = awaitFragment<RegisterVerifyCodeFragment>(activity, requests)
        tap(verify.noCodeView!!)
        awaitFragment<CouldNotReceiveTheVerificationCodeHintFragment>(activity, requests)
        activity.onBackPressed()
        awaitFragment<RegisterVerifyCodeFragment>(activity, requests).codeView.editText.setText(server.lastVerificationCode("13800138000"))
        val password = awaitFragment<RegisterPasswordFragment>(activity, requests)
        password.passwordEdit.setText("secret12")
        tap(password.registerButton)

        awaitTrue(requests) { Business.mUser?.phone == "13800138000" }
        assertEquals("86", Business.mUser?.areaCode)
        assertTrue(requests().contains("POST /app/common/core/account/phone/register"))
    }
}
