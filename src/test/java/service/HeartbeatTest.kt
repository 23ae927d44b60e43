package service

import app.util2.AppUtils
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule

/** The heartbeat service MainFragment starts reloads the home list when the app comes back to the foreground. */
@RunWith(RobolectricTestRunner::class)
class HeartbeatTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun heartbeatReloadsHomesOnForeground() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val home = StartLauncher.runFromLauncher(2000)
        val homeLists = { server.requests().count { it == "GET /app/member/appHome/list" } }
        val before = homeLists()

        // The user leaves the app and comes back to it.
        for (a in StartLauncher.startedActivities()) StartLauncher.controllerOf(a).pause().stop()
        StartLauncher.controllerOf(home).restart().resume()
        val until = System.currentTimeMillis() + 5000
        while (homeLists() == before && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            StartLauncher.runStartedServices()
            Thread.sleep(50)
        }
        assertTrue(server.requests().toString(), homeLists() > before)
    }
}
