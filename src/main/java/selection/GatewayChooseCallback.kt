package selection

import android.os.Bundle
import app.util2.AppUtils
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseMainDeviceFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

/**
 * The answer of the Bluetooth add-type dialog (BleDeviceAddTypeDialog) for a scanned (kind 13,
 * AddDeviceScanCodeActivity) or typed (kind 14, AddDeviceInputCodeFragment) sub-device code: 1
 * adds it on its own over Bluetooth, 2 through a gateway; one candidate gateway is taken at once,
 * several are offered on ChooseMainDeviceFragment. The pages open as the hosts' own branches open
 * them; the scanner stays (and resumes on return), the code entry page closes.
 */
class GatewayChooseCallback(
    private val host: Any,
    private val gateways: ArrayList<MainDevice>,
    private val step: AddDeviceStep,
    private val config: AddDeviceConfigBean,
    private val kind: Int,
) : (Int) -> Any? {
    override fun invoke(type: Int): Any? {
        val bundle = Bundle()
        bundle.putInt("add_device_branch", 1)
        bundle.putInt("add_device_step", step.step)
        bundle.putParcelable("add_device_config", config)
        val page = when {
            type == 1 -> {
                bundle.putString("MID", if (kind == 13) (host as AddDeviceScanCodeActivity).mainDeviceMid else (host as AddDeviceInputCodeFragment).mid)
                AddSubBleDeviceStepFragment::class.java
            }
            gateways.size == 1 -> {
                bundle.putString("MID", gateways[0].mid)
                bundle.putString("iot_id", gateways[0].iotId)
                AddSubDeviceStepFragment::class.java
            }
            else -> ChooseMainDeviceFragment::class.java
        }
        if (kind == 13) {
            val activity = host as AddDeviceScanCodeActivity
            activity.startActivity(QMUIFragmentActivity.intentOf(activity.getContext(), SmartConfigActivity::class.java, page, bundle))
            activity.subChooseFragment = true
        } else {
            val fragment = host as AddDeviceInputCodeFragment
            fragment.startActivity(QMUIFragmentActivity.intentOf(fragment.hostContext, SmartConfigActivity::class.java, page, bundle))
            AppUtils.getBaseActivity(fragment)?.finish()
        }
        return Unit
    }
}
