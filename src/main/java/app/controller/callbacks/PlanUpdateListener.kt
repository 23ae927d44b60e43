/*
 * Saves an edited plan and pushes the rebuilt port parameters to the sub-device through the
 * presenter, unless the main device is disabled or the position is stale.
 */
package app.controller.callbacks

import app.ui.adapter.PlanClickListener
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortPlanFragment
import app.device3.DeviceCommandPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

class PlanUpdateListener(val fragment: TiCoreControllerPortPlanFragment) : PlanClickListener {
    override fun onPlanClicked(planPositionInTap: Int, planBean: PlanBeanNew) {
        // A null main device also takes this branch, because null != 1.
        if (fragment.mainDevice?.enabled != 1) {
            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
            return
        }
        // A stale position, such as 3 with three plans, would throw on assignment, so the view is
        // redrawn instead.
        if (fragment.plans.size <= planPositionInTap) {
            fragment.refreshView()
            return
        }
        fragment.plans[planPositionInTap] = planBean
        fragment.subDevice?.let {
            val subDevice = it.copy()
            // Parameters come from the whole plan list, not only the edited plan.
            subDevice.setPlanParamByPort(PlanBeanNew.getParamByPlans(fragment.plans, fragment.enabled), fragment.port)
            (fragment.presenter as DeviceCommandPresenter).sendSubDeviceParamForResult(fragment.address, Business.mHome?.hid ?: "", fragment.mainDeviceId, fragment.iotId, subDevice.param)
        }
    }
}
