package start

import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule

/** A stored token within 10 days of its end is renewed by the splash, which then goes on to the home with the new token. */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun tokenNearItsEndIsRenewedAndTheHomeOpens() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.setTokenLifetime(5L * 24 * 3600)
        stub.signIn("ann@example.com", "secret12")
        val stored = Business.mToken

        val reached = StartLauncher.runFromLauncher(3000)

        assertTrue(server.requests().toString(), server.requests().contains("POST /auth/basic/app/token/refresh"))
        assertEquals(MainActivity::class.java, reached.javaClass)
        assertNotEquals(stored, Business.mToken)
        val screen = StartLauncher.describe(reached)
        assertTrue(screen, screen.contains("text: Lakeside\n"))
    }
}
