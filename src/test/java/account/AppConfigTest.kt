package account

import android.widget.RadioButton
import com.lorrotor.ralnolix.R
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

/** Job 7: in region China the set-up account opens the app config; saving the test server and logs restarts the app with them. */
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
        config.requireView().findViewById<RadioButton>(R.id.platform_usa2).performClick()
        config.requireView().findViewById<RadioButton>(R.id.log_on).performClick()

        val status = exitStatusOf {
            tap(config.btnSave)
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
