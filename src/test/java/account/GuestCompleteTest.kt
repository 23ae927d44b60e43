package account

import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompletePasswordFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteTypeFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteVerifyCodeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.openAccountSettingsPage
import testkit.signInScreenInRegion
import testkit.tryOutAsGuest
import testkit.tap

/** A guest in region China completes the account from account settings with an e-mail, the code the server sent and a password. */
@RunWith(RobolectricTestRunner::class)
class GuestCompleteTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private val requests = { server.requests() }

    @Test
    fun guestBecomesAnAccountWithTheSentCode() {
        val login = signInScreenInRegion("CN", requests)
        val main = Robolectric.buildActivity(MainActivity::class.java, tryOutAsGuest(login, requests)).setup().get()
        tap(openAccountSettingsPage(main, requests).btnComplete)

        val host = Robolectric.buildActivity(FragmentActivity::class.java, nextStarted(main, 2000)).setup().get()
        tap(awaitFragment<GuestCompleteTypeFragment>(host, requests).llMail)
        val account = awaitFragment<GuestCompleteFragment>(host, requests)
        account.etAccount.setText("gus@example.com")
        tap(account.btnCode)
        val verify = awaitFragment<GuestCompleteVerifyCodeFragment>(host, requests)
        verify.codeView.editText.setText(server.lastVerificationCode("gus@example.com"))
        val password = awaitFragment<GuestCompletePasswordFragment>(host, requests)
        password.etPassword.setText("secret12")
        tap(password.btnOk)

        awaitTrue(requests) { host.isFinishing }
        assertEquals(AppUtils.encodePassword("secret12"), server.passwordOf("gus@example.com"))
        assertFalse(Business.isGuest)
    }
}
