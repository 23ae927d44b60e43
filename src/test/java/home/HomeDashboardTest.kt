package home

import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule

/** A signed-in user opens the app and the home screen shows the home's name and its device card. */
@RunWith(RobolectricTestRunner::class)
class HomeDashboardTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun signedInUserReachesHomeWithDeviceCard() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.addRoom(hid, "Garden")
        server.addDevice(hid, """{"name":"Front gateway","deviceName":"gw1","productKey":"pk1","enabled":1}""")
        stub.signIn("ann@example.com", "secret12") // signed in earlier: the token is stored

        val reached = StartLauncher.runFromLauncher(3000)

        assertEquals(MainActivity::class.java, reached.javaClass)
        val main = (reached as MainActivity).supportFragmentManager.fragments.single() as MainFragment
        assertTrue(main.childFragmentManager.fragments.any { it is HomeFragment && it.isVisible })
        val screen = StartLauncher.describe(reached)
        assertTrue(screen, screen.contains("text: Lakeside\n") && screen.contains("text: Front gateway\n"))
    }
}
