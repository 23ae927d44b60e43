/*
 * Shows one list of the schedule entries (plans, timers, alarms and multi-zone plans) held by
 * every device and sub-device in Business.deviceList, and lets the user open an editor for an
 * entry or switch it on and off. refreshPlans walks the cached devices, turns each one's parameter
 * strings into beans wrapped in AllPlanBean, and hands them to SpPlanAdapter. The adapter calls
 * back into the two listener objects set up in initListener. Those callbacks either open an
 * editor, as a native sub-fragment or as RnActivity with a routeName, or rebuild a device
 * parameter string and send it through DeviceCommandPresenter. A bad index, a send error or an
 * update event all end in refreshPlans, which rebuilds the list from the cached device state. A
 * background thread also asks the adapter to redraw every five seconds until onDestroy stops it.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import app.util2.LocaleText
import app.util2.StringKey
import app.util2.AppUtils

import adapter.SpPlanAdapter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import click.onClick
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.AllPlanBean
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.PumpParam
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.bean.TimerBean
import app.device2.ProductModels
import app.gateway.ViewHelpers
import app.gateway.isModelCode
import android.content.Intent
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.fragment.device.AlarmSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog
import com.lorrotor.ralnolix.ui.widget.dialog.ToastDialog.DelayToastDialog
import app.util2.GlobalModelCache
import com.lorrotor.ralnolix.R
import app.dialog.DelayDuration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import util.Logger
import app.util2.Preference
import app.base.DeviceCommandView
import display.DensityUtils
import app.plan.ActionHandler
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import listener.DelayAllPlansListener
import listener.StopAllPlansListener
import org.greenrobot.eventbus.Subscribe
import app.device3.DeviceCommandPresenter

/**
 * Implementing DeviceCommandView is what routes the presenter's onDataUpdated, showErrorMessage
 * and showRainDelayHint calls to this fragment; onResume sets the presenter's view to this
 * fragment.
 */
class SpPlanFragment : BaseMvpFragment<DeviceCommandPresenter>(), DeviceCommandView {

    private lateinit var planRecycler: RecyclerView
    private lateinit var adapter: SpPlanAdapter
    private lateinit var settingsButton: ImageButton
    private lateinit var titleView: TextView
    private lateinit var hintLayout: LinearLayout
    private lateinit var hintView: TextView
    /**
     * The list from the latest refreshPlans run. The adapter is built with the first, empty
     * instance; later lists reach it only through adapter.items, and this field decides whether
     * the list or the empty hint is visible.
     */
    private var localPlans = arrayListOf<AllPlanBean>()
    /**
     * refreshPlans resets this to false and sets it to true only when it adds a plan, pump-mode
     * plan or multi-zone plan. Timer and alarm entries leave it false. It only decides whether the
     * settings popup items look enabled or dimmed.
     */
    var hasPlans = false
    /**
     * Holds the rain delay toast that is showing, if there is one. showRainDelayHint replaces it
     * and onDestroy dismisses it.
     */
    var delayToastDialog: DelayToastDialog? = null

    companion object {
        const val NO_INDEX = 0
    }
    /**
     * Creates the presenter and binds the views. initListener uses the adapter and settings button
     * made here, so this must run first.
     */
    override fun initView() {
        presenter = DeviceCommandPresenter()
        planRecycler = requireView().findViewById(R.id.rvPlan)
        settingsButton = requireView().findViewById(R.id.btnSettings)
        titleView = requireView().findViewById(R.id.tvTitle)
        hintLayout = requireView().findViewById(R.id.llHint)
        hintView = requireView().findViewById(R.id.tvHint)
        // The adapter receives the current, empty localPlans instance. Entries appear only after
        // refreshPlans sets adapter.items.
        adapter = SpPlanAdapter(hostContext, localPlans)
        planRecycler.layoutManager = LinearLayoutManager(hostContext)
        planRecycler.adapter = adapter

        // Starts the thread built when the fragment was constructed. From now on it posts a redraw
        // request to the handler every 5000 ms.
        refreshThread?.start()

        val drawable = hostContext.getDrawable(R.mipmap.btn_plan_more)
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        val darken201 = drawable?.mutate()
        darken201?.colorFilter = PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN)

