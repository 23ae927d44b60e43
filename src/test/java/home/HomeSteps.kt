package home

import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.tap

/** Ann signed in, her home "Lakeside" at a position the server holds weather for (70 °F, wind 16 km/h SW); returns her uid. */
fun seedHomeWithWeather(stub: StubServerRule): String {
    val uid = stub.server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
    val hid = stub.server.addHome(uid, "Lakeside", "Europe/Berlin")
    stub.server.setHomePosition(hid, 52520000, 13405000)
    stub.server.setWeather(52520000, 13405000, """{"zoneName":"Europe/Berlin","tempF":70,"weatherId":"1",
        "windSpeedKmph":"16","windDir":"SW","chanceofrain":"30","sunrise":"06:00","sunset":"20:00"}""")
    stub.signIn("ann@example.com", "secret12")
    return uid
}

/** The fragment on top of the activity's stack. */
fun top(main: MainActivity) = main.supportFragmentManager.fragments.last()

/** From the launcher (signed in) to the current home's settings, as the home page's menu opens them. */
fun openHomeSettings(): Pair<MainActivity, HomeSettingsFragment> {
    val main = StartLauncher.runFromLauncher(3000) as MainActivity
    val home = (top(main) as MainFragment).childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    tap(home.btnManageRoom)
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    tap(popup.contentView.findViewById(R.id.ll_member))
    val settings = top(main)
    assertTrue(StartLauncher.describe(main), settings is HomeSettingsFragment)
    return main to settings as HomeSettingsFragment
}
