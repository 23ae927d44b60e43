/*
 * Turns a finger lift on a plan's switch into a device command that carries the switch's opposite
 * state. It copies the plan with the new isTakeOn value and finds the owning gateway through
 * Business. It then decodes that port's plan list, puts the copy at its index, re-encodes the list
 * and sends it through the fragment's presenter. The two HTP149W/HTP159W thermostats use a fixed
 * encoding path. Other devices are split into plans stored on the gateway and plans stored on a
 * sub-device. A missing sub-device or a too-short list makes the fragment reload its plans.
 */
package app.plan

import android.view.MotionEvent
import android.view.View
import app.device2.ProductModels
import app.device3.DeviceCommandPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.PlanBeanNew

/**
 * The holder must be a PlanViewHolder and the plan a PlanBeanNew, because the unchecked casts
 * inside onTouch throw ClassCastException otherwise.
 */
class PlanSwitchTouchListener(val holder: ViewHolder, val adapter: plans.PlanAdapter, val plan: Any, val device: MainDevice?): View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {

        val context = adapter.context

        // Only ACTION_UP sends a command, so a tap yields one toggle while DOWN and MOVE events
        // pass without effect.
        if (event.action == MotionEvent.ACTION_UP) {
            val holder = this.holder as PlanViewHolder
            var isChecked = holder.enableBox.isChecked
            // The target state is the inverse of what the box shows now, e.g. a checked box
            // produces isTakeOn = false.
            isChecked = !isChecked
            AppUtils.vibrate2(context)
            val p = this.plan as PlanBeanNew
            // Only the copy receives the new isTakeOn; MID, addr, iotId, planIndex and the
            // temporary fields are then set on it from p.
            val pbn = p.copy()
            pbn.MID = p.MID
            pbn.addr = p.addr
            pbn.iotId = p.iotId
            pbn.planIndex = p.planIndex
            pbn.isTakeOn = isChecked
            pbn.tempMaxProtectTime = p.tempMaxProtectTime
            pbn.tempWaterVolume = p.tempWaterVolume
            AppUtils.vibrate2(context)
            // For these two models the BLE flag is passed as true, and the 159W uses its own
            // decode and encode pair.
            if (device != null && (device.modelCode == ProductModels.thermostatHtp149W.modelCode || device.modelCode == ProductModels.thermostatHtp159W.modelCode)) {
                val listener = adapter.listener
                if (listener != null) {
                            holder.bindingAdapterPosition
                    val fragment = listener.fragment
                    val md = Business.getMainDevice(pbn.MID)
                    // A gateway counts only when enabled == 1; a disabled one shows a hint toast,
                    // while an unknown MID does nothing.
                    if (md != null && md.enabled == 1) {
                        Logger2.logInfo(fragment.logTag, "controlSwitch")
                        val param = md.getPlanParamByPort(pbn.port)
                        val plans = if (md.modelCode == ProductModels.thermostatHtp159W.modelCode) PlanBeanNew.getPlansByParam159(
                            param,
                            pbn.port,
                            true
                        ) else PlanBeanNew.getPlansByParam(param, pbn.port, true)
                        // planIndex must fall inside the decoded list, e.g. planIndex 3 needs at
                        // least 4 plans; otherwise the shown plans are out of step with the device
                        // and get reloaded.
                        if (plans != null && plans.size > pbn.planIndex) {
                            plans[pbn.planIndex] = pbn
                            // The re-encoded param is set on the copy dp, and dp.param is what
                            // gets sent for pbn.MID.
                            val dp = md.copy()
                            dp.setPlanParamByPort(if (md.modelCode == ProductModels.thermostatHtp159W.modelCode) PlanBeanNew.getParamByPlans159(
                                plans,
                                true,
                                true
                            ) else PlanBeanNew.getParamByPlans(plans, true, true), pbn.port)
                            (fragment.getPresenter() as DeviceCommandPresenter).sendDeviceParam(pbn.MID, dp.param)
                        } else {
                            fragment.reloadPlans()
                        }
                    } else if (md != null) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
            } else {
                val listener = adapter.listener
                if (listener != null) {
                    holder.bindingAdapterPosition
                    val fragment = listener.fragment
                    val tag = fragment.logTag
                    val md = Business.getMainDevice(pbn.MID)
                    if (md != null && md.enabled == 1) {
                        // Plans with addr 0 are read from the gateway's own param; any other addr
                        // selects a sub-device under the same MID.
                        if (pbn.addr == 0) {
                            Logger2.logInfo(tag, "onPlanStatusChange")
                            // The BLE check picks the decode format here and the encode format two
                            // lines below.
                            val isBle = Business.isBleDevice(md.pcode, md.modelCode)
                            val param = md.getPlanParamByPort(pbn.port)
                            val plans = PlanBeanNew.getPlansByParam(param, pbn.port, isBle)
                            if (plans != null && plans.size > pbn.planIndex) {
                                plans[pbn.planIndex] = pbn
                                val dp = md.copy()
                                dp.setPlanParamByPort(PlanBeanNew.getParamByPlans(plans, true, isBle), pbn.port)
                                (fragment.getPresenter() as DeviceCommandPresenter).sendDeviceParam(pbn.MID, dp.param)
                            } else {
                                fragment.reloadPlans()
                            }
                        } else {
                            val sub = Business.getSubDevice(pbn.MID, pbn.addr)
                            if (sub != null) {
                                Logger2.logInfo(tag, "onPlanStatusChange")
                                val isBle =
                                    Business.isBleDevice(sub.pcode, sub.modelCode)
                                val param = sub.getPlanParamByPort(pbn.port)
                                val plans = PlanBeanNew.getPlansByParam(param, pbn.port, isBle)
                                if (plans != null && plans.size > pbn.planIndex) {
                                    plans[pbn.planIndex] = pbn
                                    // Worked flags: an HTV103FRF with softVer 9 gets false for the
                                    // first flag and one with 10 gets true, while a missing
                                    // softVer counts as -1. For BLE sub-devices the second flag is
                                    // true for the HTP115FRF panel or softVer 30 and up, and it is
                                    // always false for non-BLE ones.
                                    val dp = sub.copy()
                                    // Encoding flags depend on model and firmware version
                                    val bytes = PlanBeanNew.getParamByPlans(plans,
                                        (if (sub.modelCode == ProductModels.thermostatHtv103Frf.modelCode) (sub.softVer?.toInt() ?: -1) > 9 else true),
                                        (if (isBle) sub.pcode == ProductModels.panelHtp115Frf.pCode || (sub.softVer?.toInt() ?: -1) >= 30 else false)
                                    )
                                    // Sub-device writes also need the sub address, the current
                                    // home id (empty when no home is set) and the plan's iotId.
                                    dp.setPlanParamByPort(bytes, pbn.port)
                                    (fragment.getPresenter() as DeviceCommandPresenter).sendSubDeviceParamForResult(pbn.addr, Business.mHome?.hid ?: "", pbn.MID, pbn.iotId, dp.param)
                                } else {
                                    fragment.reloadPlans()
                                }
                            } else {
                                // A plan whose sub-device is no longer known also leads to a
                                // reload of the plans.
                                fragment.reloadPlans()
                            }
                        }
                    } else if (md != null) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
            }
        }

        // Returning true for every event consumes it, so the view's own touch handling does not
        // run.
        return true
    }
}
