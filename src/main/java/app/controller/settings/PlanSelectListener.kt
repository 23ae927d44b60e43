/*
 * Opens the plan editor for a plan picked from the list, passing the plan's index and its
 * parameters as an encoded string. Only the home owner or a user with rightCode 1 can open it, and
 * only while the main device is enabled. The editor is chosen by model code in the same way as in
 * PlanActionHandler when adding a plan.
 */
package app.controller.settings

import android.os.Bundle
import app.device2.ProductModels
import app.ui.adapter.PlanSelectListener as OnPlanSelectListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment

class PlanSelectListener(
    private val fragment: ControllerPortPlanFragment
) : OnPlanSelectListener {

    override fun onPlanSelected(index: Int, plan: PlanBeanNew) {
        val home = Business.mHome
        // With no current home, both checks compare null with 1, so canManage is false.
        val canManage = home?.owner == 1 || home?.rightCode == 1

        // A user without rights is ignored silently, with no toast, unlike the disabled-device
        // case below.
        if (!canManage) {
            return
        }

        val mainDevice = fragment.mainDevice

        if (mainDevice == null || mainDevice.enabled != 1) {
            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            return
        }

        val args = Bundle().apply {
            putString("MID", fragment.mid)
            putInt("addr", fragment.address)
            putInt("port", fragment.port)
            putString("iot_id", fragment.iotId)
            putInt("planIndex", index)
            // The plan is passed as a string, not as an object, and fragment.newVersion picks its
            // encoding.
            putString("data", PlanBeanNew.getParamByPlan(plan, fragment.newVersion))
        }

        val subDevice = fragment.subDevice

        if (subDevice != null &&
            subDevice.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode
        ) {
            fragment.startFragment(
                HTV113FRF_V4PlanSettingsFragment().apply {
                    arguments = args
                }
            )
        } else {
            fragment.startFragment(
                BlePlanSettingsFragment().apply {
                    arguments = args
                }
            )
        }
    }
}
