package testkit

import android.app.Activity
import android.content.Intent
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher

/** Starts the page the app asked for with [intent] (e.g. from nextStarted), as the system would. */
fun startPage(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }
}

/** Opens a page over [below] as the system does (Robolectric starts the new one but leaves [below] resumed): [below] is
 *  paused first and stopped once the page is up, so its resumed-only work ends (the home's room list stops any BLE scan it sees each second). */
fun <T> over(below: Activity, open: () -> T): T {
    val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
    if (!(below as androidx.lifecycle.LifecycleOwner).lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) return open()
    instrumentation.callActivityOnPause(below)
    return open().also { instrumentation.callActivityOnStop(below) }
}

/** Taps the clickable view that holds the shown text. */
fun tapText(activity: Activity, text: String) {
    var v = findText(activity.window.decorView, text) ?: throw AssertionError(StartLauncher.describe(activity))
    while (!v.isClickable) v = v.parent as View
    tap(v)
    ShadowLooper.idleMainLooper()
}

/** Home menu > device management, as the home tab's menu button opens it. */
fun openDeviceManager(main: com.lorrotor.ralnolix.ui.activity.MainActivity): com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeviceManagerFragment {
    val tabs = main.supportFragmentManager.fragments.single() as com.lorrotor.ralnolix.ui.fragment.MainFragment
    val home = tabs.childFragmentManager.fragments.first { it is com.lorrotor.ralnolix.ui.fragment.HomeFragment } as com.lorrotor.ralnolix.ui.fragment.HomeFragment
    tap(home.btnManageRoom)
    ShadowLooper.idleMainLooper()
    tap(org.robolectric.Shadows.shadowOf(main.application).latestPopupWindow!!.contentView.findViewById<View>(com.lorrotor.ralnolix.R.id.ll_device_manage))
    return awaitFragment(main) { StartLauncher.describe(main) }
}

/** Home menu > device management > share; returns the sharing page it starts. */
fun openSharing(main: com.lorrotor.ralnolix.ui.activity.MainActivity): Activity {
    openDeviceManager(main)
    tap(main.findViewById<View>(com.lorrotor.ralnolix.R.id.btn_share))
    return startPage(nextStarted(main, 3000)!!)
}

/** The add-device page, as the home tab's "+" opens it. */
fun openAddDevice(main: com.lorrotor.ralnolix.ui.activity.MainActivity): Activity {
    val tabs = main.supportFragmentManager.fragments.single() as com.lorrotor.ralnolix.ui.fragment.MainFragment
    val home = tabs.childFragmentManager.fragments.first { it is com.lorrotor.ralnolix.ui.fragment.HomeFragment }
    tap(home.requireView().findViewById(com.lorrotor.ralnolix.R.id.btn_add))
    return over(main) { startPage(nextStarted(main, 3000)!!) }
}

/** The device chooser, as an empty home's "Add device" button opens it; the home pauses behind it (its room page's scan check stops). */
fun openDeviceChooser(main: com.lorrotor.ralnolix.ui.activity.MainActivity): androidx.fragment.app.FragmentActivity {
    val tabs = main.supportFragmentManager.fragments.single() as com.lorrotor.ralnolix.ui.fragment.MainFragment
    val home = tabs.childFragmentManager.fragments.first { it is com.lorrotor.ralnolix.ui.fragment.HomeFragment } as com.lorrotor.ralnolix.ui.fragment.HomeFragment
    awaitTrue({ StartLauncher.describe(main) }) { home.roomFragments.isNotEmpty() && home.roomFragments[0].isResumed }
    tap(home.roomFragments[0].requireView().findViewById(com.lorrotor.ralnolix.R.id.btnAddDevice))
    return over(main) { startPage(nextStarted(main, 3000)!!) } as androidx.fragment.app.FragmentActivity
}
