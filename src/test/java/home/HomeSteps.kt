package home

import android.view.View
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher

/** Steps the main looper for a while (replies arrive on other threads and are posted to it). */
fun idle(millis: Long) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** A tap as a user makes it: the app drops a click within 500 ms of the one before. */
fun tap(view: View) {
    idle(550)
    view.performClick()
    idle(300)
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
