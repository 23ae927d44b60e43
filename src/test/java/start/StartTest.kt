package start

import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.fragment.QuickGuideFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule

/** From the launcher, with no stored token, the splash ends on the sign-in screen (on first open under the quick guide). */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun launcherEndsOnLogin() {
        val reached = StartLauncher.runFromLauncher(3000)
        assertEquals(LoginActivity::class.java, reached.javaClass)
        val manager = (reached as LoginActivity).supportFragmentManager
        assertEquals(LoginFragment::class.java.simpleName, manager.getBackStackEntryAt(0).name)
        assertTrue(manager.fragments.single() is QuickGuideFragment)
        // The splash chain ran through the server up to the last step before the session check.
        assertTrue(server.requests().contains("GET /app/device/sub/getPlanType"))
    }
}
