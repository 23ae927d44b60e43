package account

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.AppConfigFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.exitStatusOf
import testkit.signInScreenInRegion
import testkit.tap
import testkit.tapText

/** In region China the set-up account opens the app config; saving the test server and logs restarts the app with them. */
@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    @get:Rule
    val stub = StubServerRule()
    private val requests = { stub.server.requests() }

    @Test
    fun setupAccountOpensAppConfigAndSavingRestarts() {
        val login = signInScreenInRegion("CN", requests)
        val signIn = awaitFragment<LoginFragment>(login, requests)
        signIn.etAccount.setText("setup@login.example")
        signIn.etPassword.setText("<CONFIG_PASSWORD>")
        if (!signIn.cbPolicy.isChecked) signIn.cbPolicy.performClick()
        tap(signIn.btnLogin)
        val config = awaitFragment<AppConfigFragment>(login, requests)
        // The choices as the screen words them.
        tapText(login, "Test server")
        tapText(login, "Log on")

        val status = exitStatusOf {
            tapText(login, "Save")
            val end = System.currentTimeMillis() + 3000
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
        }
        assertEquals(0, status)
        assertTrue(login.isFinishing)
        assertEquals(1, Business.platform)
        assertTrue(config.savedLogFlag)
    }
}
