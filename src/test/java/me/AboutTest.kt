package me

import android.view.View
import android.widget.ListView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.AboutFragment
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
import testkit.awaitTrue
import testkit.openMeTab
import testkit.tap

/** Me > About checks for updates at the server (none newer: a toast) and opens the open-source licence list. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun aboutChecksUpdateAndListsLicences() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val activity = StartLauncher.runFromLauncher(3000) as MainActivity
        val me = openMeTab(activity)
        me.requireView().findViewById<View>(R.id.rlAbout).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val about = activity.supportFragmentManager.fragments.filterIsInstance<AboutFragment>().single()
        assertEquals("About title", about.tvTitle.text.toString())

        tap(about.rlCheckUpdate)
        awaitTrue({ ShadowToast.getTextOfLatestToast() }) { ShadowToast.getTextOfLatestToast() == "App no upgrade" }
        assertTrue(server.requests().contains("GET /app/common/core/software/newversion/get"))

        tap(about.rlOpenSource)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val licences = activity.supportFragmentManager.fragments.filterIsInstance<OpenSourceLicenseFragment>().single()
        val list = licences.requireView().findViewById<ListView>(R.id.lvOpenSource)
        assertEquals(11, list.adapter.count) // a header and the ten libraries
    }
}
