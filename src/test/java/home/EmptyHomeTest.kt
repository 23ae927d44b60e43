package home

import android.view.View
import android.widget.Button
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.nextStarted
import testkit.tap

/** A home without devices shows the empty page, whose add button opens the device chooser. */
@RunWith(RobolectricTestRunner::class)
class EmptyHomeTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun emptyHomeOffersToAddADevice() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addRoom(server.addHome(uid, "Lakeside", "Europe/Berlin"), "Garden")
        stub.signIn("ann@example.com", "secret12")
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        val home = (main.supportFragmentManager.fragments.single() as MainFragment).childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        awaitTrue({ StartLauncher.describe(main) }) { home.roomFragments.isNotEmpty() && home.roomFragments[0].isResumed }
        val page = home.roomFragments[0].requireView()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.llHint).visibility)
        val add = page.findViewById<Button>(R.id.btnAddDevice)
        assertTrue(add.isShown && add.text == "Add device")

        tap(add)
        val intent = nextStarted(main, 3000)!!
        val chooser = Robolectric.buildActivity(SmartConfigActivity::class.java, intent).setup().get()
        awaitTrue({ StartLauncher.describe(chooser) }) { chooser.supportFragmentManager.fragments.any { it is ChooseAllDeviceFragment } }
    }
}
