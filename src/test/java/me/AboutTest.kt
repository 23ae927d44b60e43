package me

import android.view.View
import android.widget.ListView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.AboutFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.MeFragment
import com.lorrotor.ralnolix.ui.fragment.OpenSourceLicenseFragment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StartLauncher
import testkit.StubServerRule

/** Job 29: Me > About checks for updates at the server (none newer: a toast) and opens the open-source licence list. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun aboutChecksUpdateAndListsLicences() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        var signedIn = false
        Business.login("ann@example.com", "secret12", { signedIn = true }, { throw it })
        while (!signedIn) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        val activity = StartLauncher.runFromLauncher(3000) as MainActivity
        val main = activity.supportFragmentManager.fragments.single() as MainFragment
        main.requireView().findViewById<View>(R.id.rb_me).performClick()
        ShadowLooper.idleMainLooper()
        val me = main.childFragmentManager.fragments.filterIsInstance<MeFragment>().single()
        me.requireView().findViewById<View>(R.id.rlAbout).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val about = activity.supportFragmentManager.fragments.filterIsInstance<AboutFragment>().single()
        assertEquals("About title", about.tvTitle.text.toString())

        Thread.sleep(600) // the app drops a click that comes within 500 ms of the last one
        about.rlCheckUpdate.performClick()
        val end = System.currentTimeMillis() + 5000
        while (ShadowToast.getTextOfLatestToast() != "App no upgrade" && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        assertEquals("App no upgrade", ShadowToast.getTextOfLatestToast())
        assertTrue(server.requests().contains("GET /app/common/core/software/newversion/get"))

        Thread.sleep(600) // the app drops a click that comes within 500 ms of the last one
        about.rlOpenSource.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val licences = activity.supportFragmentManager.fragments.filterIsInstance<OpenSourceLicenseFragment>().single()
        val list = licences.requireView().findViewById<ListView>(R.id.lvOpenSource)
        assertEquals(11, list.adapter.count) // a header and the ten libraries
    }
}
