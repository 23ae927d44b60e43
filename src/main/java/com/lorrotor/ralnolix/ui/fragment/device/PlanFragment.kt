/*
 * Collects the schedule entries of all the user's devices into one list of rows and keeps that
 * list current. reloadPlans walks Business.deviceList and picks a reader for each device by model
 * code, panel id or sub-device pcode. It tags each bean with the owning device's mid and iotId
 * plus an addr, wraps it in an AllPlanBean with a view type, and passes the rows to PlanAdapter.
 * Presenter callbacks and EventBus messages trigger reloads. initListener and onResume use the
 * lateinit views and adapter that initView assigns, so initView has to run first; onDestroy stops
 * the polling thread and any rain delay dialog.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog
import app.device.hcs008frf.DispatchHandler
import click.ClickUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AllPlanBean
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.PlanBeanMW
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.bean.TimerBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.ToastDialog.DelayToastDialog
import app.base.DeviceCommandView
import app.device2.ProductModels
import app.gateway.isModelCode
import org.greenrobot.eventbus.Subscribe
import app.device.handler.RainDelayPlanner
import app.device.handler.PlanFragmentHandler
import plans.PlanItemListener
import plans.PlanAdapter
import app.device3.DeviceCommandPresenter
import app.dialog.DelayDuration
import app.util2.StyleUtils
import app.dispatch.PollingThread
import app.util2.AppUtils
import app.util2.UiConfigHolder
import font.FontUtils
import app.util2.LocaleText
import app.util2.GlobalModelCache
import app.util2.StringKey

/**
 * Acts as the DeviceCommandView for its DeviceCommandPresenter, and onResume registers it again as
 * the presenter's view. The row list shown here comes only from reloadPlans; no other method
 * writes data or the adapter items.
 */
class PlanFragment : BaseMvpFragment<DeviceCommandPresenter>(), DeviceCommandView {
    lateinit var adapter: PlanAdapter
    lateinit var rvPlan: RecyclerView
    lateinit var btnSettings: ImageButton
    lateinit var tvTitle: TextView
    lateinit var llHint: LinearLayout
    lateinit var tvHint: TextView
    /**
     * reloadPlans resets this to false at the start of every rebuild. It sets it true only when it
     * adds a plan row, so timer, alarm and MW rows leave it false.
     */
    var hasPlans = false
    /**
     * Read from the UI config on every access rather than cached. A config change is therefore
     * seen the next time initView runs.
     */
    val rainDelayAvailable: Boolean
        get() = UiConfigHolder.getUiConfig().appConfig.rainDelaySupport.support
    /**
     * Holds only the most recent hint dialog. showRainDelayHint and onDestroy close it only while
     * it is showing.
     */
    var rainDelayDialog: BaseDialog? = null
    /**
     * Starts as the list the adapter is built with in initView. Each reloadPlans call then swaps
     * in a fresh list.
     */
    var data = ArrayList<AllPlanBean>()
    /**
     * Created together with the fragment, started in initView and interrupted in onDestroy. It is
     * set to null once stopped, so a later onDestroy skips it.
     */
    var taskThread: PollingThread? = PollingThread(this, 24)
    val updateTask = DispatchHandler(this, 21)

    /**
     * After the base class reports the error, the list is rebuilt from the device data already
     * cached in Business. The screen then shows that state rather than any partial edit.
     */
    override fun showErrorMessage(errorMsg: String) {
        super.showErrorMessage(errorMsg)
        reloadPlans()
    }

    /**
     * Turns the chosen delay into an hour count and shows it in a fresh DelayToastDialog. null or
     * any other option gives 0 hours, which selects the turn-off text.
     */
    override fun showRainDelayHint(option: DelayDuration?) {
        val hours = when (option) {
            DelayDuration.DURATION_24 -> 24
            DelayDuration.DURATION_48 -> 48
            DelayDuration.DURATION_72 -> 72
            else -> 0
        }
        // For DURATION_48 the turn-on text is used, with every "[hour_num]" in it replaced by
        // "48".
        val hint = if (hours > 0) {
            LocaleText.getText(StringKey.RAIN_DELAY_TURN_ON_HINT).replace("[hour_num]", hours.toString())
        } else {
            LocaleText.getText(StringKey.RAIN_DELAY_TURN_OFF_HINT)
        }
        // A hint that is still on screen is closed before the new one is built, so only one hint
        // dialog is on screen at a time. If the old dialog is no longer showing, its reference is
        // simply overwritten below.
        val dialog = rainDelayDialog
        if (dialog != null && dialog.isShowing) {
            rainDelayDialog?.dismiss()
            rainDelayDialog?.cancel()
            rainDelayDialog = null
        }
        // The hint text is written into the builder's dialog before build() and is shown as soon
        // as the dialog appears.
        val builder = DelayToastDialog.DialogBuilder(hostContext)
        builder.dialog.hintView.text = hint
        val newDialog = builder.build()
        rainDelayDialog = newDialog
        newDialog.show()
    }

