/*
 * Handles touches on the enable switch of a plan-list row, and the integer `view` decides how
 * `viewType`, `viewHolder` and `horizontalRecyclerBaseAdapter2` are cast and what is done. Each
 * branch returns true for every event and acts only on ACTION_UP, where the new state is the
 * opposite of the checkbox's current state; the checkbox is never set here. Kinds 0 to 2 put a
 * copy of the plan, timer or alarm bean with the new isTakeOn into the device's current list at
 * the bean's index, write that list into a copy of the device, and send its param through the
 * listener fragment's presenter cast to DeviceCommandPresenter. When the index is out of range or
 * the sub-device is missing, they call reloadPlans instead of sending. Kinds 3 to 6 pass the new
 * state to the adapter listener's applyRainDelay or toggleRainBypass.
 */
package app.plan

import android.view.MotionEvent
import android.view.View
import app.device2.ProductModels
import app.device3.DeviceCommandPresenter
import app.device3.SubDeviceCommandPresenter
import app.ui.adapter.PlanListItemHolder
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.TimerBean

/**
 * Toggles the on/off switch of a plan, timer or alarm item when the touch is released
 * and sends the updated parameters to the device.
 */
class PlanSwitchTouchListener2(
    val horizontalRecyclerBaseAdapter2: ViewHolder,
    val viewHolder: Any,
    val viewType: Any,
    val view: Int
) : View.OnTouchListener {

    /**
     * Returning true for every event keeps View from handing it to the CheckBox's own
     * onTouchEvent, so the box does not toggle itself on a tap.
     */
    public override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // A kind outside 0 to 6 throws IllegalArgumentException on the first event of any action,
        // not only on release.
        when (this.view) {
            0 -> {
                val planListAdapter =
                    this.viewHolder as plans.PlanAdapter
                val context = planListAdapter.context
                // The change is sent once, on release; down
                // and move events are only consumed.
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    val planViewHolder =
                        this.horizontalRecyclerBaseAdapter2 as PlanViewHolder
                    // The new state is the inverse of what the box shows: an unchecked box yields
                    // takeOn true, which is a request to switch the plan on.
                    val takeOn =
                        !planViewHolder.enableBox.isChecked
                    AppUtils.vibrate2(context)
                    val multiZonePlanBean0 = this.viewType as MultiZonePlanBean
                    // MID, addr, iotId, planIndex and maxZone are carried onto the copy
                    // explicitly, and isTakeOn is set only on the copy, which is what gets sent.
                    val multiZonePlanBean = multiZonePlanBean0.copy()
                    multiZonePlanBean.MID = multiZonePlanBean0.MID
                    multiZonePlanBean.addr = multiZonePlanBean0.addr
                    multiZonePlanBean.iotId = multiZonePlanBean0.iotId
                    multiZonePlanBean.planIndex = multiZonePlanBean0.planIndex
                    multiZonePlanBean.isTakeOn = takeOn
                    multiZonePlanBean.maxZone = multiZonePlanBean0.maxZone
                    AppUtils.vibrate2(context)
                    val onPlanMethodsListener1 = planListAdapter.listener
                    // With no listener on the adapter, the touch only vibrates and nothing is
                    // sent.
                    if (onPlanMethodsListener1 != null) {
                        planViewHolder.getPosition()
                        val tileHeaderFragment = onPlanMethodsListener1.fragment
                        val mainDevice = Business.getMainDevice(multiZonePlanBean.MID)
                        if (mainDevice != null) {
                            val enabled = mainDevice.enabled
                            // Only an enabled value of exactly 1 lets the change through; null, 0
                            // or any other value shows the gateway-disabled toast and sends
                            // nothing.
                            if (enabled == null || enabled != 1) {
                                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                            } else {
                                // Panels matched by isHic1200LtPanel keep their plans on the main
                                // device and are sent with sendDeviceParam; all other devices keep
                                // them on the sub-device at the bean's addr.
                                if (ProductModels.isHic1200LtPanel(mainDevice.modelCode)) {
                                    val multiZonePlans = mainDevice.getMultiZonePlans(12)
                                    // planIndex must be below the list size. With a 12-entry list,
                                    // index 11 is replaced and sent, while 12 or more sends
                                    // nothing and asks the fragment to reload.
                                    if (multiZonePlans.size > multiZonePlanBean.planIndex) {
                                        multiZonePlans[multiZonePlanBean.planIndex] =
                                            multiZonePlanBean
                                        // The edited list goes into a copy of the main device, and
                                        // only that copy's param is sent; setMultiZonePlanParam is
                                        // not called on mainDevice itself.
                                        val mainDev = mainDevice.copy()
                                        mainDev.setMultiZonePlanParam(multiZonePlans)
                                        (tileHeaderFragment.presenter as DeviceCommandPresenter).sendDeviceParam(
                                            multiZonePlanBean.MID,
                                            mainDev.param
                                        )
                                    } else {
                                        tileHeaderFragment.reloadPlans()
                                    }
                                } else {
                                    val subDevice =
                                        Business.getSubDevice(multiZonePlanBean.MID, multiZonePlanBean.addr)
                                    if (subDevice != null) {
                                        // Logged through logError under the fragment's tag before
                                        // any of the sub-device paths runs.
                                        Logger2.logError(
                                            tileHeaderFragment.tag,
                                            "onPlanStatusChange"
                                        )
                                        // The pcode match for ProductModels.acHic406B is tested
                                        // before the isHic1200WPanel model check, so a sub-device
                                        // meeting both takes the 406 path; anything else falls to
                                        // get801Plans with no argument.
                                        if (subDevice.pcode == ProductModels.acHic406B.pCode) {
                                            val plans406 = subDevice.get406Plans()
                                            if (plans406.size > multiZonePlanBean.planIndex) {
                                                plans406[multiZonePlanBean.planIndex] =
                                                    multiZonePlanBean
                                                val subDev = subDevice.copy()
                                                subDev.set406PlanParam(plans406)
                                                // When there is no current home or its hid is null,
                                                // an empty string is sent as the home id.
                                                val hid = Business.mHome?.hid ?: ""
                                                (tileHeaderFragment.presenter as DeviceCommandPresenter).sendSubDeviceParamForResult(
                                                    multiZonePlanBean.addr,
                                                    hid,
                                                    multiZonePlanBean.MID,
                                                    multiZonePlanBean.iotId,
                                                    subDev.param
                                                )
                                            } else {
                                                tileHeaderFragment.reloadPlans()
                                            }
                                        } else if (ProductModels.isHic1200WPanel(subDevice.modelCode)) {
                                            // Same splice as the 406 path, but the list comes from
                                            // get801Plans(12) and is written back with
                                            // set801PlanParam.
                                            val plans801 = subDevice.get801Plans(12)
                                            if (plans801.size > multiZonePlanBean.planIndex) {
                                                plans801[multiZonePlanBean.planIndex] =
                                                    multiZonePlanBean
                                                val subDev = subDevice.copy()
                                                subDev.set801PlanParam(plans801)
                                                val hid = Business.mHome?.hid ?: ""
                                                (tileHeaderFragment.presenter as DeviceCommandPresenter).sendSubDeviceParamForResult(
                                                    multiZonePlanBean.addr,
                                                    hid,
                                                    multiZonePlanBean.MID,
                                                    multiZonePlanBean.iotId,
                                                    subDev.param
                                                )
                                            } else {
                                                tileHeaderFragment.reloadPlans()
                                            }
                                        } else {
                                            // Default sub-device path: get801Plans() is called
                                            // without an argument, and the rest matches the path
                                            // above.
                                            val plans801 = subDevice.get801Plans()
                                            if (plans801.size > multiZonePlanBean.planIndex) {
                                                plans801[multiZonePlanBean.planIndex] =
                                                    multiZonePlanBean
                                                val subDev = subDevice.copy()
                                                subDev.set801PlanParam(plans801)
                                                val hid = Business.mHome?.hid ?: ""
                                                (tileHeaderFragment.presenter as DeviceCommandPresenter).sendSubDeviceParamForResult(
                                                    multiZonePlanBean.addr,
                                                    hid,
                                                    multiZonePlanBean.MID,
                                                    multiZonePlanBean.iotId,
                                                    subDev.param
                                                )
                                            } else {
                                                tileHeaderFragment.reloadPlans()
                                            }
                                        }
                                    } else {
                                        // If no sub-device exists for the bean's MID and addr, the
                                        // list is reloaded instead of sending.
                                        tileHeaderFragment.reloadPlans()
                                    }
                                }
                            }
                        }
                    }
                }
                return true
            }
            // Timers are always kept on a sub-device, per port, so this branch has no main-device
            // panel path and no model checks.
            1 -> {
                val timerListAdapter =
                    this.viewHolder as plans.PlanAdapter
                val context2 = timerListAdapter.context
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    val planViewHolder2 =
                        this.horizontalRecyclerBaseAdapter2 as PlanViewHolder
                    val takeOn2 =
                        !planViewHolder2.enableBox.isChecked
                    AppUtils.vibrate2(context2)
                    val timerBean0 = this.viewType as TimerBean
                    val timerBean = timerBean0.copy()
                    timerBean.MID = timerBean0.MID
                    timerBean.addr = timerBean0.addr
                    timerBean.iotId = timerBean0.iotId
                    timerBean.timerIndex = timerBean0.timerIndex
                    timerBean.isTakeOn = takeOn2
                    AppUtils.vibrate2(context2)
                    val onTimerMethodsListener1 = timerListAdapter.listener
                    if (onTimerMethodsListener1 != null) {
                        planViewHolder2.getPosition()
                        val tileHeaderFragment2 = onTimerMethodsListener1.fragment
                        val mainDevice2 =
                            Business.getMainDevice(timerBean.MID)
                        if (mainDevice2 != null) {
                            val enabled2 = mainDevice2.enabled
                            if (enabled2 == null || enabled2 != 1) {
                                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                            } else if (timerBean.isTakeOn && !timerBean.canTakeOn()) {
                                AppUtils.showErrorToast(LocaleText.getText(StringKey.TIMER_INVALID_TIME))
                            } else {
                                val subDevice2 =
                                    Business.getSubDevice(timerBean.MID, timerBean.addr)
                                if (subDevice2 != null) {
                                    Logger2.logError(tileHeaderFragment2.tag, "onTimerStatusChange")
                                    // The port's timer param is decoded into a list; a null list,
                                    // or a timerIndex at or past its size, leads to reloadPlans.
                                    val timersByParam =
                                        TimerBean.getTimersByParam(subDevice2.getTimerParamByPort(timerBean.port), timerBean.port)
                                    if (timersByParam != null && timersByParam.size > timerBean.timerIndex) {
                                        timersByParam[timerBean.timerIndex] = timerBean
                                        val subDev2 = subDevice2.copy()
                                        // The edited list is encoded back with getParamByTimers
                                        // and stored on a copy of the sub-device under the same
                                        // port before that copy's param is sent.
                                        subDev2.setTimerParamByPort(
                                            TimerBean.getParamByTimers(timersByParam),
                                            timerBean.port
                                        )
                                        val hid = Business.mHome?.hid ?: ""
                                        (tileHeaderFragment2.presenter as DeviceCommandPresenter).sendSubDeviceParamForResult(
                                            timerBean.addr,
                                            hid,
                                            timerBean.MID,
                                            timerBean.iotId,
                                            subDev2.param
                                        )
                                    } else {
                                        tileHeaderFragment2.reloadPlans()
                                    }
                                } else {
                                    tileHeaderFragment2.reloadPlans()
                                }
                            }
                        }
                    }
                }
                return true
            }
            // Alarms are kept on the main device, so no sub-device is looked up and the update
            // goes through sendDeviceParam.
            2 -> {
                val alarmListAdapter =
                    this.viewHolder as plans.PlanAdapter
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    val planViewHolder3 =
                        this.horizontalRecyclerBaseAdapter2 as PlanViewHolder
                    val takeOn3 =
                        !planViewHolder3.enableBox.isChecked
                    AppUtils.vibrate2(alarmListAdapter.context)
                    val alarmBean0 = this.viewType as AlarmBean
                    val alarmBean = alarmBean0.copy()
                    alarmBean.MID = alarmBean0.MID
                    alarmBean.addr = alarmBean0.addr
                    alarmBean.iotId = alarmBean0.iotId
                    alarmBean.alarmIndex = alarmBean0.alarmIndex
                    alarmBean.isTakeOn = takeOn3
                    val onAlarmMethodsListener1 = alarmListAdapter.listener
                    if (onAlarmMethodsListener1 != null) {
                        planViewHolder3.getPosition()
                        val tileHeaderFragment3 = onAlarmMethodsListener1.fragment
                        val mainDevice3 = Business.getMainDevice(alarmBean.MID)
                        if (mainDevice3 != null) {
                            val enabled3 = mainDevice3.enabled
                            if (enabled3 == null || enabled3 != 1) {
                                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                            } else if (alarmBean.isTakeOn && !alarmBean.canTakeOn()) {
                                AppUtils.showErrorToast(LocaleText.getText(StringKey.TIMER_INVALID_TIME))
                            } else {
                                Logger2.logError(tileHeaderFragment3.tag, "onAlarmStatusChange")
                                val alarmParam = mainDevice3.getAlarmParam()
                                // An alarmIndex at or past the alarm list size sends nothing and
                                // reloads.
                                if (alarmParam.size > alarmBean.alarmIndex) {
                                    alarmParam[alarmBean.alarmIndex] = alarmBean
                                    val mainDev = mainDevice3.copy()
                                    // getParamByAlarms encodes the edited list before it is set on
                                    // the device copy.
                                    mainDev.setAlarmParam(AlarmBean.getParamByAlarms(alarmParam))
                                    (tileHeaderFragment3.presenter as DeviceCommandPresenter).sendDeviceParam(
                                        alarmBean.MID, mainDev.param
                                    )
                                } else {
                                    tileHeaderFragment3.reloadPlans()
                                }
                            }
                        }
                    }
                }
                return true
            }
            // Kinds 3 to 6 make no enabled, index or validity checks here and leave those, and any
            // sending, to the listener. Kinds 3 and 6 call applyRainDelay with a PlanBeanNew;
            // kinds 4 and 5 call toggleRainBypass with a MultiZonePlanBean.
            3 -> {
                val onPlanListAdapter =
                    this.viewHolder as plans.PlanAdapter
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    // Here the row is a DeviceItemHolder, and the current state is read from its
                    // checkBox rather than enableBox.
                    val deviceViewHolder =
                        this.horizontalRecyclerBaseAdapter2 as DeviceItemHolder
                    val takeOn4 =
                        !deviceViewHolder.checkBox.isChecked
                    AppUtils.vibrate2(onPlanListAdapter.context)
                    val onPlanMethodsListener2 = onPlanListAdapter.listener
                    if (onPlanMethodsListener2 != null) {
                        deviceViewHolder.bindingAdapterPosition
                        // The listener receives the requested state, the inverse of the box: a
                        // checked box gives false.
                        onPlanMethodsListener2.applyRainDelay(
                            this.viewType as PlanBeanNew, takeOn4
                        )
                    }
                }
                return true
            }
            4 -> {
                val onPlanListAdapter2 =
                    this.viewHolder as plans.PlanAdapter
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    val deviceViewHolder2 =
                        this.horizontalRecyclerBaseAdapter2 as DeviceItemHolder
                    val takeOn5 =
                        !deviceViewHolder2.checkBox.isChecked
                    AppUtils.vibrate2(onPlanListAdapter2.context)
                    val onPlanMethodsListener3 = onPlanListAdapter2.listener
                    if (onPlanMethodsListener3 != null) {
                        deviceViewHolder2.bindingAdapterPosition
                        onPlanMethodsListener3.toggleRainBypass(
                            this.viewType as MultiZonePlanBean, takeOn5
                        )
                    }
                }
                return true
            }
            // Runs the same code as kind 4.
            5 -> {
                val onPlanListAdapter3 =
                    this.viewHolder as plans.PlanAdapter
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    val deviceViewHolder3 =
                        this.horizontalRecyclerBaseAdapter2 as DeviceItemHolder
                    val takeOn6 =
                        !deviceViewHolder3.checkBox.isChecked
                    AppUtils.vibrate2(onPlanListAdapter3.context)
                    val onPlanMethodsListener4 = onPlanListAdapter3.listener
                    if (onPlanMethodsListener4 != null) {
                        deviceViewHolder3.bindingAdapterPosition
                        onPlanMethodsListener4.toggleRainBypass(
                            this.viewType as MultiZonePlanBean, takeOn6
                        )
                    }
                }
                return true
            }
            // Runs the same code as kind 3.
            6 -> {
                val onPlanListAdapter4 =
                    this.viewHolder as plans.PlanAdapter
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    val deviceViewHolder4 =
                        this.horizontalRecyclerBaseAdapter2 as DeviceItemHolder
                    val takeOn7 =
                        !deviceViewHolder4.checkBox.isChecked
                    AppUtils.vibrate2(onPlanListAdapter4.context)
                    val onPlanMethodsListener5 = onPlanListAdapter4.listener
                    if (onPlanMethodsListener5 != null) {
                        deviceViewHolder4.bindingAdapterPosition
                        onPlanMethodsListener5.applyRainDelay(
                            this.viewType as PlanBeanNew, takeOn7
                        )
                    }
                }
                return true
            }
            else -> throw IllegalArgumentException("kind ${this.view}")
        }
    }
}
