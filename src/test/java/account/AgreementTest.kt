package account

import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.activity.SplashActivity
import com.lorrotor.ralnolix.ui.widget.dialog.AgreementDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.exitStatusOf
import testkit.nextStarted
import testkit.tap

/** A changed user agreement is shown before the app goes on; agreeing goes on to sign-in, disagreeing ends the app. */
@RunWith(RobolectricTestRunner::class)
class AgreementTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    private fun agreementAtStart(): Pair<SplashActivity, AgreementDialog> {
        server.setAgreementVersion("2", "Please read _A_ and _P_.")
        val splash = StartLauncher.runFromLauncher(3000) as SplashActivity
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertTrue(dialog.isShowing)
        assertEquals("Please read User agreement title and Privacy policy title.", dialog.contentText.text.toString())
        return splash to dialog
    }

    @Test
    fun agreeingGoesOnToSignIn() {
        val (splash, dialog) = agreementAtStart()
        tap(dialog.agreeButton)
        assertEquals(LoginActivity::class.java.name, nextStarted(splash, 2000)?.component?.className)
    }

    @Test
    fun disagreeingEndsTheApp() {
        val (_, dialog) = agreementAtStart()
        assertEquals(0, exitStatusOf { tap(dialog.disagreeButton) })
    }
}
