package start

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.signInScreenInRegion
import testkit.tryOutAsGuest

/** A stored guest session is signed in again by the splash (guest login), as the same guest, and the main screen opens. */
@RunWith(RobolectricTestRunner::class)
class GuestRestoreTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private val requests = { server.requests() }

    @Test
    fun storedGuestIsSignedInAgainAtStart() {
        val login = signInScreenInRegion("CN", requests)
        assertNotNull(tryOutAsGuest(login, requests))
        val guest = Business.mUser!!.uid

        val reached = StartLauncher.runFromLauncher(3000)

        assertEquals(requests().toString(), 2, requests().count { it == "POST /app/auth/guestlogin" })
        assertEquals(StartLauncher.describe(reached), MainActivity::class.java, reached.javaClass)
        assertEquals(guest, server.uidOfToken(Business.mToken))
    }
}
