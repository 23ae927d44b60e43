/*
 * Takes an edited plan back into the port plan list. It stores the plan at its index, rebuilds the
 * parameter for all of the port's plans, and sends it to the device through the presenter. Nothing
 * is stored or sent while the main device is disabled.
 */
package app.controller.settings

import app.device3.DeviceCommandPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import app.ui.adapter.PlanClickListener

class PlanUpdateListener(
    private val fragment: ControllerPortPlanFragment
) : PlanClickListener {

    override fun onPlanClicked(index: Int, plan: PlanBeanNew) {
        val mainDevice = fragment.mainDevice

        if (mainDevice == null || mainDevice.enabled != 1) {
            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            return
        }

        val plans = fragment.plans

        // An index at or past the end of the list only triggers refreshUi. No plan is added or
        // sent.
        if (plans.size <= index) {
            fragment.refreshUi()
            return
        }

        plans[index] = plan

        // The param is built on a copy of the sub-device, so fragment.subDevice is not changed
        // here. With a null sub-device, the list keeps the new plan but nothing is sent.
        val updatedSubDevice = fragment.subDevice?.copy()?.apply {
            setPlanParamByPort(
                PlanBeanNew.getParamByPlans(fragment.plans, fragment.newVersion),
                fragment.port
            )
        } ?: return

        // The cast throws if the fragment's presenter is not a DeviceCommandPresenter.
        val presenter = fragment.presenter as DeviceCommandPresenter
        presenter.sendSubDeviceParamForResult(
            fragment.address,
            Business.mHome?.hid ?: "",
            fragment.mid,
            fragment.iotId,
            updatedSubDevice.param
        )
    }
}
