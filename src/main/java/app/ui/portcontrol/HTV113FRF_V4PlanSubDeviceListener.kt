/*
 * Writes irrigation plans into a SubDevice's per-port parameter and sends the device's parameter
 * through the fragment's presenter. Case 0 decodes the port's existing plans, sorts them and
 * writes them back re-encoded. Any other caseId first writes fragment.tempPlan through
 * setPlanParamByPort and then decodes the port's plans to count them. Both paths show a toast
 * instead of sending when more than 6 plans result.
 */
package app.ui.portcontrol

import app.core.SortComparator
import app.device3.TransferSubDevicePresenter
import app.dialog.InfoDialog
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment

internal class HTV113FRF_V4PlanSubDeviceListener(
    private val device: SubDevice,
    private val fragment: HTV113FRF_V4PlanSettingsFragment,
    private val caseId: Int
) : (Any?) -> Unit {
    
    override fun invoke(param: Any?) {
        when (caseId) {
            0 -> {
                val dialog: InfoDialog = param as InfoDialog
                // Decodes the plans currently stored for fragment.port, and the result may be
                // null.
                val plans = PlanBeanNew.getPlansByParam(
                    device.getPlanParamByPort(fragment.port),
                    fragment.port
                )
                if (plans != null) {
                    plans.sortWith(SortComparator(4))
                    // Re-encodes the sorted list in the format chosen by
                    // fragment.usesCompactFormat and stores it for the same port.
                    val param = PlanBeanNew.getParamByPlans(plans, fragment.usesCompactFormat)
                    device.setPlanParamByPort(param, fragment.port)
                }
                // A null list counts as 0 plans, so it still leads to a transfer. For example, 7
                // plans show the toast with "[max]" replaced by "6", while 6 plans are sent.
                if ((plans?.size ?: 0) > 6) {
                    AppUtils.showToast(
                        StringResolver.getText(StringKey.IRRIGATION_PLAN_MAX_HINT).replace(
                            "[max]",
                            "6"
                        )
                    )
                } else {
                    (fragment.presenter as TransferSubDevicePresenter).transferSubDevice(
                        fragment.addr,
                        Business.mHome?.hid ?: "",
                        fragment.mid,
                        fragment.iotId,
                        device.param
                    )
                }
            }
            else -> {
                val dialog: InfoDialog = param as InfoDialog
                // Encodes only tempPlan and stores it for the port before the port's plans are
                // read back below.
                val param = PlanBeanNew.getParamByPlan(fragment.tempPlan, fragment.usesCompactFormat)
                device.setPlanParamByPort(param, fragment.port)
                
                val plans = PlanBeanNew.getPlansByParam(
                    device.getPlanParamByPort(fragment.port),
                    fragment.port
                )
                if (plans != null) {
                    // The sorted list is not re-encoded in this branch, so the device.param sent
                    // below holds what setPlanParamByPort stored above.
                    plans.sortWith(SortComparator(4))
                }
                if ((plans?.size ?: 0) > 6) {
                    AppUtils.showToast(
                        StringResolver.getText(StringKey.IRRIGATION_PLAN_MAX_HINT).replace(
                            "[max]",
                            "6"
                        )
                    )
                } else {
                    (fragment.presenter as TransferSubDevicePresenter).transferSubDevice(
                        fragment.addr,
                        Business.mHome?.hid ?: "",
                        fragment.mid,
                        fragment.iotId,
                        device.param
                    )
                }
            }
        }
    }
}
