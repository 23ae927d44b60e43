package home

import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import stubserver.StubServer

/** Job 8: a signed-in user opens the app and the home screen shows the home's name and its device card. */
@RunWith(RobolectricTestRunner::class)
class HomeDashboardTest {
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
    fun signedInUserReachesHomeWithDeviceCard() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.addRoom(hid, "Garden")
        server.addDevice(hid, """{"name":"Front gateway","deviceName":"gw1","productKey":"pk1","enabled":1}""")
        // Signed in earlier, as the login screen does it: the token is stored in the preferences.
        var signedIn = false
        var error: Throwable? = null
        Business.login("ann@example.com", "secret12", { signedIn = true }, { error = it })
        val end = System.currentTimeMillis() + 5000
        while (!signedIn && error == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(error?.toString() ?: "no reply", signedIn)

        val reached = StartLauncher.runFromLauncher(3000)

        assertEquals(MainActivity::class.java, reached.javaClass)
        val main = (reached as MainActivity).supportFragmentManager.fragments.single() as MainFragment
        assertTrue(main.childFragmentManager.fragments.any { it is HomeFragment && it.isVisible })
        val screen = StartLauncher.describe(reached)
        assertTrue(screen, screen.contains("text: Lakeside\n") && screen.contains("text: Front gateway\n"))
    }
}
