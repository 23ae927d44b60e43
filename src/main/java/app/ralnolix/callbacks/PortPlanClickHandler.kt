/*
 * Handles the port plan screen's buttons, keyed by the mode fixed at construction. The add,
 * calendar and season actions build a Bundle with MID, addr and port and start the matching
 * fragment; only the add action also passes iot_id. Modes 4 and above ignore their Context
 * argument and only refresh the UI.
 */
package app.ralnolix.callbacks

import android.content.Context
import android.os.Bundle
import android.view.View
import app.text.TextReplace
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanCalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSeasonFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment

class PortPlanClickHandler(private val fragment: BleControllerPortPlanFragment, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val view = p1 as View
                fragment.navigateBack()
            }
            1 -> {
                val view = p1 as View
                // Adding requires the main device's enabled flag to be 1; a null device or any
                // other value shows the gateway-disabled toast.
                if (fragment.mainDevice?.enabled == 1) {
                    // When the device is offline, the handler returns with nothing else done here;
                    // any message comes from checkDeviceOnline.
                    if (!fragment.checkDeviceOnline()) return
                    // At most six plans per port
                    if (fragment.planList.size < 6) {
                        val bundle = Bundle().apply {
                            putString("MID", fragment.mainDeviceId)
                            putInt("addr", fragment.addr)
                            putInt("port", fragment.port)
                            putString("iot_id", fragment.iotId)
                        }
                        fragment.startFragment(BlePlanSettingsFragment().also { it.arguments = bundle })
                    } else {
                        // The [max] placeholder in the hint is replaced with 6 to match the size
                        // check above.
                        AppUtils.showToast(TextReplace.replace(StringResolver.getText(StringKey.IRRIGATION_PLAN_MAX_HINT), "[max]", "6"))
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            2 -> {
                val view = p1 as View
                val bundle = Bundle()
                bundle.putString("MID", fragment.mainDeviceId)
                bundle.putInt("addr", fragment.addr)
                bundle.putInt("port", fragment.port)
                // The calendar and season screens get no iot_id, unlike the new-plan screen.
                fragment.startFragment(BlePlanCalendarFragment().also { it.arguments = bundle })
            }
            3 -> {
                val view = p1 as View
                val bundle2 = Bundle()
                bundle2.putString("MID", fragment.mainDeviceId)
                bundle2.putInt("addr", fragment.addr)
                bundle2.putInt("port", fragment.port)
                fragment.startFragment(BlePlanSeasonFragment().also { it.arguments = bundle2 })
            }
            // Mode 4 and every higher mode do the same refresh.
            4 -> {
                (p1 as Context)
                fragment.refreshUi()
            }
            else -> {
                (p1 as Context)
                fragment.refreshUi()
            }
        }
    }
}
