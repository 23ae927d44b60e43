package testkit

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher

/** Taps the home card showing [name] and opens the device page the app starts for it. */
fun openDeviceCard(home: Activity, name: String): DeviceActivity {
    var item: View? = findText(home.window.decorView, name)
    assertNotNull(StartLauncher.describe(home), item)
    while (item!!.parent !is RecyclerView) item = item.parent as View
    item.performClick()
    val page = Robolectric.buildActivity(DeviceActivity::class.java, nextStarted(home, 3000)!!).setup().get()
    ShadowLooper.idleMainLooper()
    return page
}

fun findText(v: View, text: String): View? {
    if (v is TextView && v.text.toString() == text && v.isShown) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
    return null
}
