package account

import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.RetrieveActivity
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrievePasswordFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveVerifyCodeFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.openSignInScreen
import testkit.tap

/** From the sign-in screen a forgotten password is reset with the code the server sent to the account typed there. */
@RunWith(RobolectricTestRunner::class)
class RetrievePasswordTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private val requests = { server.requests() }

    @Test
    fun forgottenPasswordIsResetWithTheSentCode() {
        server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val (login, loginFragment) = openSignInScreen()
        loginFragment.etAccount.setText("ann@example.com")
        tap(loginFragment.tvRetrieve)
        val intent = nextStarted(login, 2000)
        assertEquals(RetrieveActivity::class.java.name, intent!!.component!!.className)
        val activity = Robolectric.buildActivity(RetrieveActivity::class.java, intent).setup().get()

        val retrieve = awaitFragment<RetrieveFragment>(activity, requests)
        assertEquals("ann@example.com", retrieve.accountEditText.text.toString())
        tap(retrieve.sendCodeButton)

        val verify = awaitFragment<RetrieveVerifyCodeFragment>(activity, requests)
        verify.codeView.editText.setText(server.lastVerificationCode("ann@example.com"))

        val password = awaitFragment<RetrievePasswordFragment>(activity, requests)
        password.passwordEditText.setText("newpass34")
        tap(password.okButton)

        awaitTrue(requests) { activity.isFinishing }
        assertEquals(AppUtils.encodePassword("newpass34"), server.passwordOf("ann@example.com"))
    }
}