        val sl = StateListDrawable()
        // A StateListDrawable uses the first state set that matches. When the button is not
        // pressed it shows the tinted copy; while pressed it shows an untinted instance of the
        // same icon.
        sl.addState(intArrayOf(-android.R.attr.state_pressed), darken201)
        sl.addState(intArrayOf(android.R.attr.state_pressed), hostContext.getDrawable(R.mipmap.btn_plan_more))
        settingsButton.setImageDrawable(sl)
    }

    /**
     * Sets up the settings popup and both adapter callback objects. adapter and settingsButton
     * must already be set by initView.
     */
    override fun initListener() {
        settingsButton.onClick {
            // This pixel value for 15 dp is used twice: as padding inside the popup and as the
            // popup's minimum distance from the screen edges.
            val holder = DensityUtils.dpToPx(hostContext, 15)
            val contentView = LayoutInflater.from(hostContext).inflate(R.layout.item_plan_delay, null)
            val llTurnOn = contentView.findViewById<LinearLayout>(R.id.llTurnOn)
            val llTurnOff = contentView.findViewById<LinearLayout>(R.id.llTurnOff)
            val tvTurnOn = contentView.findViewById<TextView>(R.id.tvTurnOn)
            val tvTurnOff = contentView.findViewById<TextView>(R.id.tvTurnOff)
            val ivTurnOn = contentView.findViewById<ImageView>(R.id.ivTurnOn)
            val ivTurnOff = contentView.findViewById<ImageView>(R.id.ivTurnOff)
            tvTurnOn.text = LocaleText.getText(StringKey.PLAN_DELAY_ALL_PLAN)
            tvTurnOff.text = LocaleText.getText(StringKey.PLAN_STOP_ALL_PLAN)

            // Only the look of the two items depends on hasPlans. The click listeners below are
            // attached in both cases.
            if (hasPlans) {
                tvTurnOn.setTextColor(enabledTextColor)
                tvTurnOff.setTextColor(enabledTextColor)
                ivTurnOn.alpha = 1f
                ivTurnOff.alpha = 1f
            } else {
                tvTurnOn.setTextColor(disabledTextColor)
                tvTurnOff.setTextColor(disabledTextColor)
                ivTurnOn.alpha = 0.5f
                ivTurnOff.alpha = 0.5f
            }

            contentView.setPadding(holder, holder, holder, holder)
            // The QMUI popup these lines had inlined (kept in SpPlanFragmentLibraryCases.kt): below
            // the button, 15 dp from the screen edges, the window dimmed by 0.6, growing from the
            // centre.
            val popup = QMUIPopups.popup(hostContext)
                .view(contentView)
                .preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
                .edgeProtection(holder)
                .dimAmount(0.6f)
                .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                .show(settingsButton)
            // The delay-all and stop-all handlers each receive the popup and this fragment.
            llTurnOn.onClick(DelayAllPlansListener(popup, this@SpPlanFragment))
            llTurnOff.onClick(StopAllPlansListener(popup, this@SpPlanFragment))
        }

        adapter.also {
            it.onItemClickListener = object : SpPlanAdapter.OnItemClickListener {
                // Opens TimerSettingsFragment for the tapped timer. It returns early when the main
                // device is not in the cache, when the device is disabled, or when the user is not
                // permitted.
                override fun onTimerClick(data: TimerBean) {
                    val device = Business.getMainDevice(data.MID) ?: return
                    // A device counts as enabled only when enabled is exactly 1. A null or any
                    // other value shows the disabled-gateway toast and stops here.
                    if (device.enabled == null || device.enabled!! != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    // Only a home owner (owner == 1) or a user whose rightCode is 1 may go on.
                    // Anyone else gets no toast and nothing happens.
                    if (!(Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1)) return
                    val timerBundle = Bundle()
                    timerBundle.putString("MID", data.MID)
                    timerBundle.putInt("addr", data.addr)
                    timerBundle.putInt("port", data.port)
                    timerBundle.putString("iot_id", data.iotId)
                    timerBundle.putInt("planIndex", data.timerIndex)
                    // The editor receives this timer as a serialized parameter string built by
                    // TimerBean.getParamByTimer, together with its address, port and index.
                    timerBundle.putString("data", TimerBean.getParamByTimer(data))
                    val subFragment = TimerSettingsFragment()
                    subFragment.arguments = timerBundle
                    startFragment(subFragment)
                }

                // Opens the PlanDetails route in RnActivity with the plan index. Unlike the other
                // click handlers, this one does not check the device's enabled flag; it checks
                // only the permission.
                override fun onMultiZonePlanClick(data: MultiZonePlanBean) {
                    val powerBundle = Bundle()
                    if (!(Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1)) return
                    powerBundle.putString("MID", data.MID)
                    powerBundle.putString("routeName", "PlanDetails")
                    val paramBundle = Bundle()
                    paramBundle.putInt("index", data.planIndex)
                    powerBundle.putBundle("routeParams", paramBundle)
                    val intent = Intent(hostContext, RnActivity::class.java)
                    intent.putExtra("data", powerBundle)
                    hostContext.startActivity(intent)
                }

                override fun onAlarmClick(data: com.lorrotor.ralnolix.bean.AlarmBean) {
                    val device = Business.getMainDevice(data.MID) ?: return
                    if (device.enabled == null || device.enabled!! != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    if (!(Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1)) return
                    // For the switchHws578WrfV6 model, the alarm opens the PlanDetails route in
                    // RnActivity and uses alarmIndex as the index. Every other model opens the
                    // native AlarmSettingsFragment with the alarm serialized by getParam.
                    if (device.modelCode == ProductModels.switchHws578WrfV6.modelCode) {
                        val alarmBundle = Bundle()
                        alarmBundle.putString("MID", device.mid)
                        alarmBundle.putString("routeName", "PlanDetails")
                        val paramBundle = Bundle()
                        paramBundle.putInt("index", data.alarmIndex)
                        alarmBundle.putBundle("routeParams", paramBundle)
                        val intent = Intent(hostContext, RnActivity::class.java)
                        intent.putExtra("data", alarmBundle)
                        hostContext.startActivity(intent)
                    } else {
                        val alarmBundle = Bundle()
                        alarmBundle.putString("MID", data.MID)
                        alarmBundle.putInt("addr", data.addr)
                        alarmBundle.putString("iot_id", data.iotId)
                        alarmBundle.putInt("alarmIndex", data.alarmIndex)
                        alarmBundle.putString("data", data.getParam())
                        val subFragment = AlarmSettingsFragment()
                        subFragment.arguments = alarmBundle
                        startFragment(subFragment)
                    }
                }

                // Chooses one of three editors for a plan: the RnActivity PlanDetails route,
                // HTV113FRF_V4PlanSettingsFragment, or BlePlanSettingsFragment. The choice depends
                // on the main device's model, the sub-device's pcode, the panel id and the
                // software version.
                override fun onPlanClick(data: PlanBeanNew) {
                    val device = Business.getMainDevice(data.MID) ?: return
                    if (device.enabled == null || device.enabled!! != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    if (!(Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1)) return
                    // These three main-device models keep their plans on the main device, so the
                    // route gets the main device mid and no sub-device id.
                    if (device.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode || device.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode || device.modelCode == ProductModels.thermostatHtp149W.modelCode) {
                        val controlBundle = Bundle()
                        controlBundle.putString("MID", device.mid)
                        controlBundle.putString("routeName", "PlanDetails")
                        val paramBundle = Bundle()
                        paramBundle.putInt("index", data.planIndex)
                        controlBundle.putBundle("routeParams", paramBundle)
                        val intent = Intent(hostContext, RnActivity::class.java)
                        intent.putExtra("data", controlBundle)
                        hostContext.startActivity(intent)
                    } else {
                        val subDevice = Business.getSubDevice(data.MID, data.addr)
                        // A null sub-device fails every comparison here, so isRNDevice is false
                        // and the outer else branch handles it.
                        val isRNDevice = subDevice?.pcode == ProductModels.thermostatHtv124B.pCode || subDevice?.pcode == ProductModels.thermostatHtv210B.pCode
                                || subDevice?.pcode == ProductModels.thermostatHtv103Frf.pCode || subDevice?.pcode == ProductModels.thermostatHtv203Frf.pCode
                                || subDevice?.pcode == ProductModels.thermostatHtv0540Frf.pCode || subDevice?.pcode == ProductModels.thermostatHtv0542Frf.pCode || subDevice?.pcode == ProductModels.panelHtp115Frf.pCode
                        if (isRNDevice) {
                            val model = GlobalModelCache.getDeviceModel(subDevice!!.modelCode)
                            // Takes the RnActivity route unless the panel id matches
                            // thermostatHtv0535Frf. It also stays on the native editor when the
                            // pcode is thermostatHtv103Frf and the panel id matches
                            // thermostatHtv113FrfV4.
                            if (!ViewHelpers.isModelCode(ProductModels.thermostatHtv0535Frf, model?.panelId) && (subDevice.pcode != ProductModels.thermostatHtv103Frf.pCode || !ViewHelpers.isModelCode(ProductModels.thermostatHtv113FrfV4, model?.panelId))) {
                                val b = Bundle().apply {
                                    // The React-side screen identifies the sub-device by the id
                                    // from getRnId(port), not by MID and addr.
                                    putString("id", subDevice.getRnId(data.port))
                                    putInt("port", data.port)
                                    putInt("pCode", subDevice.pcode)
                                    putString("routeName", "PlanDetails")
                                    val paramBundle = Bundle()
                                    paramBundle.putInt("index", data.planIndex)
                                    putBundle("routeParams", paramBundle)
                                }
                                val intent = Intent(hostContext, RnActivity::class.java)
                                intent.putExtra("data", b)
                                hostContext.startActivity(intent)
                            } else {
                                val planBundle = Bundle()
                                planBundle.putString("MID", data.MID)
                                planBundle.putInt("addr", data.addr)
                                planBundle.putInt("port", data.port)
                                planBundle.putString("iot_id", data.iotId)
                                planBundle.putInt("planIndex", data.planIndex)
                                val isBleDevice = Business.isBleDevice(subDevice.pcode, subDevice.modelCode)
                                // Only thermostatHtv103Frf model codes depend on the version. For
                                // example, softVer "9" gives 9 > 9, so false; "10" gives true; a
                                // null softVer becomes -1, so false. Every other model gets true.
                                val supportV4 = subDevice.modelCode != ProductModels.thermostatHtv103Frf.modelCode || (subDevice.softVer?.toInt() ?: -1) > 9
                                // Week support needs a BLE sub-device with software version 30 or
                                // higher. For example, a BLE device with softVer "30" gets true,
                                // and one with a null softVer (-1) gets false.
                                val supportWeek = isBleDevice && (subDevice.softVer?.toInt() ?: -1) >= 30
                                planBundle.putString("data", PlanBeanNew.getParamByPlan(data, supportV4, supportWeek))
                                // Within the native branch, an exact thermostatHtv113FrfV4 model
                                // code gets its own editor. Every other native case uses the BLE
                                // editor.
                                if (subDevice.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
                                    val subFragment = HTV113FRF_V4PlanSettingsFragment()
                                    subFragment.arguments = planBundle
                                    startFragment(subFragment)
                                } else {
                                    val subFragment = BlePlanSettingsFragment()
                                    subFragment.arguments = planBundle
                                    startFragment(subFragment)
                                }
                            }
                        } else {
                            val planBundle = Bundle()
                            planBundle.putString("MID", data.MID)
                            planBundle.putInt("addr", data.addr)
                            planBundle.putInt("port", data.port)
                            planBundle.putString("iot_id", data.iotId)
                            planBundle.putInt("planIndex", data.planIndex)
                            // Here a missing sub-device counts as supporting V4, so the plan is
                            // serialized in the V4 form.
                            val supportV4 = subDevice == null || subDevice.modelCode != ProductModels.thermostatHtv103Frf.modelCode || (subDevice.softVer?.toInt() ?: -1) > 9
                            planBundle.putString("data", PlanBeanNew.getParamByPlan(data, supportV4))
                            val subFragment = BlePlanSettingsFragment()
                            subFragment.arguments = planBundle
                            startFragment(subFragment)
                        }
                    }
                }
            }

            // Each status handler follows the same order of steps. First it checks enabled and
            // range. Then it re-parses the device's current plan list, puts the changed bean at
            // its index and serializes the whole list back. Finally it sends the result on a copy
            // of the device.
            it.onStatusChangeListener = object : SpPlanAdapter.OnStatusChangeListener {
                // Turning rain bypass on opens the RainBypass route for the user to configure.
                // Turning it off sends the reset parameter directly, with no screen.
                override fun onRainBypassChange(data: MultiZonePlanBean, enable: Boolean) {
                    if (enable) {
                        val powerBundle = Bundle()
                        powerBundle.putString("MID", data.MID)
                        val mainDevice = Business.getMainDevice(data.MID)
                        // The sub-device addrId is added as "id" unless the main device's pcode is
                        // sensorHic801W278. In that case only the MID is passed.
                        if (mainDevice?.pcode != ProductModels.sensorHic801W278.pCode) {
                            val sub = Business.getSubDevice(data.MID, data.addr)
                            powerBundle.putString("id", sub?.addrId)
                        }
                        powerBundle.putString("routeName", "RainBypass")
                        val intent = Intent(hostContext, RnActivity::class.java)
                        intent.putExtra("data", powerBundle)
                        hostContext.startActivity(intent)
                    } else {
                        val device = Business.getMainDevice(data.MID)
                        // For a HIC1200LT panel the bypass sits in the main device parameter, so
                        // the whole main parameter is sent. Otherwise the sub-device parameter is
                        // changed.
                        if (ProductModels.isHic1200LtPanel(device?.modelCode)) {
                            val maindevice = device!!.copy()
                            maindevice.turnOffMultiZoneRainBypass(12)
                            getPresenter().sendDeviceParam(data.MID, maindevice.param)
                        } else {
                            val subDevice = Business.getSubDevice(data.MID, data.addr)
                            // Only 801 sensors with one of the three listed model codes, and 406
                            // units, send anything. Any other pcode, or a missing sub-device, ends
                            // without a command.
                            when {
                                subDevice?.pcode == ProductModels.sensorHic801W279.pCode -> {
                                    if (subDevice.modelCode == ProductModels.sensorHic801W279.modelCode
                                        || subDevice.modelCode == ProductModels.sensorHic801W299.modelCode
                                        || subDevice.modelCode == ProductModels.sensorHic801W300.modelCode) {
                                        val sub = subDevice.copy()
                                        sub.turnOff801RainBypass()
                                        getPresenter().sendSubDeviceParam(
                                            Business.mHome?.hid ?: "",
                                            data.MID, data.iotId,
                                            data.addr, sub.param, null)
                                    }
                                }
                                subDevice?.pcode == ProductModels.acHic406B.pCode -> {
                                    val sub = subDevice.copy()
                                    sub.turnOff406RainBypass()
                                    getPresenter().sendSubDeviceParam(
                                        Business.mHome?.hid ?: "",
                                        data.MID, data.iotId,
                                        data.addr, sub.param, null)
                                }
                            }
                        }
                    }
                }

                // Writes one changed multi-zone plan back to its device. A HIC1200LT panel keeps
                // these plans on the main device, and any other device keeps them on the
                // sub-device at data.addr.
                override fun onMultiZonePlanStatusChange(data: MultiZonePlanBean) {
                    val dev = Business.getMainDevice(data.MID) ?: return
                    if (dev.enabled == null || dev.enabled!! != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    if (ProductModels.isHic1200LtPanel(dev.modelCode)) {
                        val plans = dev.getMultiZonePlans(12)
                        // When the index falls outside the re-parsed list, for example index 5
                        // against 3 plans, nothing is sent. refreshPlans then redraws the list
                        // from the cached state.
                        if (plans.size > data.planIndex) {
                            plans[data.planIndex] = data
                            val device = dev.copy()
                            device.setMultiZonePlanParam(plans)
                            getPresenter().sendDeviceParam(data.MID, device.param)
                        } else refreshPlans()
                    } else {
                        val subDevice = Business.getSubDevice(data.MID, data.addr)
                        if (subDevice != null) {
                            Logger.d(logTag, "onPlanStatusChange")
                            if (subDevice.pcode == ProductModels.acHic406B.pCode) {
                                val plans = subDevice.get406Plans()
                                if (plans.size > data.planIndex) {
                                    plans[data.planIndex] = data
                                    val device = subDevice.copy()
                                    device.set406PlanParam(plans)
                                    // The ForResult variant takes the sub-device address first,
                                    // and the home id, MID, iotId and new parameter after it.
                                    getPresenter().sendSubDeviceParamForResult(
                                        data.addr,
                                        Business.mHome?.hid ?: "",
                                        data.MID, data.iotId,
                                        device.param
                                    )
                                } else refreshPlans()
                            } else {
                                // Any sub-device that is not a 406 unit is read and written in the
                                // 801 plan format.
                                val plans = subDevice.get801Plans()
                                if (plans.size > data.planIndex) {
                                    plans[data.planIndex] = data
                                    val device = subDevice.copy()
                                    device.set801PlanParam(plans)
                                    getPresenter().sendSubDeviceParamForResult(
                                        data.addr,
                                        Business.mHome?.hid ?: "",
                                        data.MID, data.iotId,
                                        device.param
                                    )
                                } else refreshPlans()
                            }
                        } else refreshPlans()
                    }
                }

                // Writes a changed timer back into the timer parameter for the sub-device's port.
                // It re-parses every timer on that port, replaces the one at timerIndex and
                // serializes them all.
                override fun onTimerStatusChange(data: TimerBean) {
                    val dev = Business.getMainDevice(data.MID) ?: return
                    if (dev.enabled == null || dev.enabled!! != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    // A timer being switched on must pass canTakeOn. If it does not, an
                    // invalid-time toast appears and no command is sent; timers being switched off
                    // skip this check.
                    if (data.isTakeOn && !data.canTakeOn()) {
                        AppUtils.showToast(LocaleText.getText(StringKey.TIMER_INVALID_TIME))
                        return
                    }
                    val subDevice = Business.getSubDevice(data.MID, data.addr)
                    if (subDevice != null) {
                        Logger.d(logTag, "onTimerStatusChange")
                        val timers = TimerBean.Companion.getTimersByParam(
                            subDevice.getTimerParamByPort(data.port),
                            data.port
                        )
                        // getTimersByParam may return null. A null list is treated like an index
                        // out of range: the list is rebuilt and nothing is sent.
                        if (timers != null && timers.size > data.timerIndex) {
                            timers[data.timerIndex] = data
                            val device = subDevice.copy()
                            device.setTimerParamByPort(TimerBean.Companion.getParamByTimers(timers), data.port)
                            getPresenter().sendSubDeviceParamForResult(
                                data.addr,
                                Business.mHome?.hid ?: "",
                                data.MID, data.iotId,
                                device.param
                            )
                        } else refreshPlans()
                    } else refreshPlans()
                }

                // Alarms live on the main device, so the changed alarm replaces its slot in
                // getAlarmParam. The list is serialized with AlarmBean.getParamByAlarms and sent
                // as the main device parameter.
                override fun onAlarmStatusChange(data: com.lorrotor.ralnolix.bean.AlarmBean) {
                    val device = Business.getMainDevice(data.MID) ?: return
                    if (device.enabled == null || device.enabled!! != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    if (data.isTakeOn && !data.canTakeOn()) {
                        AppUtils.showToast(LocaleText.getText(StringKey.TIMER_INVALID_TIME))
                        return
                    }
                    Logger.d(logTag, "onAlarmStatusChange")
                    val alarmSettings = device.getAlarmParam()
                    if (alarmSettings.size > data.alarmIndex) {
                        alarmSettings[data.alarmIndex] = data
                        val newDevice = device.copy()
                        newDevice.setAlarmParam(AlarmBean.getParamByAlarms(alarmSettings))
                        getPresenter().sendDeviceParam(data.MID, newDevice.param)
                    } else {
                        refreshPlans()
                    }
                }

                // Turning rain delay on only opens the duration picker. Turning it off writes a
                // fresh T4Date as rainDelayDate into the port parameter that matches the device
                // kind, and sends it.
                override fun onRainDelayChange(data: PlanBeanNew, isTurnOn: Boolean) {
                    val device = Business.getMainDevice(data.MID) ?: return
                    if (device.enabled == null || device.enabled!! != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    if (isTurnOn) {
                        // Select rain delay duration
                        val builder = RainDelaySelectDialog.DialogBuilder(hostContext)
                        // ActionHandler receives the device, the plan and this fragment, so the
                        // choice made in the dialog is handled outside this method.
                        builder.setOnItemClickListener(ActionHandler(device, data, this@SpPlanFragment, 6))
                        builder.dialog.show()
                    } else {
                        // thermostatHtp149W stores rain delay in a pump port parameter on the main
                        // device. The thermostatHtv143Wrfe models use a controller dp parameter.
                        // All other devices go through the sub-device.
                        if (device.modelCode == ProductModels.thermostatHtp149W.modelCode) {
                            val pumpDeviceParam = device.getPortParamByPort(data.port)
                            val pumpPortParam = PumpParam.getPumpPortParam(
                                pumpDeviceParam,
                                device.modelCode,
                                data.port
                            )
                            if (pumpPortParam != null) {
                                pumpPortParam.rainDelayDate = T4Date()
                                // If the pump parameter cannot be serialized back, the method
                                // returns without sending anything.
                                val param = pumpPortParam.getPumpParamByPort(data.port, device.modelCode) ?: return
                                val dev = device.copy()
                                dev.setPortParamByPort(param, data.port)
                                getPresenter().sendMainDeviceParam(Business.mHome?.hid ?: "", data.MID,
                                    data.iotId, dev.param, null)
                            }
                        } else if (device.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode || device.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode) {
                            val settings = ControllerPortParam.getDpParam(
                                device.getPortParamByPort(data.port),
                                device.modelCode,
                                data.port
                            )
                            if (settings != null) {
                                settings.rainDelayDate = T4Date()
                                val param = settings.getDpParamByPort(data.port)
                                val newDevice = device.copy()
                                newDevice.setPortParamByPort(param, data.port)
                                getPresenter().sendMainDeviceParam(
                                    Business.mHome?.hid ?: "",
                                    data.MID,
                                    data.iotId,
                                    newDevice.param,
                                    null
                                )
                            }
                        } else {
                            val subDevice = Business.getSubDevice(data.MID, data.addr)
                            if (subDevice != null) {
                                // For panelHtp115Frf the pump parameter is parsed and serialized
                                // with port 1, and the result is then stored at data.port on the
                                // copy. An empty or null result sends nothing.
                                if (subDevice.pcode == ProductModels.panelHtp115Frf.pCode) {
                                    val pumpDeviceParam = subDevice.getPortParamByPort(data.port)
                                    val pumpPortParam = PumpParam.getPumpPortParam(
                                        pumpDeviceParam,
                                        subDevice.modelCode,
                                        1
                                    )
                                    pumpPortParam?.rainDelayDate = T4Date()
                                    val param = pumpPortParam?.getPumpParamByPort(1, subDevice.modelCode)
                                    if (param != null && param.isNotEmpty()) {
                                        val sub = subDevice.copy()
                                        sub.setPortParam(param, data.port)
                                        getPresenter().sendSubDeviceParam(
                                            Business.mHome?.hid ?: "",
                                            data.MID, data.iotId,
                                            data.addr, sub.param, null
                                        )
                                    }
                                } else {
                                    val deviceParam = subDevice.getPortParamByPort(data.port)
                                    // BLE and non-BLE sub-devices use different port parameter
                                    // layouts. The same isBleDevice test picks both the parser and
                                    // the matching serializer, so the two always agree.
                                    val blePortParam = if (Business.isBleDevice(subDevice.pcode, subDevice.modelCode)) {
                                        ControllerPortParam.getBlePortParam(deviceParam, subDevice, data.port)
                                    } else {
                                        ControllerPortParam.getPortParam(deviceParam)
                                    }
                                    if (blePortParam != null) {
                                        blePortParam.rainDelayDate = T4Date()
                                        val param = if (Business.isBleDevice(subDevice.pcode, subDevice.modelCode)) {
                                            blePortParam.getBleParamByPort(data.port)
                                        } else {
                                            blePortParam.getParamByPort()
                                        }
                                        val sub = subDevice.copy()
                                        sub.setPortParam(param, data.port)
                                        getPresenter().sendSubDeviceParam(
                                            Business.mHome?.hid ?: "",
                                            data.MID, data.iotId,
                                            data.addr, sub.param, null
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Writes a changed plan back. addr 0 means the plan belongs to the main device,
                // and any other addr is looked up as a sub-device of data.MID.
                override fun onPlanStatusChange(data: PlanBeanNew) {
                    val dev = Business.getMainDevice(data.MID) ?: return
                    if (dev.enabled == null || dev.enabled!! != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    if (data.addr == 0) {
                        Logger.d(logTag, "onPlanStatusChange")
                        val isBleDevice = Business.isBleDevice(dev.pcode, dev.modelCode)
                        val plans = PlanBeanNew.Companion.getPlansByParam(dev.getPlanParamByPort(data.port), data.port, isBleDevice)
                        if (plans != null && plans.size > data.planIndex) {
                            plans[data.planIndex] = data
                            val device = dev.copy()
                            // Main-device plans are always serialized with V4 support on. The BLE
                            // flag is passed as the week-support argument.
                            device.setPlanParamByPort(PlanBeanNew.Companion.getParamByPlans(plans, true, isBleDevice), data.port)
                            getPresenter().sendDeviceParam(data.MID, device.param)
                        } else refreshPlans()
                    } else {
                        val subDevice = Business.getSubDevice(data.MID, data.addr)
                        if (subDevice != null) {
                            Logger.d(logTag, "onPlanStatusChange")
                            val isBleDevice = Business.isBleDevice(subDevice.pcode, subDevice.modelCode)
                            val plans = PlanBeanNew.Companion.getPlansByParam(subDevice.getPlanParamByPort(data.port), data.port, isBleDevice)
                            if (plans != null && plans.size > data.planIndex) {
                                plans[data.planIndex] = data
                                val sub = subDevice.copy()
                                // Same version rule as in onPlanClick: only thermostatHtv103Frf
                                // needs softVer above 9.
                                val supportV4 = subDevice.modelCode != ProductModels.thermostatHtv103Frf.modelCode || (subDevice.softVer?.toInt() ?: -1) > 9
                                // panelHtp115Frf gets week support at any version as long as it is
                                // BLE. Other BLE sub-devices need softVer 30 or higher; for
                                // example, "29" gives false.
                                val supportWeek = isBleDevice &&
                                        (subDevice.pcode == ProductModels.panelHtp115Frf.pCode || (subDevice.softVer?.toInt() ?: -1) >= 30)
                                sub.setPlanParamByPort(PlanBeanNew.Companion.getParamByPlans(plans, supportV4, supportWeek), data.port)
                                getPresenter().sendSubDeviceParamForResult(
                                    data.addr,
                                    Business.mHome?.hid ?: "",
                                    data.MID, data.iotId,
                                    sub.param
                                )
                            } else refreshPlans()
                        } else refreshPlans()
                    }
                }

                // Main-device plan switch that always parses and serializes in the BLE format,
                // whatever the device reports. The write-back and the out-of-range fallback match
                // onPlanStatusChange.
                override fun onControlSwitch(data: PlanBeanNew) {
                    val dev = Business.getMainDevice(data.MID) ?: return
                    if (dev.enabled == null || dev.enabled!! != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        return
                    }
                    Logger.d(logTag, "controlSwitch")
                    val plans = PlanBeanNew.getPlansByParam(dev.getPlanParamByPort(data.port), data.port, true)
                    if (plans != null && plans.size > data.planIndex) {
                        plans[data.planIndex] = data
                        val device = dev.copy()
                        device.setPlanParamByPort(PlanBeanNew.getParamByPlans(plans, true, true), data.port)
                        getPresenter().sendDeviceParam(data.MID, device.param)
                    } else  refreshPlans()
                }

                // Records whether one entry is hidden in a per-home, per-user JSON map of key to
                // Boolean stored in preferences, then rebuilds the list.
                override fun onPlanHide(mid: String, type: Int, id: String, isHide: Boolean) {
                    // The key joins mid, id and type with "#". For example, mid "A1", id "3" and
                    // type 2 give "A1#3#2". A later call with the same values overwrites the same
                    // entry.
                    val planId = "$mid#$id#$type"
                    val gson = Gson()
                    val planInfos = HashMap<String, Boolean>()
                    // A delegated Preference property: reading it loads the stored string, and
                    // assigning it on the next lines saves it. The key includes SHARE_TARGET, the
                    // home hid and the UID.
                    var hidePlans: String by Preference("${Business.SHARE_TARGET}_hide_plan_${Business.mHome?.hid}_${Business.UID}", "")
                    // An empty stored string means nothing has been recorded yet, so parsing is
                    // skipped and the map starts empty.
                    if (hidePlans.length > 0) {
                        planInfos.putAll(gson.fromJson<HashMap<String, Boolean>>(
                            hidePlans, object : TypeToken<HashMap<String, Boolean>>() {}.type
                        ))
                    }
                    planInfos[planId] = isHide
                    hidePlans = gson.toJson(planInfos)
                    refreshPlans()
                }
            }
        }
    }

    /**
     * EventBus subscriber. Both accepted events end in refreshPlans, which is posted to the UI
     * thread because it touches the adapter and views.
     */
    @Subscribe
    fun dealEventMsg(eventMsg: EventMsg) {
        // "multi" update events refresh at any time. Events aimed at this class's simple name
        // refresh only while the fragment is resumed and visible.
        if (eventMsg.target == "multi") {
            if (eventMsg.action == Action.UPDATE_HOME_FRAGMENT) {
                val activity = AppUtils.getBaseActivity(this@SpPlanFragment)
                activity?.runOnUiThread { refreshPlans() }
            }
        } else if (eventMsg.target == SpPlanFragment::class.java.simpleName) {
            if (eventMsg.action == Action.SWITCH_PLAN_FRAGMENT && isResumed && isVisible) {
                val activity = AppUtils.getBaseActivity(this@SpPlanFragment)
                activity?.runOnUiThread { refreshPlans() }
            }
        }
    }

    /**
     * Handler() with no argument uses the looper of the thread that builds the fragment. Only
     * message what == 1 is handled, and it redraws the current items without rebuilding them.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Built together with the fragment and started in initView. onDestroy sets it back to null
     * only if the thread was still alive.
     */
    private var refreshThread: RefreshThread? = RefreshThread()

    /**
     * Posts message 1 every 5000 ms until it is interrupted. stopRequested ends the loop between
     * sleeps; an interrupt during sleep ends it at once through InterruptedException.
     */
    private inner class RefreshThread : Thread() {
        private var stopRequested = false
        override fun run() {
            while (!stopRequested) {
                try {
                    sleep(5000)
                    handler.sendEmptyMessage(1)
                } catch (e: InterruptedException) {
                    stopRequested = true
                    return
                }
            }
        }

        // Besides the normal interrupt, this sets the stop flag, so the loop exits even if the
        // interrupt lands while the thread is not sleeping.
        override fun interrupt() {
            super.interrupt()
            stopRequested = true
        }
    }

    /**
     * Rebuilds every entry from the cached device list. Each entry gets the MID, iotId and addr
     * that the click and status handlers later use to find its device. The result goes to the
     * adapter, and the list or the empty hint is shown.
     */
    fun refreshPlans() {
        val plans = arrayListOf<AllPlanBean>()
        hasPlans = false
        for (deviceIndex in 0 until Business.deviceList.size) {
            val device = Business.deviceList[deviceIndex]
            val model = GlobalModelCache.getDeviceModel(device.modelCode)
            // Devices with modelCode 0 are skipped entirely.
            if (device.modelCode != 0) {
                // thermostatHtp149W keeps everything on port 1 of the main device. The plan at
                // index 0 goes into mPlans and decides the mode; the rest go into cPlans, sorted
                // by planIndex.
                if (device.modelCode == ProductModels.thermostatHtp149W.modelCode) {
                    val pumpParam = device.getPlanParamByPort(1)
                    val pPlans = PlanBeanNew.Companion.getPlansByParam(pumpParam, 1, true)
                    val mPlans = arrayListOf<PlanBeanNew>()
                    val cPlans = arrayListOf<PlanBeanNew>()
                    pPlans?.let {
                        for ((index, plan) in it.withIndex()) {
                            if (index == 0) mPlans.add(plan) else cPlans.add(plan)
                        }
                        sortPlans(cPlans)
                    }
                    // The mode of the first plan decides what gets listed: 1 lists that plan, 2 lists the others
                    val modePlan = mPlans.firstOrNull { it.mode == 0 || it.mode == 1 || it.mode == 2 }
                    if (modePlan != null && modePlan.mode == 1) {
                        modePlan.MID = device.mid
                        modePlan.iotId = device.iotId
                        modePlan.addr = 0
                        modePlan.type = PlanBeanNew.PlanType.TYPE_PUMP
                        hasPlans = true
                        // A mode-1 plan is listed alone with tag 5, while the other plans listed
                        // here use tag 1.
                        plans.add(AllPlanBean(modePlan, 5))
                    } else if (modePlan != null && modePlan.mode == 2) {
                        cPlans.forEach {
                            it.MID = device.mid
                            it.iotId = device.iotId
                            it.addr = 0
                            it.type = PlanBeanNew.PlanType.TYPE_PUMP
                            hasPlans = true
                            plans.add(AllPlanBean(it, 1))
                        }
                    }
                } else if (device.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode || device.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode) {
                    val pumpParam = device.getPlanParamByPort(1)
                    val pPlans = PlanBeanNew.Companion.getPlansByParam(pumpParam, 1, true)?.apply {
                        sortPlans(this)
                    }
                    pPlans?.forEach {
                        it.MID = device.mid
                        it.iotId = device.iotId
                        it.addr = 0
                        it.port = 1
                        hasPlans = true
                        plans.add(AllPlanBean(it, 1))
                    }
                } else if (device.modelCode == ProductModels.switchHws578WrfV6.modelCode) {
                    // Alarms are added with tag 3 and do not set hasPlans.
                    val alarmParam = device.getAlarmParam()
                    alarmParam.forEach {
                        it.MID = device.mid
                        it.iotId = device.iotId
                        it.addr = 0
                        plans.add(AllPlanBean(it, 3))
                    }
                } else {
                    // The HIC1200LT check uses the panel id of the cached model, not the device
                    // model code. Its plans are sorted by planIndex and listed with tag 6.
                    if (ProductModels.HIC1200LT.isModelCode(model?.panelId)) {
                        val multiZonePlans = device.getMultiZonePlans(12)
                        multiZonePlans.sortWith(compareBy { it.planIndex })
                        multiZonePlans.forEach {
                            it.MID = device.mid
                            it.iotId = device.iotId
                            it.addr = 0
                            hasPlans = true
                            plans.add(AllPlanBean(it, 6))
                        }
                    } else {
                        // For any other main device, entries come from its sub-devices. A null
                        // subDevices list adds nothing.
                        val subDevices = device.subDevices
                        if (subDevices != null) {
                            for (subIndex in 0 until subDevices.size) {
                                val subDevice = subDevices[subIndex]
                                // Sub-devices whose model code is not in GlobalModelCache are
                                // skipped.
                                if (GlobalModelCache.hasModelCode(subDevice.modelCode)) {
                                    if (subDevice.pcode == ProductModels.thermostatHtv103Frf.pCode
                                        || subDevice.pcode == ProductModels.thermostatHtv203Frf.pCode
                                        || subDevice.pcode == ProductModels.thermostatHtv0540Frf.pCode
                                        || subDevice.pcode == ProductModels.thermostatHtv0542Frf.pCode) {

                                        // Ports are numbered from 1. For example, portNumber 2
                                        // reads ports 1 and 2, and a null portNumber reads none.
                                        for (i in 0 until (subDevice.portNumber ?: 0)) {
                                            val planPort = subDevice.getPlanParamByPort(i + 1)
                                            val planList = PlanBeanNew.getPlansByParam(planPort, i + 1)
                                            planList?.let {
                                                sortPlans(it)
                                                it.forEach {
                                                    it.MID = device.mid
                                                    it.iotId = device.iotId
                                                    it.addr = subDevice.addr
                                                    plans.add(AllPlanBean(it, 1))
                                                    hasPlans = true
                                                }
                                            }
                                        }
                                    } else if (subDevice.pcode == ProductModels.panelHtp115Frf.pCode) {
                                        for (i in 0 until (subDevice.portNumber ?: 0)) {
                                            val dt = subDevice.getPlanParamByPort(i + 1)
                                            val plPlans = PlanBeanNew.getPlansByParam(dt, i + 1, Business.isNormalDpDevice(subDevice.pcode, subDevice.modelCode))
                                            // Only when the panel id matches HTP149FRF and at
                                            // least one plan was parsed does the first plan's mode
                                            // decide. Mode 0 lists nothing, mode 1 lists that plan
                                            // with tag 5, and any other mode lists the remaining
                                            // plans.
                                            if (ProductModels.HTP149FRF.isModelCode(GlobalModelCache.getDeviceModel(subDevice.modelCode)?.panelId) && (plPlans?.size ?: 0) > 0) {
                                                plPlans!![0].let {
                                                    if (it.mode == 0) plPlans.clear()
                                                    else if (it.mode == 1) {
                                                        it.MID = device.mid
                                                        it.iotId = device.iotId
                                                        it.addr = subDevice.addr
                                                        it.type = PlanBeanNew.PlanType.TYPE_PUMP
                                                        plans.add(AllPlanBean(it, 5))
                                                        hasPlans = true
                                                    } else {
                                                        // With only the mode plan present (size 1), this
                                                        // branch lists nothing for the port.
                                                        if (plPlans.size > 1) {
                                                            val filter = ArrayList<PlanBeanNew>()
                                                            for (index in plPlans.indices) {
                                                                if (index > 0) {
                                                                    filter.add(plPlans[index])
                                                                }
                                                            }
                                                            sortPlans(filter)
                                                            for (index in filter.indices) {
                                                                val psSubDevice = subDevice.addr
                                                                filter[index].run {
                                                                    MID = device.mid
                                                                    iotId = device.iotId
                                                                    addr = psSubDevice
                                                                    type = PlanBeanNew.PlanType.TYPE_PUMP
                                                                    plans.add(AllPlanBean(this, 1))
                                                                    hasPlans = true
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Other panels of this pcode list every parsed plan,
                                                // sorted by planIndex and typed as pump plans with
                                                // tag 1.
                                                plPlans?.let { sortPlans(it) }
                                                plPlans?.forEach {
                                                    it.MID = device.mid
                                                    it.iotId = device.iotId
                                                    it.addr = subDevice.addr
                                                    it.type = PlanBeanNew.PlanType.TYPE_PUMP
                                                    plans.add(AllPlanBean(it, 1))
                                                    hasPlans = true
                                                }
                                            }
                                        }
                                    } else if (subDevice.pcode == ProductModels.sensorHcs003Frf.pCode || subDevice.pcode == ProductModels.hwg004Wrf.pCode) {
                                        // Timer sub-devices list each port's timers sorted by
                                        // timerIndex with tag 2. Like alarms, they do not set
                                        // hasPlans.
                                        for (i in 0 until (subDevice.portNumber ?: 0)) {
                                            val tPort = subDevice.getTimerParamByPort(i + 1)
                                            val timerList = TimerBean.Companion.getTimersByParam(tPort, i + 1)
                                            timerList?.sortWith(compareBy { it.timerIndex })
                                            timerList?.forEach {
                                                it.MID = device.mid
                                                it.iotId = device.iotId
                                                it.addr = subDevice.addr
                                                plans.add(AllPlanBean(it, 2))
                                            }
                                        }
                                    } else if (subDevice.pcode == ProductModels.sensorHic801W279.pCode) {
                                        // 801 sensors are listed only for the three model codes
                                        // that also accept the rain bypass command. Their plans
                                        // use tag 4.
                                        if (subDevice.modelCode == ProductModels.sensorHic801W279.modelCode ||
                                            subDevice.modelCode == ProductModels.sensorHic801W299.modelCode ||
                                            subDevice.modelCode == ProductModels.sensorHic801W300.modelCode) {
                                            val pcPlans = subDevice.get801Plans()
                                            pcPlans.sortWith(compareBy { it.planIndex })
                                            pcPlans.forEach {
                                                it.MID = device.mid
                                                it.iotId = device.iotId
                                                it.addr = subDevice.addr
                                                plans.add(AllPlanBean(it, 4))
                                                hasPlans = true
                                            }
                                        }
                                    } else if (subDevice.pcode == ProductModels.acHic406B.pCode) {
                                        val pcPlans = subDevice.get406Plans()
                                        pcPlans.sortWith(compareBy { it.planIndex })
                                        pcPlans.forEach {
                                            it.MID = device.mid
                                            it.iotId = device.iotId
                                            it.addr = subDevice.addr
                                            plans.add(AllPlanBean(it, 4))
                                            hasPlans = true
                                        }
                                    } else if (subDevice.pcode == ProductModels.thermostatHtv124B.pCode || subDevice.pcode == ProductModels.thermostatHtv210B.pCode) {
                                        // This uses an inclusive 1..portNumber range, which reads
                                        // the same ports as the 0-based loops above. When
                                        // portNumber is 0 or null the range is empty.
                                        for (i in 1..(subDevice.portNumber ?: 0)) {
                                            val planPort = subDevice.getPlanParamByPort(i)
                                            val planList = PlanBeanNew.getPlansByParam(planPort, i, true)
                                            planList?.let { sortPlans(it) }
                                            planList?.forEach {
                                                it.MID = device.mid
                                                it.iotId = device.iotId
                                                it.addr = subDevice.addr
                                                plans.add(AllPlanBean(it, 1))
                                                hasPlans = true
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The new list is kept here, and the adapter gets it separately through buildItems on the
        // next line.
        localPlans = plans
        adapter.also {
            // Both branches build the items the same way, whatever the owner or rightCode values
            // are.
            it.items = if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
                it.buildItems(plans)
            } else it.buildItems(plans)
            it.notifyDataSetChanged()
        }
        // Visibility depends on the total entry count, including timers and alarms, not on
        // hasPlans.
        if (localPlans.size == 0) {
            planRecycler.visibility = View.GONE
            hintLayout.visibility = View.VISIBLE
        } else {
            planRecycler.visibility = View.VISIBLE
            hintLayout.visibility = View.GONE
        }
    }

    /**
     * Sorts in place by planIndex and returns the same list, so callers may ignore the return
     * value.
     */
    fun sortPlans(list: ArrayList<PlanBeanNew>): ArrayList<PlanBeanNew> {
        list.sortWith(compareBy { it.planIndex })
        return list
    }

    /**
     * These colours are read from the application's resources when the fragment is constructed,
     * and are then used for the popup items.
     */
    private val enabledTextColor = RalnolixApp.instance.resources.getColor(R.color.country_item_gray)
    private val disabledTextColor = RalnolixApp.instance.resources.getColor(R.color.text_color_gray)

    /**
     * Called when the presenter reports new data. The list is rebuilt from the cached devices.
     */
    override fun onDataUpdated() {
        refreshPlans()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sp_plan
    }

    /**
     * Maps the chosen duration to hours. null or any other value gives 0, which shows the turn-off
     * text instead. For example, DURATION_48 replaces "[hour_num]" with "48".
     */
    override fun showRainDelayHint(duration: DelayDuration?) {
        val hour = when (duration) {
            DelayDuration.DURATION_24 -> 24
            DelayDuration.DURATION_48 -> 48
            DelayDuration.DURATION_72 -> 72
            else -> 0
        }
        val tipStr = if (hour > 0) {
            LocaleText.getText(StringKey.RAIN_DELAY_TURN_ON_HINT).replace("[hour_num]", hour.toString())
        } else LocaleText.getText(StringKey.RAIN_DELAY_TURN_OFF_HINT)
        // A toast that is still showing is dismissed and dropped first, so only one rain delay
        // toast is on screen.
        if (delayToastDialog != null && delayToastDialog!!.isShowing) {
            delayToastDialog?.dismiss()
            delayToastDialog?.cancel()
            delayToastDialog = null
        }
        delayToastDialog = DelayToastDialog.DialogBuilder(hostContext).run {
            dialog.hintView.text = tipStr
            build()
        }
        delayToastDialog?.show()
    }

    /**
     * Stops the redraw thread and closes any toast that is still showing, so neither outlives the
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        refreshThread?.run {
            if (isAlive) {
                interrupt()
                refreshThread = null
            }
        }
        if (delayToastDialog != null && delayToastDialog!!.isShowing) {
            delayToastDialog?.dismiss()
            delayToastDialog?.cancel()
            delayToastDialog = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets the presenter's view to this fragment each time it resumes. The title and hint are
        // reloaded from LocaleText, so a language change appears on return.
        getPresenter().view = this
        titleView.text = LocaleText.getText(StringKey.PLAN_TITLE)
        hintView.text = LocaleText.getText(StringKey.DEVICE_NO_PLAN)
    }

    /**
     * After a failed command the list is rebuilt from the cached device state, so the entry shows
     * that cached state again and not the change that failed.
     */
    override fun showErrorMessage(errorMsg: String) {
        super.showErrorMessage(errorMsg)
        refreshPlans()
    }

}
