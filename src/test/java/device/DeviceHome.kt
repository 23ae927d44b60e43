package device

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.AppUtils
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import stubserver.StubServer

/** A signed-in owner's home with one gateway ("Hub") and the given sub-devices, reached from the launcher. */
object DeviceHome {
    lateinit var mid: String
    /** The page openCard started last. */
    lateinit var controller: ActivityController<Activity>

    /** models: extra catalogue entries (JSON objects); subDevices: the gateway's sub-devices (JSON array body). */
    fun open(server: StubServer, models: String, subDevices: String, statuses: Map<String, String>): MainActivity {
        // The pack's date format texts are date patterns, as a real pack's are.
        val keys = StringKey.values().map { it.name.lowercase() } + StubServer.errorCodeKeys()
        server.addLanguagePack("en", StubServer.textsFromKeys(keys) + ("unit_settings_date_format_0" to "yyyy/MM/dd"))
        server.setDeviceModels("""{"models":[{"model":"HWG007WRF","modelCode":260,"productCode":1,"portNumber":1,"isMainDevice":true},$models]}""")
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        mid = server.addDevice(hid, """{"name":"Hub","deviceName":"gw1","productKey":"pk1","iotId":"i1","enabled":1,
            "model":"HWG007WRF","pcode":1,"modelCode":260,"subDevices":[$subDevices]}""")
        server.setDeviceStatus(mid, "connected", "1")
        server.setDeviceStatus(mid, "state", "0,0")
        statuses.forEach { (id, value) -> server.setDeviceStatus(mid, id, value) }
        var signedIn = false
        Business.login("ann@example.com", "secret12", { signedIn = true }, { throw it })
        waitFor("sign-in") { signedIn }
        val main = StartLauncher.runFromLauncher(3000) as MainActivity
        // Pulled down: the home reloads its devices and their status.
        main.findViewById<SmartRefreshLayout>(R.id.smart_layout).autoRefresh()
        waitFor("device status") { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Business.getMainStatus(mid) != null }
        return main
    }

    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Clicks the home card that shows the name and starts the activity it asks for. */
    fun openCard(main: Activity, name: String): Activity {
        val card = findCard(main.window.decorView, name)
        assertNotNull("no card $name in\n" + StartLauncher.describe(main), card)
        card!!.performClick()
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(main).nextStartedActivity
        assertNotNull(intent)
        @Suppress("UNCHECKED_CAST")
        controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        ShadowLooper.idleMainLooper()
        return controller.get()
    }

    private fun findCard(v: View, name: String): View? {
        if (v is RecyclerView) {
            for (i in 0 until v.childCount) if (hasText(v.getChildAt(i), name)) return v.getChildAt(i)
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) findCard(v.getChildAt(i), name)?.let { return it }
        return null
    }

    private fun hasText(v: View, text: String): Boolean =
        (v is TextView && v.text.toString() == text) || (v is ViewGroup && (0 until v.childCount).any { hasText(v.getChildAt(it), text) })
}
