package adddevice

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import app.dialog.InputDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceTimeoutFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import androidx.fragment.app.FragmentActivity
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import device.WallClockSleep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import stubserver.AddDeviceEndpoints
import stubserver.GatewayDevice
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.findText
import testkit.nextStarted
import testkit.tap
import java.util.concurrent.TimeUnit

/** A Wi-Fi hub added by smart config or through its own access point, from its typed code to the home; one that never answers times out. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class SmartConfigTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    /** Signed in, the phone on the Wi-Fi "Garden", the code typed: the hub's steps up to its Wi-Fi page, the password given. */
    private fun wifiPage(vararg steps: String): AddMainDeviceWifiFragment {
        val uid = server.addAccount("sam@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Meadow", "Europe/Berlin")
        server.setDeviceModels(InputCodeTest.HUB_MODELS)
        AddDeviceEndpoints.addProductCode(server, "HUB-0001", InputCodeTest.config(*steps))
        stub.signIn("sam@example.com", "secret12")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val home = StartLauncher.runFromLauncher(3000)
        phoneOnWifi("Garden", "aa:bb:cc:dd:ee:01")

        val args = Bundle().apply { putString("MID", "") }
        val codeActivity = Robolectric.buildActivity(SmartConfigActivity::class.java,
            QMUIFragmentActivity.intentOf(home, SmartConfigActivity::class.java, AddDeviceInputCodeFragment::class.java, args)).setup().get()
        val codePage = awaitFragment<AddDeviceInputCodeFragment>(codeActivity) { "no code page" }
        codePage.etVerifyCode.setText("HUB-0001")
        tap(codePage.btnNext)
        val pairing = Robolectric.buildActivity(SmartConfigActivity::class.java, nextStarted(codeActivity, 3000)!!).setup().get()
        tap(awaitFragment<AddMainDeviceStepFragment>(pairing) { "no step page" }.btnNext)
        val wifiPage = awaitFragment<AddMainDeviceWifiFragment>(pairing) { "no Wi-Fi page" }
        awaitTrue({ wifiPage.wifiNameEdit.text }) { wifiPage.wifiNameEdit.text.toString() == "Garden" }
        wifiPage.passwordEdit.setText("tulips123")
        return wifiPage
    }

    /** The connecting page the smart-config steps lead to. */
    private fun startPairing(): AddMainDeviceFragment {
        val wifiPage = wifiPage(InputCodeTest.step(1, "normal"), InputCodeTest.step(2, "wifi"), InputCodeTest.step(3, "smart_config"))
        val pairing = wifiPage.requireActivity()
        // Robolectric's vsync moves the fake clock a frame on each frame the ticking countdown asks for, so
        // the pairing page's 120 s would pass within one looper idle; paused, frames (and the posts queued
        // behind a frame) wait for the clock, which the test moves (clockSteps).
        ShadowChoreographer.setPaused(true)
        Thread.sleep(510) // a tap with the looper left alone: paused frames keep the fake clock still
        wifiPage.nextButton.performClick()
        return awaitFragment(pairing) { "no connecting page; " + dialogTexts() + pairing.supportFragmentManager.fragments }
    }

    /** Until the condition holds or the wall time is up: the main looper runs with the fake clock moved stepMillis per 50 ms. */
    private fun clockSteps(stepMillis: Long, wallMillis: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + wallMillis
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        return condition()
    }

    private fun dialogTexts(): List<String> {
        val texts = ArrayList<String>()
        fun collect(v: android.view.View) {
            if (v is android.widget.TextView && v.isShown) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { collect(it.window!!.decorView) }
        return texts
    }

    /** The phone on a Wi-Fi; one without internet is a device's own access point, the device its DHCP server (here on this machine). */
    private fun phoneOnWifi(ssid: String, bssid: String, internet: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setBSSID(bssid)
        shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress()) //: the stand-in hub is on this machine
        shadowOf(info).setFrequency(2437)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        shadowOf(app.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply { serverAddress = if (internet) 0 else 0x0100007f })
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        for (callback in shadowOf(cm).networkCallbacks) callback.onAvailable(cm.activeNetwork!!)
        ShadowLooper.idleMainLooper()
    }

    /** The phone leaves its Wi-Fi (as when it joins another). */
    private fun phoneLeavesWifi() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork!!
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        for (callback in shadowOf(cm).networkCallbacks) callback.onLost(network)
        ShadowLooper.idleMainLooper()
    }

    /** The hub's steps through its own access point: the user joins it from Wi-Fi settings; the connecting page. */
    private fun startApPairing(): FragmentActivity {
        val wifiPage = wifiPage(InputCodeTest.step(1, "normal"), InputCodeTest.step(2, "wifi"),
            InputCodeTest.step(3, "ap_wifi"), InputCodeTest.step(4, "ap_config"))
        val pairing = wifiPage.requireActivity()
        tap(wifiPage.nextButton)
        val apWifi = awaitFragment<AddMainDeviceApWifiFragment>(pairing) { pairing.supportFragmentManager.fragments }
        tap(apWifi.btnNext)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(pairing, 3000)?.action)
        phoneLeavesWifi()
        phoneOnWifi("RalnoLix_BEEF", "a4:cf:12:00:be:ef", internet = false)
        awaitTrue({ apWifi.btnNext.text }) { apWifi.connectState == 1 }
        ShadowChoreographer.setPaused(true) // the connecting page's countdown, as in startPairing
        Thread.sleep(510) // a tap with the looper left alone, as above
        apWifi.btnNext.performClick()
        awaitFragment<AddMainDeviceApFragment>(pairing) { pairing.supportFragmentManager.fragments }
        return pairing
    }

    @Test
    fun hubPairedThroughItsAccessPointJoinsTheHomeAndShows() {
        GatewayDevice("hub-iot-2", "HWG007WRF", "a4:cf:12:00:be:ef", server).use { hub ->
            val pairing = startApPairing()
            assertTrue(hub.received().toString(), clockSteps(50, 5000) { hub.joinedHome() != null })
            assertEquals("Garden" to "tulips123", hub.ssid() to hub.password())
            phoneLeavesWifi()
            phoneOnWifi("Garden", "aa:bb:cc:dd:ee:01")
            val save = LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)
            val named = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && findText(it.window!!.decorView, save) != null } as? InputDialog }
            assertTrue(dialogTexts().toString(), clockSteps(50, 10000) { named() != null })
            named()!!.inputField.setText("Shed hub")
            findText(named()!!.window!!.decorView, save)!!.performClick()
            assertTrue(server.requests().toString(), clockSteps(50, 5000) { pairing.isFinishing })
            ShadowChoreographer.setPaused(false)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

            val screen = StartLauncher.describe(StartLauncher.runFromLauncher(3000))
            assertTrue(screen, screen.contains("text: Shed hub\n"))
        }
    }

    @Test
    fun hubSilentOnItsAccessPointEndsOnTheTimeoutPage() {
        val pairing = startApPairing()
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS)
        assertTrue(pairing.supportFragmentManager.fragments.toString(),
            clockSteps(50, 5000) { pairing.supportFragmentManager.fragments.any { it is AddMainDeviceTimeoutFragment } })
    }

    @Test
    fun hubAnsweringTheBroadcastIsAddedAndShowsInTheHome() {
        GatewayDevice("hub-iot-1", "HWG007WRF", "a4:cf:12:00:be:ef").use { hub ->
            val page = startPairing()

            val add = LocaleText.getText(StringKey.BUTTON_ADD_DEVICE_TEXT)
            assertTrue(hub.received().toString(), clockSteps(50, 5000) { ShadowDialog.getLatestDialog()?.let { findText(it.window!!.decorView, add) } != null })
            assertEquals("Garden" to "tulips123", hub.ssid() to hub.password())
            findText(ShadowDialog.getLatestDialog().window!!.decorView, add)!!.performClick()
            assertTrue(server.requests().toString(), clockSteps(50, 5000) { server.requests().contains("POST /app/device/main/add") })
            assertTrue(hub.received().toString(), clockSteps(50, 5000) { hub.acknowledged() })
            page.requireActivity().finish()
            ShadowChoreographer.setPaused(false)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) // the frame that waited for the clock

            val screen = StartLauncher.describe(StartLauncher.runFromLauncher(3000))
            assertTrue(screen, screen.contains("text: Hub\n"))
        }
    }

    @Test
    fun hubThatNeverAnswersEndsOnTheTimeoutPage() {
        val page = startPairing()
        val pairing = page.requireActivity()
        val timedOut = { pairing.supportFragmentManager.fragments.any { it is AddMainDeviceTimeoutFragment } }

        // The page checks the countdown once a second; the shown seconds round up, so 119 show with 990 ms left.
        ShadowLooper.idleMainLooper(118, TimeUnit.SECONDS)
        assertFalse(clockSteps(1, 1500, timedOut))
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(pairing.supportFragmentManager.fragments.toString(), clockSteps(50, 5000, timedOut))
    }
}