    /**
     * Called by the presenter when device data has changed; the whole list is rebuilt rather than
     * patched.
     */
    override fun onDataUpdated() {
        reloadPlans()
    }

    /**
     * EventBus subscriber. Both accepted messages end in reloadPlans, posted through runOnUiThread
     * because reloadPlans touches views. If no base activity is found, the message is dropped
     * without a reload.
     */
    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        // "multi" messages reload on UPDATE_HOME_FRAGMENT whatever the fragment's state, while
        // "PlanFragment" messages reload only when the fragment is resumed and visible.
        if (msg.target == "multi") {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                AppUtils.getBaseActivity(this)?.runOnUiThread(Runnable { reloadPlans() })
            }
        } else if (msg.target == "PlanFragment" && msg.action == Action.SWITCH_PLAN_FRAGMENT && isResumed
            && isVisible
        ) {
            AppUtils.getBaseActivity(this)?.runOnUiThread(Runnable { reloadPlans() })
        }
    }

    /**
     * Tells the base fragment which layout to inflate; initView looks up its views inside that
     * layout.
     */
    override fun getLayoutId(): Int {
        return 2131493155
    }

    /**
     * Uses btnSettings and adapter, which are lateinit, so this throws
     * UninitializedPropertyAccessException if it runs before initView.
     */
    override fun initListener() {
        ClickUtils.setOnSingleClick(btnSettings, PlanFragmentHandler(this, 0))
        // Two separate callbacks on the adapter: listener goes to RainDelayPlanner and
        // itemListener goes to PlanItemListener, both bound to this fragment.
        adapter.listener = RainDelayPlanner(this)
        adapter.itemListener = PlanItemListener(this)
    }

    /**
     * Runs after the base class's own teardown. The thread is interrupted only if it is still
     * alive, and the dialog is closed only while it is showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        val thread = taskThread
        if (thread != null && thread.isAlive) {
            taskThread?.interrupt()
            taskThread = null
        }
        val dialog = rainDelayDialog
        if (dialog != null && dialog.isShowing) {
            rainDelayDialog?.dismiss()
            rainDelayDialog?.cancel()
            rainDelayDialog = null
        }
    }

    /**
     * The presenter's view is set again on every resume. The title and hint texts are reread from
     * LocaleText, so a language change is seen when the fragment next resumes.
     */
    override fun onResume() {
        super.onResume()
        getPresenter().view = this
        tvTitle.text = LocaleText.getText(StringKey.PLAN_TITLE)
        tvHint.text = LocaleText.getText(StringKey.DEVICE_NO_PLAN)
    }

    /**
     * Creates the presenter and binds the views first, because initListener, onResume and
     * reloadPlans all read these lateinit fields.
     */
    override fun initView() {
        presenter = DeviceCommandPresenter()
        rvPlan = requireView().findViewById(2131297712)
        btnSettings = requireView().findViewById(2131296468)
        tvTitle = requireView().findViewById(2131298386)
        llHint = requireView().findViewById(2131297164)
        tvHint = requireView().findViewById(2131298073)
        // The adapter is built with the current data list, but later reloads give it rows only
        // through items and refresh.
        adapter = PlanAdapter(hostContext, data)
        rvPlan.layoutManager = LinearLayoutManager(hostContext)
        rvPlan.adapter = adapter
        // The polling thread starts here, once the views and adapter exist, rather than when the
        // fragment is constructed.
        taskThread?.start()
        StyleUtils.styleTitle(tvTitle)
        StyleUtils.styleButton(btnSettings)
        FontUtils.applyFontStyle(tvHint, UiConfigHolder.getUiConfig().fontStyle.level_3_content)
        // The settings button shows only when the UI config supports rain delay; otherwise it is
        // set to GONE and takes no layout space.
        if (rainDelayAvailable) {
            btnSettings.visibility = View.VISIBLE
            return
        }
        btnSettings.visibility = View.GONE
    }

    /**
     * Rebuilds the whole row list from Business.deviceList on every call, in device order and then
     * port order. hasPlans becomes true only for plan rows (view types 1, 4, 5 and 6). Timer, alarm
     * and MW rows still count toward the empty-list check at the end.
     */
    fun reloadPlans() {
        // Rows are collected in a local list and published only after every device has been read,
        // so the adapter never sees a half-built list.
        val list = ArrayList<AllPlanBean>()
        hasPlans = false
        val size = Business.deviceList.size
        for (i in 0 until size) {
            val device = Business.deviceList[i]
            val model = GlobalModelCache.getDeviceModel(device.modelCode)
            // Devices whose model code is 0 produce no rows at all.
            if (device.modelCode != 0) {
                // The HTP149W thermostat always reads port 1 with the normal-data flag true. The
                // branch ends with continue, so none of the model checks below run for it.
                if (device.modelCode == ProductModels.thermostatHtp149W.modelCode) {
                    val planParamByPort = device.getPlanParamByPort(1)
                    val plansByParam = PlanBeanNew.getPlansByParam(planParamByPort, 1, true)
                    val selectorPlans = ArrayList<PlanBeanNew>()
                    val pumpPlans = ArrayList<PlanBeanNew>()
                    if (plansByParam != null) {
                        // Index 0 is the selector plan and everything after it is a pump plan. For
                        // example, [selector, planIndex 3, planIndex 1] gives pumpPlans sorted to
                        // [1, 3].
                        for (j in 0 until plansByParam.size) {
                            if (j == 0) {
                                selectorPlans.add(plansByParam[j])
                            } else {
                                pumpPlans.add(plansByParam[j])
                            }
                        }
                        sortPlans(pumpPlans)
                    }
                    // The first plan selects the mode: 0 adds nothing, 1 adds it as a pump plan, 2 adds the remaining plans
                    for (j in 0 until selectorPlans.size) {
                        val pbn = selectorPlans[j]
                        if (pbn.mode == 0) {
                            break
                        }
                        if (pbn.mode == 1) {
                            pbn.MID = device.mid
                            pbn.iotId = device.iotId
                            pbn.addr = 0
                            pbn.type = PlanBeanNew.PlanType.TYPE_PUMP
                            // With mode 1 the selector plan itself becomes a single pump row of
                            // view type 5, with addr 0 because it belongs to the device and not to
                            // a sub-device.
                            val bean = AllPlanBean(pbn, 5)
                            hasPlans = true
                            list.add(bean)
                            break
                        }
                        if (pbn.mode == 2) {
                            // With mode 2 each pump plan after the selector becomes its own type-1
                            // row, in planIndex order.
                            for (k in 0 until pumpPlans.size) {
                                val pbn1 = pumpPlans[k]
                                pbn1.MID = device.mid
                                pbn1.iotId = device.iotId
                                pbn1.addr = 0
                                pbn1.type = PlanBeanNew.PlanType.TYPE_PUMP
                                val bean = AllPlanBean(pbn1, 1)
                                hasPlans = true
                                list.add(bean)
                            }
                            break
                        }
                    }
                    continue
                }
                // These four thermostats are handled by the port-1 reader at the end of the
                // branch. Every other model goes on to the switch, panel or sub-device checks.
                if (device.modelCode != ProductModels.thermostatHtv143Wrfe.modelCode
                    && device.modelCode != ProductModels.thermostatHtv143WrfeV7.modelCode
                    && device.modelCode != ProductModels.thermostatHtv124Lt.modelCode
                    && device.modelCode != ProductModels.thermostatHtp159W.modelCode
                ) {
                    // The two switch models skip this block and produce alarm rows in the else
                    // branch instead.
                    if (device.modelCode != ProductModels.switchHws578WrfV6.modelCode
                        && device.modelCode != ProductModels.switchHws619WrfV3.modelCode
                    ) {
                        val panelId = model?.panelId
                        // A device whose cached model has an HIC1200LT panel id is read as one
                        // controller with 12 multi-zone plans. Its rows are type 6 with addr 0,
                        // and its sub-devices are not read.
                        if (ProductModels.HIC1200LT.isModelCode(panelId)) {
                            val multiZonePlans = device.getMultiZonePlans(12)
                            sortMultiZonePlans(multiZonePlans)
                            for (j in 0 until multiZonePlans.size) {
                                val bean = multiZonePlans[j]
                                bean.MID = device.mid
                                bean.iotId = device.iotId
                                bean.addr = 0
                                hasPlans = true
                                list.add(AllPlanBean(bean, 6))
                            }
                        } else {
                            val subDevices = device.subDevices
                            // With no sub-device list the device adds no rows. Sub-devices whose
                            // model code GlobalModelCache does not know are skipped one by one.
                            if (subDevices != null) {
                                subLoop@ for (j in 0 until subDevices.size) {
                                    val device1 = subDevices[j]
                                    if (GlobalModelCache.hasModelCode(device1.modelCode)) {
                                        val pcode = device1.pcode
                                        // The four HTV thermostat pcodes go to the generic port
                                        // reader in the last else branch. All other pcodes are
                                        // dispatched below.
                                        if (pcode != ProductModels.thermostatHtv103Frf.pCode
                                            && pcode != ProductModels.thermostatHtv203Frf.pCode
                                            && pcode != ProductModels.thermostatHtv0540Frf.pCode
                                            && pcode != ProductModels.thermostatHtv0542Frf.pCode
                                        ) {
                                            if (pcode == ProductModels.panelHtp115Frf.pCode) {
                                                // port is incremented before use, so ports run 1 to
                                                // portCount. A count of 2 reads ports 1 and 2, and a
                                                // null count reads none.
                                                val portCount = device1.portNumber ?: 0
                                                var port = 0
                                                while (port < portCount) {
                                                    port++
                                                    val planParamByPort = device1.getPlanParamByPort(port)
                                                    // Unlike the other readers, which pass a fixed flag
                                                    // or none, this one asks Business whether this
                                                    // sub-device uses normal data points.
                                                    val normalDpDevice = Business.isNormalDpDevice(
                                                        device1.pcode,
                                                        device1.modelCode
                                                    )
                                                    val plansByParam = PlanBeanNew.getPlansByParam(
                                                        planParamByPort,
                                                        port, normalDpDevice
                                                    )
                                                    val subModel = GlobalModelCache.getDeviceModel(device1.modelCode)
                                                    val subPanelId = subModel?.panelId
                                                    // A sub-device whose own model has the HTP149FRF
                                                    // panel id uses its first plan as a mode selector,
                                                    // like the HTP149W branch above. An empty or null
                                                    // plan list falls through to the plain reader in the
                                                    // else branch.
                                                    if (ProductModels.HTP149FRF.isModelCode(subPanelId)
                                                        && (plansByParam?.size ?: 0) > 0
                                                    ) {
                                                        val pbn = plansByParam!![0]
                                                        // Mode 0 clears the list, so the port adds no rows.
                                                        if (pbn.mode == 0) {
                                                            plansByParam.clear()
                                                        } else if (pbn.mode == 1) {
                                                            pbn.MID = device.mid
                                                            pbn.iotId = device.iotId
                                                            pbn.addr = device1.addr
                                                            pbn.type = PlanBeanNew.PlanType.TYPE_PUMP
                                                            val bean = AllPlanBean(pbn, 5)
                                                            hasPlans = true
                                                            list.add(bean)
                                                        } else if (plansByParam.size > 1) {
                                                            val portPlans = ArrayList<PlanBeanNew>()
                                                            for (k in 0 until plansByParam.size) {
                                                                if (k > 0) {
                                                                    portPlans.add(plansByParam[k])
                                                                }
                                                            }
                                                            sortPlans(portPlans)
                                                            for (k in 0 until portPlans.size) {
                                                                val pbn1 = portPlans[k]
                                                                pbn1.MID = device.mid
                                                                pbn1.iotId = device.iotId
                                                                pbn1.addr = device1.addr
                                                                pbn1.type = PlanBeanNew.PlanType.TYPE_PUMP
                                                                val bean = AllPlanBean(pbn1, 1)
                                                                hasPlans = true
                                                                list.add(bean)
                                                            }
                                                        }
                                                    } else {
                                                        // For other panels every plan on the port becomes a
                                                        // type-1 pump row, in planIndex order.
                                                        if (plansByParam != null) {
                                                            sortPlans(plansByParam)
                                                        }
                                                        if (plansByParam != null) {
                                                            for (k in 0 until plansByParam.size) {
                                                                val pbn = plansByParam[k]
                                                                pbn.MID = device.mid
                                                                pbn.iotId = device.iotId
                                                                pbn.addr = device1.addr
                                                                pbn.type = PlanBeanNew.PlanType.TYPE_PUMP
                                                                val bean = AllPlanBean(pbn, 1)
                                                                hasPlans = true
                                                                list.add(bean)
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (pcode != ProductModels.sensorHcs003Frf.pCode
                                                && pcode != ProductModels.hwg004Wrf.pCode
                                            ) {
                                                val model801 = ProductModels.multiZoneIrrigator
                                                if (pcode == model801.pCode) {
                                                    // An irrigator on the HIC1200W panel reads 12 plans.
                                                    // Other irrigators with this pcode produce rows only
                                                    // for the three listed model codes, and any other
                                                    // model code adds nothing.
                                                    if (ProductModels.isHic1200WPanel(device1.modelCode)) {
                                                        val portPlans = device1.get801Plans(12)
                                                        sortMultiZonePlans(portPlans)
                                                        for (k in 0 until portPlans.size) {
                                                            val bean = portPlans[k]
                                                            bean.MID = device.mid
                                                            bean.iotId = device.iotId
                                                            bean.addr = device1.addr
                                                            hasPlans = true
                                                            // Irrigator rows are multi-zone beans of view type 4
                                                            // that carry the sub-device's addr.
                                                            list.add(AllPlanBean(bean, 4))
                                                        }
                                                    } else {
                                                        val subModelCode = device1.modelCode
                                                        if (subModelCode == model801.modelCode
                                                            || subModelCode == ProductModels.multiZoneIrrigatorSecond.modelCode
                                                            || subModelCode == ProductModels.multiZoneIrrigatorThird.modelCode
                                                        ) {
                                                            val portPlans = device1.get801Plans()
                                                            sortMultiZonePlans(portPlans)
                                                            for (k in 0 until portPlans.size) {
                                                                val bean = portPlans[k]
                                                                bean.MID = device.mid
                                                                bean.iotId = device.iotId
                                                                bean.addr = device1.addr
                                                                hasPlans = true
                                                                list.add(AllPlanBean(bean, 4))
                                                            }
                                                        }
                                                    }
                                                } else if (pcode == ProductModels.acHic406B.pCode) {
                                                    // The HIC406B sub-device also gives type-4
                                                    // multi-zone rows, read through get406Plans.
                                                    val portPlans = device1.get406Plans()
                                                    sortMultiZonePlans(portPlans)
                                                    for (k in 0 until portPlans.size) {
                                                        val bean = portPlans[k]
                                                        bean.MID = device.mid
                                                        bean.iotId = device.iotId
                                                        bean.addr = device1.addr
                                                        hasPlans = true
                                                        list.add(AllPlanBean(bean, 4))
                                                    }
                                                } else {
                                                    if (pcode == ProductModels.thermostatHtv124B.pCode
                                                        || pcode == ProductModels.thermostatHtv210B.pCode
                                                    ) {
                                                        // Starting at 1 and looping while port - 1 is below
                                                        // the count also reads ports 1 to portCount. For
                                                        // example, a count of 3 reads 1, 2 and 3.
                                                        var port = 1
                                                        while (port - 1 < (device1.portNumber ?: 0)) {
                                                            val planParamByPort = device1.getPlanParamByPort(port)
                                                            val plansByParam = PlanBeanNew.getPlansByParam(
                                                                planParamByPort,
                                                                port, true
                                                            )
                                                            if (plansByParam != null) {
                                                                sortPlans(plansByParam)
                                                            }
                                                            if (plansByParam != null) {
                                                                for (k in 0 until plansByParam.size) {
                                                                    val pbn = plansByParam[k]
                                                                    pbn.MID = device.mid
                                                                    pbn.iotId = device.iotId
                                                                    pbn.addr = device1.addr
                                                                    // Unlike the panel rows, these plans keep whatever
                                                                    // type the parser gave them; the type is not set to
                                                                    // pump.
                                                                    val bean = AllPlanBean(pbn, 1)
                                                                    hasPlans = true
                                                                    list.add(bean)
                                                                }
                                                            }
                                                            port++
                                                        }
                                                        // Moves straight to the next sub-device once this
                                                        // thermostat's ports are read.
                                                        continue@subLoop
                                                    }
                                                    // MW devices use 0-based ports, so a count of 2
                                                    // reads ports 0 and 1. They are read through
                                                    // getOtherParamByPort rather than the plan
                                                    // parameters. These rows do not set hasPlans.
                                                    if (pcode == ProductModels.BZ501B.pCode
                                                        || pcode == ProductModels.BZ501FRF.pCode
                                                    ) {
                                                        var port = 0
                                                        while (port < (device1.portNumber ?: 0)) {
                                                            val otherParamByPort = device1.getOtherParamByPort(port)
                                                            val mwPlans = PlanBeanMW.getPlansByParam(otherParamByPort, port)
                                                            if (mwPlans != null) {
                                                                // MW plans are ordered by planIndex within each port
                                                                // before the expiry filter below runs.
                                                                mwPlans.sortWith(compareBy { it.planIndex })
                                                            }
                                                            if (mwPlans != null) {
                                                                for (k in 0 until mwPlans.size) {
                                                                    val mw = mwPlans[k]
                                                                    // A one-time plan is skipped once its end time has passed;
                                                                    // an end at or before the start means it ends the next day
                                                                    if (mw.repeatMode == 0) {
                                                                        // Example: start 22:00 and end 06:00 give
                                                                        // startMinutes 1320 and endMinutes 360. Because 360
                                                                        // <= 1320 the end falls on the effective day plus
                                                                        // one, and equal times also count as the next day.
                                                                        val endMinutes = mw.endMinute + mw.endHour * 60
                                                                        val startMinutes = mw.startMinute + mw.startHour * 60
                                                                        val day = if (endMinutes <= startMinutes)
                                                                            mw.effectiveDate.date + 1
                                                                        else
                                                                            mw.effectiveDate.date
                                                                        val timeStampInMillis = T4Date(
                                                                            0,
                                                                            mw.endMinute, mw.endHour, day,
                                                                            mw.effectiveDate.month,
                                                                            mw.effectiveDate.year
                                                                        ).timeStampInMillis
                                                                        val currentTimeMillis = System.currentTimeMillis()
                                                                        // apiTimeDiff is multiplied by 1000 before being
                                                                        // added to the device clock's milliseconds. The row
                                                                        // is dropped once that adjusted time reaches the
                                                                        // computed end.
                                                                        if (Business.apiTimeDiff * 1000 + currentTimeMillis >= timeStampInMillis) {
                                                                            continue
                                                                        }
                                                                    }
                                                                    mw.MID = device.mid
                                                                    mw.iotId = device.iotId
                                                                    mw.addr = device1.addr
                                                                    // Rows from plans that repeat, and one-time plans
                                                                    // not yet ended, become view type 7.
                                                                    list.add(AllPlanBean(mw, 7))
                                                                }
                                                            }
                                                            port++
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Timer sub-devices use 1-based ports. They become
                                                // type-2 rows and do not set hasPlans.
                                                val portCount = device1.portNumber ?: 0
                                                var port = 0
                                                while (port < portCount) {
                                                    port++
                                                    val timerParamByPort = device1.getTimerParamByPort(port)
                                                    // Timers are parsed per port, 1 to portCount, and
                                                    // ordered by timerIndex before they are added.
                                                    val timersByParam = TimerBean.getTimersByParam(timerParamByPort, port)
                                                    if (timersByParam != null) {
                                                        timersByParam.sortWith(compareBy { it.timerIndex })
                                                    }
                                                    if (timersByParam != null) {
                                                        for (k in 0 until timersByParam.size) {
                                                            val bean = timersByParam[k]
                                                            bean.MID = device.mid
                                                            bean.iotId = device.iotId
                                                            bean.addr = device1.addr
                                                            list.add(AllPlanBean(bean, 2))
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // The four HTV thermostats use the two-argument parser
                                            // on ports 1 to portCount. Their plans become type-1
                                            // rows without a pump type.
                                            val portCount = device1.portNumber ?: 0
                                            var port = 0
                                            while (port < portCount) {
                                                port++
                                                val planParamByPort = device1.getPlanParamByPort(port)
                                                val portPlans = PlanBeanNew.getPlansByParam(planParamByPort, port)
                                                if (portPlans != null) {
                                                    sortPlans(portPlans)
                                                }
                                                if (portPlans != null) {
                                                    for (k in 0 until portPlans.size) {
                                                        val pbn = portPlans[k]
                                                        pbn.MID = device.mid
                                                        pbn.iotId = device.iotId
                                                        pbn.addr = device1.addr
                                                        val bean = AllPlanBean(pbn, 1)
                                                        hasPlans = true
                                                        list.add(bean)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Alarm hubs produce type-3 rows with addr 0 and do not set hasPlans.
                        val alarmParam = device.getAlarmParam()
                        // One type-3 row is added for each entry getAlarmParam returns, in the
                        // order returned.
                        for (j in 0 until alarmParam.size) {
                            val bean = alarmParam[j]
                            bean.MID = device.mid
                            bean.iotId = device.iotId
                            bean.addr = 0
                            list.add(AllPlanBean(bean, 3))
                        }
                    }
                } else {
                    // These thermostats have one port. HTP159W plans go through getPlansByParam159
                    // and are marked as pump plans, while the other three use the normal parser
                    // and keep their parsed type.
                    val planParamByPort = device.getPlanParamByPort(1)
                    val plansByParam159 = if (device.modelCode == ProductModels.thermostatHtp159W.modelCode) {
                        PlanBeanNew.getPlansByParam159(planParamByPort, 1, true)
                    } else {
                        PlanBeanNew.getPlansByParam(planParamByPort, 1, true)
                    }
                    if (plansByParam159 != null) {
                        sortPlans(plansByParam159)
                    }
                    if (plansByParam159 != null) {
                        for (j in 0 until plansByParam159.size) {
                            val pbn = plansByParam159[j]
                            pbn.MID = device.mid
                            pbn.iotId = device.iotId
                            pbn.addr = 0
                            // port is forced to 1 on every row, whatever the parser set, to match
                            // the port that was read.
                            pbn.port = 1
                            if (device.modelCode == ProductModels.thermostatHtp159W.modelCode) {
                                pbn.type = PlanBeanNew.PlanType.TYPE_PUMP
                            }
                            val bean = AllPlanBean(pbn, 1)
                            hasPlans = true
                            list.add(bean)
                        }
                    }
                }
            }
        }
        // data is replaced, not mutated. The adapter receives the new rows through items and
        // refresh, not through the list reference it was built with.
        data = list
        val planAdapter = adapter
        // isOwner is true only when owner is exactly 1, and canEdit only adds the rightCode check.
        // A missing home makes both false.
        val isOwner = Business.mHome?.owner == 1
        val canEdit = isOwner || Business.mHome?.rightCode == 1
        // The adapter gets its display items from buildItems on the new list; refresh must follow
        // so the RecyclerView redraws them.
        planAdapter.items = PlanAdapter.buildItems(list)
        planAdapter.refresh()
        // The hint replaces the list whenever no rows were built, whatever hasPlans says.
        if (data.isEmpty()) {
            rvPlan.visibility = View.GONE
            llHint.visibility = View.VISIBLE
            return
        }
        rvPlan.visibility = View.VISIBLE
        llHint.visibility = View.GONE
    }

    /**
     * The sort helpers are static so other classes can order plans the same way this fragment
     * does.
     */
    companion object {
        @JvmField
        val DEFAULT_VALUE = 0

        /**
         * Sorts in place by planIndex. The sort is stable, so plans with equal planIndex keep
         * their parsed order.
         */
        @JvmStatic
        fun sortMultiZonePlans(list: ArrayList<MultiZonePlanBean>) {
            list.sortWith(compareBy { it.planIndex })
        }

        /**
         * Same in-place, stable planIndex ordering for PlanBeanNew lists. Callers pass lists only
         * after a null check, so the list is never null here.
         */
        @JvmStatic
        fun sortPlans(list: ArrayList<PlanBeanNew>) {
            list.sortWith(compareBy { it.planIndex })
        }
    }
}
