package adddevice

import android.content.Intent
import android.os.Bundle
import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.AddDeviceEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.tap

/** A typed code is scanned by the server, and its step list routes to the flow of the first step's type. */
@RunWith(RobolectricTestRunner::class)
class InputCodeTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    /** What the scanner's "type the code" button opens, after a signed-in start; the hub model and its code on the server. */
    private fun openInputCode(vararg steps: String): AddDeviceInputCodeFragment {
        val uid = server.addAccount("ida@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Meadow", "Europe/Berlin")
        server.setDeviceModels(HUB_MODELS)
        AddDeviceEndpoints.addProductCode(server, "HUB-0001", config(*steps))
        stub.signIn("ida@example.com", "secret12")
        val home = StartLauncher.runFromLauncher(3000)
        val args = Bundle().apply { putString("MID", ""); putBoolean("need_filter", false) }
        val intent = QMUIFragmentActivity.intentOf(home, SmartConfigActivity::class.java, AddDeviceInputCodeFragment::class.java, args)
        val page = Robolectric.buildActivity(SmartConfigActivity::class.java, intent).setup().get()
        return awaitFragment(page) { "no code page" }
    }

    private fun submit(page: AddDeviceInputCodeFragment, code: String): Intent? {
        page.etVerifyCode.setText(code)
        tap(page.btnNext)
        return nextStarted(page.requireActivity(), 3000)
    }

    @Test
    fun typedCodeOpensTheFirstStepOfItsProduct() {
        val page = openInputCode(step(1, "normal"), step(2, "wifi"), step(3, "smart_config"))

        val next = submit(page, "HUB-0001")!!

        assertEquals(AddMainDeviceStepFragment::class.java.name, fragmentOf(next))
        val stepPage = Robolectric.buildActivity(SmartConfigActivity::class.java, next).setup().get()
        val shown = awaitFragment<AddMainDeviceStepFragment>(stepPage) { "no step page" }
        assertEquals("Step 1", shown.currentStep!!.title)
    }

    @Test
    fun aStepMarkedSkipRoutesByTheTypeOfTheNextOne() {
        val page = openInputCode(step(1, "normal", "{\\\"skip\\\":true}"), step(2, "smart_config"))

        assertEquals(AddMainDeviceFragment::class.java.name, fragmentOf(submit(page, "HUB-0001")!!))
    }

    @Test
    fun wrongCodeStaysWithTheAppsErrorText() {
        val page = openInputCode(step(1, "normal"))

        assertNull(submit(page, "NOPE-42"))
        awaitTrue({ server.requests() }) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error code 2020(2020)", ShadowToast.getTextOfLatestToast())
    }

    companion object {
        const val HUB_MODELS = """{"groupCodes":[],"groups":[],"modelCodes":[],"models":[{"modelCode":260,"productCode":1,
            "model":"HWG007WRF","displayModel":"Hub","isMainDevice":true,"hasDistribution":true,"productColumn":1,"portNumber":0,"sort":1}]}"""

        fun step(n: Int, flag: String, customParam: String? = null) = """{"step":$n,"title":"Step $n","content":"Do step $n","group":1,
            "checkbox":{"enable":false,"text":""},"image":"","flag":"$flag","next":true,"hasCustomParam":${customParam != null},
            "customParam":${customParam?.let { "\"$it\"" } ?: "null"}}"""

        fun config(vararg steps: String) =
            """{"modelCode":260,"model":"HWG007WRF","displayModel":"Hub","steps":[${steps.joinToString(",")}],"groupCode":"g1","otherModelCode":""}"""

        /** The fragment class an intent of QMUIFragmentActivity.intentOf names. */
        fun fragmentOf(intent: Intent): String? = intent.getStringExtra("qmui_arch_first_fragment_class")
    }
}
