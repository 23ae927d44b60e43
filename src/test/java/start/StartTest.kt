package start

import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import stubserver.StubServer

/** Job 1: from the launcher, with no stored token, the splash ends on the sign-in screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer(0).start()
        StartLauncher.seed(server)
        System.setProperty("ralnolix.baseUrl", server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun launcherEndsOnLogin() {
        val reached = StartLauncher.runFromLauncher(3000)
        assertEquals(LoginActivity::class.java, reached.javaClass)
        val fragments = (reached as LoginActivity).supportFragmentManager.fragments
        assertTrue(fragments.any { it is LoginFragment })
        assertTrue(server.requests().any { it.contains("/app/common/core/language") || it.contains("language") })
    }
}
