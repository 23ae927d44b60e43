package me

import android.view.MotionEvent
import android.view.View
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.SettingsFragment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.tap

/** Me > Settings: turning the notice switch on sends the new notice bits to the server, which keeps them, and the switch shows it. */
@RunWith(RobolectricTestRunner::class)
class NoticeSwitchTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private val requests = { server.requests() }

    @Test
    fun noticeSwitchIsKeptAtServer() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        tap((main.supportFragmentManager.fragments.single() as MainFragment).rbMe)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        tap(main.findViewById<View>(R.id.rlSettings))
        val settings = awaitFragment<SettingsFragment>(main, requests)
        assertFalse(settings.cbNotice.isChecked)

        settings.cbNotice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))

        awaitTrue(requests) { settings.cbNotice.isChecked }
        assertEquals(1, server.user(uid)["notice"].asInt)
    }
}
