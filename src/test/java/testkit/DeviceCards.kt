package testkit

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher

/** The page openHomeCardPage started last, to pause and resume it as the system does. */
lateinit var lastOpenedCardPage: ActivityController<Activity>

/** Taps the home card showing [name] and opens the device page the app starts for it. */
fun openDeviceCard(home: Activity, name: String): DeviceActivity = openHomeCardPage(home, name) as DeviceActivity

/** The settings of the gateway whose home card shows [name], as its device page's settings button opens them. */
fun openGatewaySettings(home: Activity, name: String): DeviceActivity {
    val page = openDeviceCard(home, name)
    tap(page.findViewById(R.id.btn_settings))
    awaitFragment<GatewaySettingsFragment>(page) { StartLauncher.describe(page) }
    return page
}

/** Taps the home card showing [name] (the list scrolled to it: cards are tall) and opens the page it starts, of whatever kind. */
fun openHomeCardPage(home: Activity, name: String): Activity {
    idle(510) // the app drops a click within 500 ms of the one before; the list may redraw meanwhile
    val card = findCard(home.window.decorView, name)
    assertNotNull("no card $name in\n" + StartLauncher.describe(home), card)
    card!!.performClick()
    val intent = nextStarted(home, 3000)
    assertNotNull("no page started by card $name", intent)
    @Suppress("UNCHECKED_CAST")
    lastOpenedCardPage = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup()
    ShadowLooper.idleMainLooper()
    return lastOpenedCardPage.get()
}

/** The card (a row of a shown list, scrolled to it) that shows [name]; null when none does. */
fun findCard(v: View, name: String): View? {
    if (v is RecyclerView && v.isShown) {
        v.scrollBy(0, -v.computeVerticalScrollOffset())
        do {
            for (i in 0 until v.childCount) if (findText(v.getChildAt(i), name) != null) return v.getChildAt(i)
            v.scrollBy(0, v.height)
        } while (v.canScrollVertically(1) || (0 until v.childCount).any { findText(v.getChildAt(it), name) != null })
    }
    if (v is ViewGroup) for (i in 0 until v.childCount) findCard(v.getChildAt(i), name)?.let { return it }
    return null
}

fun findText(v: View, text: String): View? {
    if (v is TextView && v.text.toString() == text && v.isShown) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
    return null
}
