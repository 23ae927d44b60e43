package device

import android.app.Activity
import android.os.Bundle
import app.util2.AppUtils
import com.lorrotor.ralnolix.api.http.response.DefaultSubDevice
import com.lorrotor.ralnolix.constant.ProductModel
import com.lorrotor.ralnolix.ui.activity.DeviceActivity
import com.lorrotor.ralnolix.ui.activity.DeviceActivity_FragmentFinder
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2Fragment
import app.util2.GlobalModelUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The model router: which page a device card opens. */
@RunWith(RobolectricTestRunner::class)
class DeviceRouterTest {

    private fun opened(open: (Activity) -> Unit): android.content.Intent {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        open(activity)
        return shadowOf(activity).nextStartedActivity
    }

    private fun page(intent: android.content.Intent) =
        DeviceActivity_FragmentFinder().getFragmentClassById(intent.getIntExtra("qmui_arch_first_fragment_id", -1))

    @Test
    fun nativeModelsOpenTheirRegisteredPageInDeviceActivity() {
        val args = Bundle().apply { putString("id", "M1_2_1") }
        val socket = opened { AppUtils.openDeviceByModel(it, 35, 35, args) }
        assertEquals(DeviceActivity::class.java.name, socket.component!!.className)
        assertEquals(HCS003FRFFragment::class.java, page(socket))
        assertEquals("M1_2_1", socket.getBundleExtra("qmui_arch_first_fragment_args")!!.getString("id"))
        // pCode 31 splits by model code: the flow-meter valve has its own page.
        assertEquals(HTV113FRF_V4Fragment::class.java, page(opened { AppUtils.openDeviceByModel(it, 31, 301, args) }))
        assertEquals(ControllerFragment::class.java, page(opened { AppUtils.openDeviceByModel(it, 31, 269, args) }))
        assertEquals(GatewayFragment::class.java, page(opened { AppUtils.openDeviceByMid(it, "M1", 260, args) }))
    }

    @Test
    fun gatewayWithOneDefaultSubDeviceOpensThatSubDevicesPage() {
        GlobalModelUtils.deviceModels.add(ProductModel.DeviceModel(1, 0, 9001, "CONSOLE").apply {
            defaultSubDevice = arrayListOf(DefaultSubDevice(1, 78))
        })
        assertEquals(HWS019WRF_V2Fragment::class.java, page(opened { AppUtils.openDeviceByMid(it, "M1", 9001, Bundle()) }))
    }

    @Test
    fun modelsWithoutNativePageOpenTheReactNativePanel() {
        val args = Bundle().apply { putString("MID", "M9") }
        val rn = opened { AppUtils.openDeviceByMid(it, "M9", 278, args) }
        assertEquals(RnActivity::class.java.name, rn.component!!.className)
        assertEquals("M9", rn.getBundleExtra("data")!!.getString("MID"))
        assertNull(AppUtils.subDevicePageId(39, 39))
    }
}
