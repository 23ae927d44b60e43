/*
 * Handles clicks on the plan page, with the constructor's mode picking the action. Mode 0 goes
 * back to the previous page. Mode 1 opens BlePlanSettingsFragment to add a plan, but only when the
 * main device is enabled and fewer than six plans exist; otherwise it shows a toast. Any other
 * mode opens RnActivity on its "PlanCalendar" route for this port.
 */
package app.controller.callbacks

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment

import app.util2.LocaleText
import app.util2.AppUtils
import app.util2.StringKey

import app.bundle.BundleUtils

class PlanClickHandler(private val fragment: TiCoreControllerPortPlanFragment, private val mode: Int) :
    (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // The argument must be a View, or this cast throws ClassCastException before any branch
        // runs. Only the last branch uses it.
        val Binding = p1 as View
        when (mode) {
            0 -> {
                fragment.popBackStack()
            }

            1 -> {
                // 网关启用且计划数未满 6 个时才可新增计划
                val device = fragment.mainDevice
                // A null device or a null enabled flag counts as disabled, just like any value
                // other than 1, and shows the gateway-disabled toast.
                if (device?.enabled != null && device.enabled == 1) {
                    // With 5 plans the settings page opens; with 6 the toast text gets its "[max]"
                    // placeholder replaced by "6".
                    if (fragment.plans.size < 6) {
                        // These arguments tell the new settings page which main device, address,
                        // port and IoT id the plan belongs to.
                        val Extra = Bundle().apply {
                            putString("MID", fragment.mainDeviceId)
                            putInt("addr", fragment.address)
                            putInt("port", fragment.port)
                            putString("iot_id", fragment.iotId)
                        }
                        val Page = BlePlanSettingsFragment().apply { arguments = Extra }
                        fragment.startFragment(Page)
                    } else {
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT).replace("[max]", "6")
                        )
                    }
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            else -> {
                val Bundle2 = BundleUtils.newBundle(Binding, "it").apply {
                    putString("id", fragment.subDevice?.getRnId(fragment.port))
                    putInt("port", fragment.port)
                    // With no sub device, pCode is 0 and id is null, but the activity still
                    // starts.
                    putInt("pCode", fragment.subDevice?.pcode ?: 0)
                    putString("routeName", "PlanCalendar")
                }
                // RnActivity gets the whole bundle under the single extra "data", and "routeName"
                // in that bundle picks the screen it shows.
                val Intent2 = Intent(fragment.hostContext, RnActivity::class.java)
                Intent2.putExtra("data", Bundle2)
                fragment.startActivity(Intent2)
            }
        }
    }
}
