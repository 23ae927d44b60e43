/*
 * Saves plans for the fragment's port when a dialog is confirmed. The port's stored plan parameter
 * is decoded into plans and sorted. If there are at most six plans, the device's full param is
 * sent through the presenter's subscribeCommand. Index 0 re-sorts and rewrites the existing plans,
 * and any other index first writes the fragment's edited plan into the port parameter.
 */
package app.ralnolix.callbacks

import app.device3.SubDeviceCommandPresenter
import app.dialog.InfoDialog
import app.core.SortComparator
import app.text.TextReplace
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.LocaleText
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment

/**
 * index picks the branch in invoke; in both branches value must be an InfoDialog, or the cast
 * throws ClassCastException.
 */
internal class PlanSaveCallback(
    private val device: SubDevice,
    private val fragment: BlePlanSettingsFragment,
    private val index: Int
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (index) {
            0 -> {
                value as InfoDialog
                val plans = PlanBeanNew.getPlansByParam(device.getPlanParamByPort(fragment.port), fragment.port)
                if (plans != null) {
                    // The sorted list is re-encoded and stored for the port before the size check,
                    // so the new order is kept even when the count then goes over six and nothing
                    // is sent.
                    plans.sortWith(SortComparator(5))
                    device.setPlanParamByPort(PlanBeanNew.getParamByPlans(plans, fragment.paramFlag), fragment.port)
                }
                // A null plan list counts as zero. Seven or more plans show the limit hint, with
                // "[max]" replaced by "6", and return.
                if ((plans?.size ?: 0) > 6) {
                    AppUtils.showToast(
                        TextReplace.replace(
                            LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT),
                            "[max]",
                            "6"
                        )
                    )
                    return
                }

                (fragment.presenter as SubDeviceCommandPresenter).subscribeCommand(
                    fragment.deviceAddr,
                    fragment.mid,
                    fragment.iotId,
                    device.param
                )
            }

            else -> {
                value as InfoDialog
                // The edited plan is encoded into the port parameter first, so the list read back
                // includes it; only the size of that list is used below.
                device.setPlanParamByPort(PlanBeanNew.getParamByPlan(fragment.plan, fragment.paramFlag), fragment.port)
                val plans = PlanBeanNew.getPlansByParam(device.getPlanParamByPort(fragment.port), fragment.port)
                plans?.sortWith(SortComparator(5))

                if ((plans?.size ?: 0) > 6) {
                    AppUtils.showToast(
                        TextReplace.replace(
                            LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT),
                            "[max]",
                            "6"
                        )
                    )
                    return
                }

                (fragment.presenter as SubDeviceCommandPresenter).subscribeCommand(
                    fragment.deviceAddr,
                    fragment.mid,
                    fragment.iotId,
                    device.param
                )
            }
        }
    }

}
