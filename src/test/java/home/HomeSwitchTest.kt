package home

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.findText
import testkit.tap

/** The owner picks a second home on the home screen, then moves between its rooms' pages. */
@RunWith(RobolectricTestRunner::class)
class HomeSwitchTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun pickedHomeShowsItsRoomsAndEachRoomItsDevices() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val lakeside = server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.addDevice(lakeside, """{"name":"Front gateway","deviceName":"gw1","productKey":"pk1","enabled":1}""")
        val hillside = server.addHome(uid, "Hillside", "Europe/Berlin")
        val pump = server.addDevice(hillside, """{"name":"Pump hub","deviceName":"gw2","productKey":"pk1","enabled":1}""")
        val patio = server.addDevice(hillside, """{"name":"Patio hub","deviceName":"gw3","productKey":"pk1","enabled":1}""")
        server.setRoomDevices(hillside, server.addRoom(hillside, "Garden"), pump)
        server.setRoomDevices(hillside, server.addRoom(hillside, "Patio"), patio)
        stub.signIn("ann@example.com", "secret12")
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        val home = (main.supportFragmentManager.fragments.single() as MainFragment).childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        val screen = { StartLauncher.describe(main) }
        awaitTrue(screen) { findText(home.requireView(), "Front gateway") != null }

        tap(home.requireView().findViewById(R.id.llHome))
        val picker = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ListView>(R.id.listView)
        picker.performItemClick(picker.adapter.getView(1, null, picker), 1, picker.adapter.getItemId(1))
        awaitTrue(screen) { findText(home.requireView(), "Hillside") != null && findText(home.requireView(), "Pump hub") != null }
        assertNull(screen(), findText(home.requireView(), "Front gateway"))

        // Tabs: all devices, Garden, Patio; each room's page holds its own device only.
        val pager = home.requireView().findViewById<QMUIViewPager>(R.id.viewpager)
        fun page() = home.roomFragments[pager.currentItem].requireView()
        tapTab(home, 2)
        awaitTrue(screen) { pager.currentItem == 2 && findText(page(), "Patio hub") != null }
        assertNull(findText(page(), "Pump hub"))
        tapTab(home, 1)
        awaitTrue(screen) { pager.currentItem == 1 && findText(page(), "Pump hub") != null }
        assertNull(findText(page(), "Patio hub"))
        assertNotNull(findText(home.roomFragments[0].requireView(), "Patio hub"))
    }

    /** A finger's tap on the room tab at index (the tab view reads touches, not clicks). */
    private fun tapTab(home: HomeFragment, index: Int) {
        val tabs = ArrayList<QMUITabView>()
        fun collect(v: View) {
            if (v is QMUITabView) tabs.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(home.requireView().findViewById(R.id.tabs))
        val now = SystemClock.uptimeMillis()
        tabs[index].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        tabs[index].dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }
}
