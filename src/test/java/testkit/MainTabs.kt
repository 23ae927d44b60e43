package testkit

import android.view.View
import androidx.fragment.app.Fragment
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.MeFragment
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The main screen's tab of type T, as its bottom button opens it. */
inline fun <reified T : Fragment> openTab(tabs: MainFragment, button: View): T {
    tap(button)
    return tabs.childFragmentManager.fragments.filterIsInstance<T>().single()
}

/** The main screen's Me tab, as its bottom button opens it. */
fun openMeTab(main: MainActivity): MeFragment {
    val tabs = main.supportFragmentManager.fragments.single() as MainFragment
    return openTab<MeFragment>(tabs, tabs.rbMe).also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
}

/** Account settings, as the Me tab's account header opens them. */
fun openAccountSettingsPage(main: MainActivity, requests: () -> Any?): AccountSettingsFragment {
    openMeTab(main)
    tap(main.findViewById<View>(R.id.topLayout))
    return awaitFragment(main, requests)
}
