/*
 * Lets the user create or edit one watering plan for a single port of a sub device, then writes
 * the port's updated plan list back through the presenter. onCreate reads the device keys and the
 * serialized plan from the fragment arguments and builds the plan being edited. initData and
 * initView bind views and click handlers, and updateView refreshes the labels from that plan on
 * every resume. submitPlan checks the plan, merges it into the port's plan string and runs
 * validatePlans and findConflictPort, which rest on hasPlanConflict and conflictsWith. If nothing
 * blocks, it sends the whole device parameter. The lateinit plan must be set in onCreate before
 * initData or updateView read it.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HTV124B

import app.text.TextReplace
import app.device.DialogRequestHelper
import app.device.DeviceResponseHandler
import app.core.SortComparator
import app.ralnolix.callbacks.PlanSaveCallback
import app.ralnolix.callbacks.PlanSettingsCallback
import app.device2.ProductModels
import app.base.LocationCallback
import app.dialog.DelayDuration
import app.dialog.InfoDialog
import app.dialog.TimePickerDialog
import app.dialog.ValveDurationDialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.device3.SubDeviceCommandPresenter
import app.util2.AppLogger
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.bundle.BundleUtils
import sorting.ListSorter
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.abs
import app.util3.ViewUtils as Util3ViewUtils
import app.text2.ViewUtils

/**
 * Screen for one plan of one port. It also serves as the LocationCallback whose complete() opens a
 * follow-up dialog, and as the view the SubDeviceCommandPresenter reports to once onResume sets
 * it.
 */
class BlePlanSettingsFragment : BaseMvpFragment<SubDeviceCommandPresenter>(), LocationCallback {
    /**
     * Both devices are looked up again by loadData from mid and deviceAddr on every refresh, so
     * these hold the latest copies from Business and stay null only when the lookup failed.
     */
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * Key of the main device, read from the "MID" argument. Together with deviceAddr it locates
     * the sub device, and it is copied into the plan as MID.
     */
    var mid: String = ""
    var deviceAddr: Int = 0
    /**
     * Port whose plan list is edited. onCreate overwrites this initial 1 with the "port" argument
     * before any plan is built.
     */
    var port: Int = 1
    lateinit var titleText: TextView
    lateinit var startTimeText: TextView
    lateinit var startTimeTitleText: TextView
    lateinit var backButton: ImageButton
    lateinit var saveButton: ImageButton
    lateinit var startTimeLayout: RelativeLayout

    /**
     * Dialog references kept only so onDestroy can dismiss any that are still showing.
     */
    var overlayDialog: TimePickerDialog? = null
    var alertDialog: ValveDurationDialog? = null

    /**
     * -1 means a new plan that submitPlan appends to the port's list. Any other value is the
     * position of the plan being replaced, and validatePlans removes that position before the pump
     * overlap check.
     */
    var planIndex: Int = -1
    /**
     * Passed unchanged to every getParamByPlan and getParamByPlans call, so the saved string and
     * the strings compared in isUnsavedChanges are always serialized the same way.
     */
    val paramFlag: Boolean = true

    var iotId: String = ""
    /**
     * Serialized plan handed in through the "data" argument. It is empty for a new plan, and
     * isUnsavedChanges compares the current plan's serialization against it.
     */
    var planData: String = ""
    /**
     * The plan under edit. It is created once in onCreate and read by every display, validation
     * and conflict method below as "this plan".
     */
    lateinit var plan: PlanBeanNew
    /**
     * Set in onCreate from the product code and, for pumps, the software version. When true, a
     * newly created plan is left without an effective date.
     */
    var legacyProtocol: Boolean = false
    var planDialog: InfoDialog? = null

    lateinit var durationTitleText: TextView
    lateinit var durationText: TextView
    lateinit var durationLayout: RelativeLayout

    lateinit var repeatTitleText: TextView
    lateinit var repeatText: TextView
    lateinit var repeatLayout: RelativeLayout

    lateinit var modeTitleText: TextView
    lateinit var modeText: TextView
    lateinit var modeLayout: RelativeLayout
    lateinit var mistModeLayout: LinearLayout
    lateinit var mistTimeTitleText: TextView
    lateinit var mistTimeText: TextView
    lateinit var intervalTitleText: TextView
    lateinit var intervalText: TextView
    lateinit var modeArea: LinearLayout

    lateinit var durationHelpIcon: ImageView
    lateinit var mistTimeHelpIcon: ImageView
    lateinit var intervalHelpIcon: ImageView
    lateinit var mistTimeLayout: RelativeLayout
    lateinit var mistIntervalLayout: RelativeLayout

    lateinit var arrowIcon6: ImageView
    lateinit var arrowIcon1: ImageView
    lateinit var arrowIcon2: ImageView
    lateinit var arrowIcon3: ImageView
    lateinit var arrowIcon4: ImageView
    lateinit var arrowIcon5: ImageView

    override fun getLayoutId(): Int {
        return 2131493108
    }

    /**
     * Runs once the view exists, since every lookup uses requireView. It binds all widgets and
     * applies the shared font and icon styles. Pumps get the mode area hidden, and the view is
     * then filled by updateView, which needs plan to already exist.
     */
    override fun initData() {
        presenter = SubDeviceCommandPresenter()
        titleText = requireView().findViewById(R.id.id_textview_title)
        startTimeText = requireView().findViewById(R.id.id_textview_start_time_value)
        durationText = requireView().findViewById(R.id.id_textview_drip_value)
        durationTitleText = requireView().findViewById(R.id.id_textview_mode_title)
        modeText = requireView().findViewById(R.id.id_textview_mode_value)
        modeTitleText = requireView().findViewById(R.id.id_textview_zone_title)
        repeatText = requireView().findViewById(R.id.id_textview_zone_value)
        repeatTitleText = requireView().findViewById(R.id.id_textview_device_title)
        startTimeTitleText = requireView().findViewById(R.id.id_textview_new_start_time_title)
        backButton = requireView().findViewById(R.id.id_button_back)
        saveButton = requireView().findViewById(R.id.id_button_save)
        durationLayout = requireView().findViewById(R.id.id_layout_mode)
        modeLayout = requireView().findViewById(R.id.id_layout_zone)
        repeatLayout = requireView().findViewById(R.id.id_layout_device)
        startTimeLayout = requireView().findViewById(R.id.id_layout_new_start_time)
        mistModeLayout = requireView().findViewById(R.id.id_layout_type)
        mistTimeTitleText = requireView().findViewById(R.id.id_textview_type_title)
        mistTimeText = requireView().findViewById(R.id.id_textview_type_value)
        intervalTitleText = requireView().findViewById(R.id.id_textview_mist_interval_title)
        intervalText = requireView().findViewById(R.id.id_textview_mist_interval_value)
        modeArea = requireView().findViewById(R.id.id_line_type_select_bg)
        durationHelpIcon = requireView().findViewById(R.id.id_img_help_mode)
        mistTimeHelpIcon = requireView().findViewById(R.id.id_img_help_mist)
        intervalHelpIcon = requireView().findViewById(R.id.id_img_help_interval)
        mistTimeLayout = requireView().findViewById(R.id.id_type_mist)
        mistIntervalLayout = requireView().findViewById(R.id.id_layout_mist_interval)
        arrowIcon1 = requireView().findViewById(R.id.id_icon_start_time_title)
        arrowIcon2 = requireView().findViewById(R.id.id_icon_start_time)
        arrowIcon3 = requireView().findViewById(R.id.id_icon_mode)
        arrowIcon4 = requireView().findViewById(R.id.id_icon_zone)
        arrowIcon5 = requireView().findViewById(R.id.id_icon_device)
        arrowIcon6 = requireView().findViewById(R.id.id_icon_option_layout)
        ViewUtils.applyNavigationTitleFont(titleText)
        ViewUtils.applyImportantIcon(backButton)
        ViewUtils.applyImportantIcon(saveButton)
        BundleUtils.applyContentFont(modeTitleText)
        BundleUtils.applyContentFont(repeatTitleText)
        BundleUtils.applyContentFont(durationTitleText)
        BundleUtils.applyContentFont(mistTimeTitleText)
        BundleUtils.applyContentFont(intervalTitleText)
        BundleUtils.applyContentFont(startTimeTitleText)
        ViewUtils.applyLevel3TitleFont(modeText)
        ViewUtils.applyLevel3TitleFont(repeatText)
        ViewUtils.applyLevel3TitleFont(durationText)
        ViewUtils.applyLevel3TitleFont(mistTimeText)
        ViewUtils.applyLevel3TitleFont(intervalText)
        ViewUtils.applyLevel3TitleFont(startTimeText)
        ViewUtils.applyAuxiliaryIcon(durationHelpIcon)
        ViewUtils.applyAuxiliaryIcon(mistTimeHelpIcon)
        ViewUtils.applyAuxiliaryIcon(intervalHelpIcon)
        ViewUtils.applyAuxiliaryIcon(arrowIcon1)
        ViewUtils.applyAuxiliaryIcon(arrowIcon2)
        ViewUtils.applyAuxiliaryIcon(arrowIcon3)
        ViewUtils.applyAuxiliaryIcon(arrowIcon4)
        ViewUtils.applyAuxiliaryIcon(arrowIcon5)
        ViewUtils.applyAuxiliaryIcon(arrowIcon6)

        // The mode selector is hidden only for the pump product code, so controllers keep it.
        subDevice?.let {
            if (it.pcode == ProductModels.PUMP.pCode) {
                modeArea.visibility = View.GONE
            }
        }

        // First fill of the labels; onResume calls updateView again so changes made elsewhere
        // appear on return.
        updateView()
    }

    /**
     * Re-reads the devices, then renders start time, repeat text, mode name and duration from
     * plan. getStartTime receives true only when the home's timeUnit is 1.
     */
    fun updateView() {
        loadData()
        startTimeText.text = plan.getStartTime(Business.mHome?.timeUnit == 1)
        repeatText.text = plan.getRepeatTime()
        modeText.text = plan.getModeName()
        // Mode 2 shows the mist-time and interval rows and the duration help icon. Every other
        // mode hides them. The rows are filled only when subDevice is non-null.
        if (plan.mode == 2) {
            subDevice?.let { device ->
                mistModeLayout.visibility = View.VISIBLE
                durationHelpIcon.visibility = View.VISIBLE
                // Mist values come from the port parameters of the sub device, not from the plan.
                // When they are missing, 10 and 30 are used, shown by formatDuration as 10 and 30
                // seconds.
                val controllerPortParam =
                    ControllerPortParam.getBlePortParam(device.getPortParamByPort(port), device, port)
                mistTimeText.text = formatDuration(controllerPortParam?.mistTime ?: 10)
                intervalText.text = formatDuration(controllerPortParam?.mistInterval ?: 30)
            }
        } else {
            mistModeLayout.visibility = View.GONE
            durationHelpIcon.visibility = View.GONE
        }
        durationText.text = plan.getDurationTime()
    }

    /**
     * Refreshes both device references from Business. If either lookup fails, the host activity is
     * finished and the method returns early, so the sub device is never looked up for a missing
     * main device.
     */
    fun loadData() {
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            val activity = AppUtils.getBaseActivity(this@BlePlanSettingsFragment)
            activity?.finish()
            return
        }
        subDevice = Business.getSubDevice(mid, deviceAddr)
        if (subDevice == null) {
            val activity = AppUtils.getBaseActivity(this@BlePlanSettingsFragment)
            activity?.finish()
            return
        }
    }

    /**
     * Attaches one PlanSettingsCallback per clickable view. The number passed to each callback is
     * the only thing that tells the views apart inside it.
     */
    override fun initView() {
        Util3ViewUtils.setOnClick(backButton, PlanSettingsCallback(this, 7))
        Util3ViewUtils.setOnClick(saveButton, PlanSettingsCallback(this, 14))
        Util3ViewUtils.setOnClick(startTimeLayout, PlanSettingsCallback(this, 15))
        Util3ViewUtils.setOnClick(durationLayout, PlanSettingsCallback(this, 16))
        Util3ViewUtils.setOnClick(repeatLayout, PlanSettingsCallback(this, 17))
        Util3ViewUtils.setOnClick(modeLayout, PlanSettingsCallback(this, 18))
        Util3ViewUtils.setOnClick(durationHelpIcon, PlanSettingsCallback(this, 19))
        Util3ViewUtils.setOnClick(mistTimeHelpIcon, PlanSettingsCallback(this, 20))
        Util3ViewUtils.setOnClick(intervalHelpIcon, PlanSettingsCallback(this, 0))
        Util3ViewUtils.setOnClick(mistTimeLayout, PlanSettingsCallback(this, 1))
        Util3ViewUtils.setOnClick(mistIntervalLayout, PlanSettingsCallback(this, 11))
    }

    /**
     * Picked durations are not used by this screen; the method exists only to satisfy
     * LocationCallback.
     */
    override fun onLocationPicked(duration: DelayDuration?) {}

    /**
     * Called through LocationCallback. It opens a dialog through DialogRequestHelper that reports
     * back to this fragment through PlanSettingsCallback 10.
     */
    override fun complete() {
        DialogRequestHelper.show(getHostContext(), PlanSettingsCallback(this, 10))
    }

    /**
     * Builds the editable plan before any view exists. It reads the arguments, resolves the
     * devices, decides legacyProtocol, and then parses planData or falls back to a default plan.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        iotId = requireArguments().getString("iot_id", "")
        deviceAddr = requireArguments().getInt("addr")
        port = requireArguments().getInt("port")
        planIndex = requireArguments().getInt("planIndex", -1)
        planData = requireArguments().getString("data", "")

        // Devices must be loaded here because legacyProtocol and the plan type both depend on
        // subDevice's product code.
        loadData()
        // Pumps count as legacy when the software version is below 9; a null version becomes -1
        // and so also counts as legacy. The four listed thermostat codes are always legacy, and
        // every other product is not.
        legacyProtocol = when (subDevice?.pcode) {
            ProductModels.PUMP.pCode -> (subDevice?.softVer?.toInt() ?: -1) < 9
            ProductModels.thermostatHtv103Frf.pCode -> true
            ProductModels.thermostatHtv203Frf.pCode -> true
            ProductModels.thermostatHtv0540Frf.pCode -> true
            ProductModels.thermostatHtv0542Frf.pCode -> true
            else -> false
        }
        // The type is fixed from the product code and overrides whatever type the parsed plan
        // carried. The conflict checks choose minute or second arithmetic from it.
        val planType = if (subDevice?.pcode == ProductModels.PUMP.pCode) PlanBeanNew.PlanType.TYPE_PUMP else PlanBeanNew.PlanType.TYPE_CONTROLLER
        // Returns null when planData is empty or cannot be parsed as a plan for this port, which
        // leads to the default plan below.
        val planBean = PlanBeanNew.getPlanByParam(planData, port, false)

        // A new pump plan starts with duration 30. Other devices take the constructor defaults,
        // and isUnsavedChanges rebuilds the same defaults to detect edits.
        plan = planBean ?: if (subDevice?.pcode == ProductModels.PUMP.pCode){
            PlanBeanNew(duration = 30, port = port)
        }else{
            PlanBeanNew(port = port)
        }
        // These identifiers are stamped on both parsed and new plans so the serialized plan always
        // names this device and port.
        plan.type = planType
        plan.MID = mid
        plan.iotId = iotId
        plan.addr = deviceAddr
        // Only a brand-new plan on a non-legacy device gets today's effective date. The
        // interval-based branches of hasPlanConflict dereference effectiveDate.
        if (planBean == null && legacyProtocol.not())
            plan.effectiveDate = T4Date.getT4DateCurrentTime()
    }

    /**
     * Re-attaches the presenter's view and reloads every title from LocaleText each time the
     * screen returns. It then redraws the values, so a language or plan change made elsewhere is
     * shown.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        titleText.text = LocaleText.getText(StringKey.PLAN_SETTINGS_TITLE)
        startTimeTitleText.text = LocaleText.getText(StringKey.COMMON_START_TIME)
        durationTitleText.text = LocaleText.getText(StringKey.PLAN_SETTINGS_DURATION)
        repeatTitleText.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT)
        modeTitleText.text = LocaleText.getText(StringKey.PLAN_SETTINGS_MODE)
        mistTimeTitleText.text =  LocaleText.getText(StringKey.MIST_MODE_MIST)
        intervalTitleText.text = LocaleText.getText(StringKey.MIST_MODE_INTERVAL)
        updateView()
    }

    /**
     * The back key is always consumed. With unsaved changes it opens a Discard/Save dialog whose
     * buttons report back through PlanSettingsCallback 2 and 3; otherwise it pops this fragment.
     * Other keys return false so the host handles them.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Check type 0 compares a new plan with the defaults, so leaving an untouched new plan
            // skips the dialog.
            if (isUnsavedChanges(0)) {
                val builder = HintDialog.DialogBuilder(getHostContext())
                builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), PlanSettingsCallback(this, 2))
                builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), PlanSettingsCallback(this, 3))
                builder.create(false).show()
                return true
            }
            popBackStack()
            return true
        }
        return false
    }

    /**
     * Saves the plan: it checks the device state and the plan fields, merges the plan into the
     * port's plan string on a copy of the sub device, and then runs the overlap, season and
     * port-conflict checks. If none of them stops it, the whole device parameter goes to the
     * presenter. Each failure shows a toast or dialog and returns without sending.
     */
    fun submitPlan() {
        val device = mainDevice
        // Only main devices with modelCode 0 require the port's sub-device panel to exist and be
        // switched on. Otherwise the save stops with the offline toast.
        if (device != null && device.modelCode == 0) {
            val subDevicePanel = Business.getSubDevicePanel(Business.deviceList, mid, deviceAddr, port, 0)
            if (subDevicePanel == null || !subDevicePanel.isTakeOn) {
                AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                return
            }
        }
        // isTakeOn is forced on before serialization, so it is part of the string saved and
        // compared below.
        plan.isTakeOn = true
        // A duration-mode plan with duration 0 is rejected, and a water-usage plan needs both a
        // non-zero volume and a non-zero maximum protection time.
        if (plan.planControlMode == PlanBeanNew.PlanControlMode.MODE_DURATION && plan.duration == 0) {
            AppUtils.showToast(LocaleText.getText(StringKey.CONTROLLER_IRRIGATION_DURATION_SHORT_HINT))
            return
        }
        if (plan.planControlMode == PlanBeanNew.PlanControlMode.MODE_WATER_USAGE) {
            if (plan.tempWaterVolume == 0F) {
                AppUtils.showToast(LocaleText.getText(StringKey.PLAN_WATER_USAGE_ERR))
                return
            }
            if (plan.tempMaxProtectTime == 0) {
                AppUtils.showToast(LocaleText.getText(StringKey.PLAN_MAX_DURATION_ERR))
                return
            }
        }
        // Check type 1 always reports a new plan as changed. An edited plan that serializes
        // exactly like planData skips saving and just pops back, as does an untouched new plan.
        if (isUnsavedChanges(1)) {
            // Works on a copy so that rejected changes are never written into the sub device held
            // by Business.
            val newDevice = Business.getSubDevice(mid, deviceAddr)?.copy()
            if (newDevice != null) {
                var planParam = newDevice.getPlanParamByPort(port)
                var portName = ""
                // A non-empty string means the port already has plans to merge with. The empty
                // case further down stores this plan as the only one.
                if (planParam.isNotEmpty()) {
                    // For a new plan the serialization is appended after a comma, but only while
                    // fewer than 6 plans exist. With 5 plans it becomes the 6th; with 6 the
                    // max-plans toast shows and nothing is sent.
                    if (planIndex == -1) {
                        val planList = PlanBeanNew.getPlansByParam(planParam, port)
                        if ((planList?.size ?: 0) < 6) {
                            planParam = planParam + "," + PlanBeanNew.getParamByPlan(plan, paramFlag)
                        } else {
                            AppUtils.showToast(
                                TextReplace.replace(LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT), "[max]", "6")
                            )
                            return
                        }
                    } else {
                        // For an edit, only the entry at planIndex is replaced and the list is
                        // re-serialized. If planIndex is past the end, no entry matches and the
                        // list is written back without this plan.
                        val planList = PlanBeanNew.getPlansByParam(planParam, port)
                        if (planList != null) {
                            for (i in 0 until planList.size) {
                                if (i == planIndex) {
                                    planList[i] = plan
                                }
                            }
                            planParam = PlanBeanNew.getParamByPlans(planList, paramFlag)
                        }
                    }
                    // The merged string is written to the copy first because validatePlans and
                    // findConflictPort read the plans back from it.
                    newDevice.setPlanParamByPort(planParam, port)
                    // Result 1 shows the repeat hint and result 2 the overtime hint. Both stop the
                    // save; 0 falls through to the port check.
                    when (validatePlans(newDevice)) {
                        1 -> {
                            val builder = HintDialog.DialogBuilder(getHostContext())
                            builder.setMessage(LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_REPEAT))
                            builder.setSingleButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), DeviceResponseHandler(9))
                            builder.create(false).show()
                            return
                        }

                        2 -> {
                            val builder = HintDialog.DialogBuilder(getHostContext())
                            builder.setMessage(LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_OVERTIME))
                            builder.setSingleButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), DeviceResponseHandler(10))
                            builder.create(false).show()
                            return
                        }
                    }
                    // A clash with another port names that port in the hint. Confirming hands the
                    // prepared copy to PlanSaveCallback with code 0 instead of sending it here.
                    val conflictPort = findConflictPort(newDevice)
                    if (conflictPort != -1) {
                        val hint = LocaleText.getText(StringKey.MULTI_PORT_PLAN_REPEAT_HINT)
                        // For the HTV203 product code, except the model whose modelCode matches
                        // HTV0537, port 1 is named with the left-valve text and any other port
                        // with the right-valve text.
                        if (newDevice.pcode == ProductModels.thermostatHtv203Frf.pCode &&
                            newDevice.modelCode != ProductModels.thermostatHtv0537Frf.modelCode
                        ) {
                            portName = if (conflictPort == 1) LocaleText.getText(StringKey.CONTROLLER_VALVE_LEFT)
                            else LocaleText.getText(StringKey.CONTROLLER_VALVE_RIGHT)
                        }
                        // Every other product gets the zone-port label, followed by a space when
                        // the current language uses spaces, and then the port number.
                        if (portName.isEmpty()) {
                            val zonePort = LocaleText.getText(StringKey.ZONE_PORT)
                            portName = (if (Business.languageBean.needSpace) "$zonePort " else zonePort) + conflictPort
                        }
                        val message = TextReplace.replace(hint, "[device_name]", portName)
                        val builder = HintDialog.DialogBuilder(getHostContext())
                        builder.setMessage(message)
                        builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), PlanSaveCallback(newDevice, this, 0))
                        builder.create(false).show()
                        return
                    }
                    // The list is re-read from the copy, sorted with SortComparator(5) and written
                    // back, so the stored order follows that comparator rather than the order of
                    // insertion.
                    val planList = PlanBeanNew.getPlansByParam(newDevice.getPlanParamByPort(port), port)
                    if (planList != null) {
                        ListSorter.sortWith(planList, SortComparator(5))
                        newDevice.setPlanParamByPort(PlanBeanNew.getParamByPlans(planList, paramFlag), port)
                    }
                    // Final size guard on the merged list. A list longer than 6 shows the
                    // max-plans toast and is not sent.
                    if ((planList?.size ?: 0) > 6) {
                        AppUtils.showToast(
                            TextReplace.replace(LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT), "[max]", "6")
                        )
                        return
                    }
                    // Sends the whole parameter of the modified copy, so every port's plans go
                    // out, not only this one.
                    presenter.subscribeCommand(deviceAddr, mid, iotId, newDevice.param)
                    return
                }
                // Empty plan string: the checks run before this plan is written, so validatePlans
                // and findConflictPort see the copy as it was loaded. The dialogs here use handler
                // codes 11 and 12 and PlanSaveCallback code 1.
                when (validatePlans(newDevice)) {
                    1 -> {
                        val builder = HintDialog.DialogBuilder(getHostContext())
                        builder.setMessage(LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_REPEAT))
                        builder.setSingleButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), DeviceResponseHandler(11))
                        builder.create(false).show()
                        return
                    }

                    2 -> {
                        val builder = HintDialog.DialogBuilder(getHostContext())
                        builder.setMessage(LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_OVERTIME))
                        builder.setSingleButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), DeviceResponseHandler(12))
                        builder.create(false).show()
                        return
                    }
                }
                val conflictPort = findConflictPort(newDevice)
                if (conflictPort != -1) {
                    val hint = LocaleText.getText(StringKey.MULTI_PORT_PLAN_REPEAT_HINT)
                    if (newDevice.pcode == ProductModels.thermostatHtv203Frf.pCode &&
                        newDevice.modelCode != ProductModels.thermostatHtv0537Frf.modelCode
                    ) {
                        portName = if (conflictPort == 1) LocaleText.getText(StringKey.CONTROLLER_VALVE_LEFT)
                        else LocaleText.getText(StringKey.CONTROLLER_VALVE_RIGHT)
                    }
                    if (portName.isEmpty()) {
                        val zonePort = LocaleText.getText(StringKey.ZONE_PORT)
                        portName = (if (Business.languageBean.needSpace) "$zonePort " else zonePort) + conflictPort
                    }
                    val message = TextReplace.replace(hint, "[device_name]", portName)
                    val builder = HintDialog.DialogBuilder(getHostContext())
                    builder.setMessage(message)
                    builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), PlanSaveCallback(newDevice, this, 1))
                    builder.create(false).show()
                    return
                }
                // The port's string becomes just this plan. The sorted list below is not written
                // back, since a single plan has no order to fix.
                newDevice.setPlanParamByPort(PlanBeanNew.getParamByPlan(plan, paramFlag), port)
                val planList = PlanBeanNew.getPlansByParam(newDevice.getPlanParamByPort(port), port)
                if (planList != null) {
                    ListSorter.sortWith(planList, SortComparator(5))
                }
                if ((planList?.size ?: 0) > 6) {
                    AppUtils.showToast(
                        TextReplace.replace(LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT), "[max]", "6")
                    )
                    return
                }
                presenter.subscribeCommand(deviceAddr, mid, iotId, newDevice.param)
            }
            // Every changed-plan path ends here or earlier, so the screen stays open while the
            // presenter handles the command.
            return
        }
        // Nothing changed, so no command is sent.
        popBackStack()
    }

    /**
     * Returns false when the plan matches its starting point, otherwise true. An edited plan is
     * compared with planData. A new plan is compared with rebuilt defaults only when checkType is
     * 0, so any other checkType always counts a new plan as changed.
     */
    fun isUnsavedChanges(checkType: Int): Boolean {
        if (planData.isEmpty()) {
            if (checkType == 0) {
                // compare against a freshly created default plan
                val defaultPlan = if (subDevice?.pcode == ProductModels.PUMP.pCode) {
                    PlanBeanNew(duration = 30, port = port, type = PlanBeanNew.PlanType.TYPE_PUMP)
                } else {
                    PlanBeanNew(port = port)
                }
                if (PlanBeanNew.getParamByPlan(defaultPlan, paramFlag) == PlanBeanNew.getParamByPlan(plan, paramFlag)) {
                    return false
                }
            }
        } else {
            // Compares serialized strings, not fields, so any field that getParamByPlan writes out
            // counts as a change.
            if (planData == PlanBeanNew.getParamByPlan(plan, paramFlag)) {
                return false
            }
        }
        return true
    }

    /**
     * Returns the largest byte in the port's season string, or 100 when that string is null, empty
     * or not exactly 24 characters long.
     */
    fun getSeasonMaxMultiple(port: Int): Int {
        val seasonParam = subDevice?.getSeasonParam(port)
        // 24 hex characters decode into 12 bytes, two characters per byte. For example, a string
        // starting "0A64" gives 10 and 100 for its first two bytes.
        if (!seasonParam.isNullOrEmpty() && seasonParam.length == 24) {
            val data = ByteArray(seasonParam.length / 2)
            for (i in data.indices) {
                val index = i * 2
                data[i] = seasonParam.substring(index, index + 2).toInt(16).toByte()
            }
            return try {
                // Bytes are masked with 0xFF so values above 127 compare as unsigned. A byte read
                // from "C8" counts as 200, not -56.
                var max = (data[0].toInt() and 0xFF)
                for (i in data.indices) {
                    if ((data[i].toInt() and 0xFF) > max) max = (data[i].toInt() and 0xFF)
                }
                max
            } catch (e: Exception) {
                AppLogger.e(logTag, e.message.toString())
                100
            }
        }
        return 100
    }

    /**
     * Returns the first port, from 1 up to portNumber (or 1 when that is null), whose plans clash
     * with this plan, skipping this plan's own port; -1 means no clash. Pumps check time overlap
     * with hasPlanConflict. Other devices compare that port's season multiple, computed with this
     * plan, against this port's maximum from getSeasonMaxMultiple.
     */
    fun findConflictPort(subDevice: SubDevice): Int {
        for (i in 1..(subDevice.portNumber ?: 1)) {
            if (i == port) continue
            // The other port's plans are parsed from the device argument, not from subDevice, so
            // the unsaved copy from submitPlan is what gets checked.
            if (subDevice.pcode == ProductModels.PUMP.pCode) {
                val planParam = subDevice.getPlanParamByPort(i)
                val planList = PlanBeanNew.getPlansByParam(planParam, i)
                if (subDevice.pcode == ProductModels.PUMP.pCode) { // 水泵
                    planList?.forEach { it.type = PlanBeanNew.PlanType.TYPE_PUMP }
                } else {
                    planList?.forEach { it.type = PlanBeanNew.PlanType.TYPE_CONTROLLER }
                }
                if (planList != null && hasPlanConflict(planList)) {
                    return i
                }
            } else {
                // A port whose value from getPortMaxSeasonMultiple with this plan is lower than
                // this port's season maximum counts as conflicting.
                if (subDevice.getPortMaxSeasonMultiple(i, plan) < getSeasonMaxMultiple(port)) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Returns 0 when the plan may be saved, 1 for a clash within the port and 2 when the duration
     * is too long. submitPlan turns 1 into the repeat hint and 2 into the overtime hint. The
     * device argument already holds the merged plan string.
     */
    fun validatePlans(subDevice: SubDevice): Int {
        val planParam = subDevice.getPlanParamByPort(port)
        val planList = PlanBeanNew.getPlansByParam(planParam, port)
        if (subDevice.pcode == ProductModels.PUMP.pCode) {
            planList?.forEach { it.type = PlanBeanNew.PlanType.TYPE_PUMP }
        } else {
            planList?.forEach { it.type = PlanBeanNew.PlanType.TYPE_CONTROLLER }
        }
        // Only non-pump devices check the length. The duration times the season maximum must not
        // exceed 72*60*1000 = 4,320,000; with the default 100 that allows durations up to 43,200.
        // Water-usage plans skip this check.
        if (subDevice.pcode != ProductModels.PUMP.pCode) {
            val seasonalAdjustment = getSeasonMaxMultiple(port)
            if (plan.planControlMode != PlanBeanNew.PlanControlMode.MODE_WATER_USAGE &&
                plan.duration * seasonalAdjustment > 72 * 60 * 1000
            ) {
                return 2
            }
        }
        // A non-null list means the port already has plans.
        if (planList != null) {
            if (subDevice.pcode == ProductModels.PUMP.pCode) {
                // For pumps the plan being saved is removed from the parsed list before the
                // overlap test: the last entry for an append, or the entry at planIndex for an
                // edit. That way the plan is never compared with itself.
                if (planIndex == -1) {
                    planList.removeAt(planList.size - 1)
                } else {
                    planList.removeAt(planIndex)
                }
                // The removal runs on the parsed list, so the copy passed to hasPlanConflict holds
                // only the other plans of this port.
                return if (hasPlanConflict(ArrayList(planList))) 1 else 0
            } else { // 是否允许编辑的判断
                // Non-pump devices report 1 when the port's season multiple is below the season
                // maximum from getSeasonMaxMultiple. For an existing list the plan argument is
                // left out.
                if (subDevice.getPortMaxSeasonMultiple(port) < getSeasonMaxMultiple(port)) {
                    return 1
                }
            }
        } else {
            // With no parsed list, pumps have nothing to overlap with, while other devices run the
            // season comparison with this plan included.
            if (subDevice.pcode == ProductModels.PUMP.pCode) {
                // 水泵
                return 0
            } else {
                // 是否允许新增的判断
                if (subDevice.getPortMaxSeasonMultiple(port, plan) < getSeasonMaxMultiple(port)) return 1
            }
        }
        // Reached when no check failed.
        return 0
    }

    /**
     * Tells whether this plan overlaps any plan in otherList. The repeatMode pair decides the
     * test: modes 1, 2 and 3 mostly use conflictsWith's daily comparison, while modes 4 and 5 use
     * the repeatDay flags and the intervalNum and effectiveDate values. Controller plans are timed
     * in minutes, with seconds divided by 60. Pump plans are timed in seconds. Unknown modes
     * report no conflict.
     */
    fun hasPlanConflict(otherList: ArrayList<PlanBeanNew>): Boolean {
        when (plan.repeatMode) {
            1 -> {
                for (plan2 in otherList) {
                    if (conflictsWith(plan2)) return true
                }
                return false
            }

            // A mode 2 plan is tested against modes 1, 2, 4 and 5 with conflictsWith. Against mode
            // 3, only the part that runs past midnight is checked, and only when exactly one of
            // the two plans crosses midnight.
            2 -> {
                for (plan2 in otherList) {
                    when (plan2.repeatMode) {
                        1, 2, 4, 5 -> if (conflictsWith(plan2)) return true

                        3 -> {
                            // Worked example in minutes: this plan at 23:00 for 7200 s runs 1380
                            // to 1500, and plan2 at 00:30 for 1800 s runs 30 to 60. Only this plan
                            // crosses 1440, and 1380 <= 30+1440 = 1470 < 1500, so they conflict.
                            if (plan2.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                val startTime = plan.hour * 60 + plan.minute
                                val endTime = startTime +
                                        if (plan.waterVolume == 1F) plan.tempMaxProtectTime / 60
                                        else plan.duration / 60
                                var crossDay = endTime > 1440
                                val startTime2 = plan2.hour * 60 + plan2.minute
                                val endTime2 = startTime2 +
                                        if (plan2.waterVolume == 1F) plan2.tempMaxProtectTime / 60
                                        else plan2.duration / 60
                                if (endTime2 > 1440) crossDay = !crossDay
                                // only one of the two runs past midnight: compare with the next day
                                if (crossDay) {
                                    // The plan that crosses midnight is kept as it is, and the
                                    // other one is shifted a day later by adding 1440 before the
                                    // interval tests.
                                    if (endTime > 1440) {
                                        if (startTime <= startTime2 + 1440 && startTime2 + 1440 < endTime) return true
                                        if (startTime2 + 1441 <= endTime && endTime <= endTime2 + 1440) return true
                                    } else {
                                        if (startTime2 <= startTime + 1440 && startTime + 1440 < endTime2) return true
                                        if (startTime + 1441 <= endTime2 && endTime2 <= endTime + 1440) return true
                                    }
                                }
                            } else {
                                // Same test as above, in seconds, with 86400 per day. This branch
                                // always uses duration and ignores tempMaxProtectTime.
                                val startTime = plan.hour * 3600 + plan.minute * 60
                                val endTime = startTime + plan.duration
                                var crossDay = endTime > 86400
                                val startTime2 = plan2.hour * 3600 + plan2.minute * 60
                                val endTime2 = startTime2 + plan2.duration
                                if (endTime2 > 86400) crossDay = !crossDay
                                if (crossDay) {
                                    if (endTime > 86400) {
                                        if (startTime <= startTime2 + 86400 && startTime2 + 86400 < endTime ||
                                            startTime2 + 86401 <= endTime && endTime <= endTime2 + 86400
                                        ) return true
                                    } else {
                                        if (startTime2 <= startTime + 86400 && startTime + 86400 < endTime2 ||
                                            startTime + 86401 <= endTime2 && endTime2 <= endTime + 86400
                                        ) return true
                                    }
                                }
                            }
                        }
                    }
                }
                return false
            }

            // Mirror of the mode 2 branch: mode 3 is tested against modes 1, 3, 4 and 5 with
            // conflictsWith, and only the midnight spill against mode 2.
            3 -> {
                for (plan2 in otherList) {
                    when (plan2.repeatMode) {
                        1, 3, 4, 5 -> if (conflictsWith(plan2)) return true

                        2 -> {
                            // Controller plans use minutes and take tempMaxProtectTime instead of
                            // duration when waterVolume is 1. Otherwise the times are in seconds
                            // and use duration only.
                            if (plan2.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                val startTime = plan.hour * 60 + plan.minute
                                val endTime = startTime +
                                        if (plan.waterVolume == 1F) plan.tempMaxProtectTime / 60
                                        else plan.duration / 60
                                var crossDay = endTime > 1440
                                val startTime2 = plan2.hour * 60 + plan2.minute
                                val endTime2 = startTime2 +
                                        if (plan2.waterVolume == 1F) plan2.tempMaxProtectTime / 60
                                        else plan2.duration / 60
                                if (endTime2 > 1440) crossDay = !crossDay
                                // only one of the two runs past midnight: compare with the next day
                                if (crossDay) {
                                    if (endTime > 1440) {
                                        if (startTime <= startTime2 + 1440 && startTime2 + 1440 < endTime) return true
                                        if (startTime2 + 1441 <= endTime && endTime <= endTime2 + 1440) return true
                                    } else {
                                        if (startTime2 <= startTime + 1440 && startTime + 1440 < endTime2) return true
                                        if (startTime + 1441 <= endTime2 && endTime2 <= endTime + 1440) return true
                                    }
                                }
                            } else {
                                val startTime = plan.hour * 3600 + plan.minute * 60
                                val endTime = startTime + plan.duration
                                var crossDay = endTime > 86400
                                val startTime2 = plan2.hour * 3600 + plan2.minute * 60
                                val endTime2 = startTime2 + plan2.duration
                                if (endTime2 > 86400) crossDay = !crossDay
                                if (crossDay) {
                                    if (endTime > 86400) {
                                        if (startTime <= startTime2 + 86400 && startTime2 + 86400 < endTime ||
                                            startTime2 + 86401 <= endTime && endTime <= endTime2 + 86400
                                        ) return true
                                    } else {
                                        if (startTime2 <= startTime + 86400 && startTime + 86400 < endTime2 ||
                                            startTime + 86401 <= endTime2 && endTime2 <= endTime + 86400
                                        ) return true
                                    }
                                }
                            }
                        }
                    }
                }
                return false
            }

            // Mode 4 works per flagged weekday. It uses conflictsWith against modes 1 to 3,
            // compares every flagged-day run against mode 4, and uses a weekday match against mode
            // 5 when its interval is a multiple of 7.
            4 -> {
                for (plan2 in otherList) {
                    when (plan2.repeatMode) {
                        1, 2, 3 -> if (conflictsWith(plan2)) return true

                        4 -> {
                            // Each list stores start and end pairs, in minutes from the start of
                            // the week for controllers or seconds for pumps. Day idx starts at
                            // idx*1440 minutes or idx*86400 seconds.
                            val planTimes = ArrayList<Int>() // 本计划时段
                            val otherTimes = ArrayList<Int>() // 单阀门计划时段
                            if (plan2.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
                                // Days run from repeatDay index 0. The day 0 run is added a second
                                // time shifted by a week (10080 minutes), so a run on the last day
                                // that spills past the end of the week also meets the next week's
                                // day 0.
                                for (idx in plan.repeatDay.indices) {
                                    if (plan.repeatDay[idx]) {
                                        val startTime = idx * 1440 + plan.hour * 60 + plan.minute
                                        val endTime = startTime +
                                                if (plan.waterVolume == 1F) plan.tempMaxProtectTime / 60
                                                else plan.duration / 60
                                        planTimes.add(startTime)
                                        planTimes.add(endTime)
                                        if (idx == 0) {
                                            // 跨第一天和最后一天的情况需要多加一天
                                            planTimes.add(startTime + 10080)
                                            planTimes.add(endTime + 10080)
                                        }
                                    }
                                }
                                for (idx in plan2.repeatDay.indices) {
                                    if (plan2.repeatDay[idx]) {
                                        val startTime2 = idx * 1440 + plan2.hour * 60 + plan2.minute
                                        val endTime2 = startTime2 +
                                                if (plan2.waterVolume == 1F) plan2.tempMaxProtectTime / 60
                                                else plan2.duration / 60
                                        otherTimes.add(startTime2)
                                        otherTimes.add(endTime2)
                                        if (idx == 0) {
                                            // 跨第一天和最后一天的情况需要多加一天
                                            otherTimes.add(startTime2 + 10080)
                                            otherTimes.add(endTime2 + 10080)
                                        }
                                    }
                                }
                            } else {
                                // Pump plans use seconds, with a 604800-second week shift, and
                                // always use duration.
                                for (idx in plan.repeatDay.indices) {
                                    if (plan.repeatDay[idx]) {
                                        val startTime = idx * 86400 + plan.hour * 3600 + plan.minute * 60
                                        val endTime = startTime + plan.duration
                                        planTimes.add(startTime)
                                        planTimes.add(endTime)
                                        if (idx == 0) {
                                            // 跨第一天和最后一天的情况需要多加一天
                                            planTimes.add(startTime + 604800)
                                            planTimes.add(endTime + 604800)
                                        }
                                    }
                                }
                                for (idx in plan2.repeatDay.indices) {
                                    if (plan2.repeatDay[idx]) {
                                        val startTime2 = idx * 86400 + plan2.hour * 3600 + plan2.minute * 60
                                        val endTime2 = startTime2 + plan2.duration
                                        otherTimes.add(startTime2)
                                        otherTimes.add(endTime2)
                                        if (idx == 0) {
                                            // 跨第一天和最后一天的情况需要多加一天
                                            otherTimes.add(startTime2 + 604800)
                                            otherTimes.add(endTime2 + 604800)
                                        }
                                    }
                                }
                            }
                            // Compares every pair of runs. Example in minutes: this plan on day 6
                            // at 23:30 for 60 minutes runs 10050 to 10110, and plan2 on day 0 at
                            // 00:00 for 30 minutes has a shifted copy running 10080 to 10110.
                            // Since 10050 <= 10080 < 10110, they conflict.
                            var i = 0
                            while (i * 2 + 1 < planTimes.size) {
                                val startTime = planTimes[i * 2]
                                val endTime = planTimes[i * 2 + 1]
                                var j = 0
                                while (j * 2 + 1 < otherTimes.size) {
                                    val startTime2 = otherTimes[j * 2]
                                    val endTime2 = otherTimes[j * 2 + 1]
                                    // Runs that only touch do not count. A run ending at minute
                                    // 600 and one starting at 600 fail every test, because starts
                                    // use < and ends need start+1.
                                    if (startTime <= startTime2 && startTime2 < endTime ||
                                        startTime + 1 <= endTime2 && endTime2 <= endTime ||
                                        startTime2 <= startTime && startTime < endTime2 ||
                                        startTime2 + 1 <= endTime && endTime <= endTime2
                                    ) return true
                                    j++
                                }
                                i++
                            }
                        }

                        // When plan2's interval is a multiple of 7 days, it always falls on the
                        // weekday of its effective date, so only the matching or neighbouring
                        // flagged days of this plan are tested. Any other interval falls back to
                        // conflictsWith.
                        5 -> {
                            if (plan2.intervalNum % 7 == 0) {
                                for (idx in plan.repeatDay.indices) {
                                    if (plan.repeatDay[idx]) {
                                        val calendar = Calendar.getInstance()
                                        calendar.timeInMillis = plan2.effectiveDate!!.dayTimeStamp
                                        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
                                        // Saturday, so ret is 0 to 6 and lines up with the
                                        // repeatDay indices.
                                        val ret = calendar.get(Calendar.DAY_OF_WEEK) - 1
                                        // A difference of 0 compares the two runs on the same day
                                        // in seconds. A difference of 1 checks only whether the
                                        // run on the earlier day spills past 86400 into the later
                                        // one. Larger differences are ignored.
                                        when (abs(ret - idx)) {
                                            0 -> {
                                                val startTime = plan.hour * 3600 + plan.minute * 60
                                                val endTime = startTime +
                                                        if (plan.waterVolume == 1F) plan.tempMaxProtectTime
                                                        else plan.duration
                                                val startTime2 = plan2.hour * 3600 + plan2.minute * 60
                                                val endTime2 = startTime2 +
                                                        if (plan2.waterVolume == 1F) plan2.tempMaxProtectTime
                                                        else plan2.duration
                                                if (startTime <= startTime2 && startTime2 < endTime ||
                                                    startTime + 1 <= endTime2 && endTime2 <= endTime ||
                                                    startTime2 <= startTime && startTime < endTime2 ||
                                                    startTime2 + 1 <= endTime && endTime <= endTime2
                                                ) return true
                                            }

                                            // If idx > ret, plan2 runs the day before, so its end
                                            // beyond 86400 is tested against this plan's start.
                                            // For example, plan2 ending at 87000 reaches 600 s
                                            // into the next day, and it clashes with a start of
                                            // 599 or earlier.
                                            1 -> {
                                                val startTime = plan.hour * 3600 + plan.minute * 60
                                                val endTime = startTime +
                                                        if (plan.waterVolume == 1F) plan.tempMaxProtectTime
                                                        else plan.duration
                                                val startTime2 = plan2.hour * 3600 + plan2.minute * 60
                                                val endTime2 = startTime2 +
                                                        if (plan2.waterVolume == 1F) plan2.tempMaxProtectTime
                                                        else plan2.duration
                                                // adjacent days: the earlier run must not reach into the later one
                                                if (if (idx > ret) endTime2 > 86400 && endTime2 - 86400 >= startTime + 1
                                                    else endTime > 86400 && endTime - 86400 >= startTime2 + 1
                                                ) return true
                                            }
                                        }
                                    }
                                }
                            } else if (conflictsWith(plan2)) {
                                return true
                            }
                        }
                    }
                }
                return false
            }

            // Mode 5 is the interval case. It uses conflictsWith against modes 1 to 3, a weekday
            // match against mode 4 when its own interval is a multiple of 7, and an alignment of
            // the effective dates against another mode 5 plan.
            5 -> {
                for (plan2 in otherList) {
                    when (plan2.repeatMode) {
                        1, 2, 3 -> if (conflictsWith(plan2)) return true

                        4 -> {
                            // Mirror of the mode 4/5 case. Here this plan's effective date gives
                            // the fixed weekday, and plan2's flagged days are walked.
                            if (plan.intervalNum % 7 == 0) {
                                for (idx in plan2.repeatDay.indices) {
                                    if (plan2.repeatDay[idx]) {
                                        val calendar = Calendar.getInstance()
                                        calendar.timeInMillis = plan.effectiveDate!!.dayTimeStamp
                                        val ret = calendar.get(Calendar.DAY_OF_WEEK) - 1
                                        // When ret > idx, plan2's flagged day comes first, so
                                        // plan2's spill past midnight is tested. Otherwise this
                                        // plan's spill is tested against plan2's start.
                                        when (abs(ret - idx)) {
                                            0 -> {
                                                val startTime = plan.hour * 3600 + plan.minute * 60
                                                val endTime = startTime +
                                                        if (plan.waterVolume == 1F) plan.tempMaxProtectTime
                                                        else plan.duration
                                                val startTime2 = plan2.hour * 3600 + plan2.minute * 60
                                                val endTime2 = startTime2 +
                                                        if (plan2.waterVolume == 1F) plan2.tempMaxProtectTime
                                                        else plan2.duration
                                                if (startTime <= startTime2 && startTime2 < endTime ||
                                                    startTime + 1 <= endTime2 && endTime2 <= endTime ||
                                                    startTime2 <= startTime && startTime < endTime2 ||
                                                    startTime2 + 1 <= endTime && endTime <= endTime2
                                                ) return true
                                            }

                                            1 -> {
                                                val startTime = plan.hour * 3600 + plan.minute * 60
                                                val endTime = startTime +
                                                        if (plan.waterVolume == 1F) plan.tempMaxProtectTime
                                                        else plan.duration
                                                val startTime2 = plan2.hour * 3600 + plan2.minute * 60
                                                val endTime2 = startTime2 +
                                                        if (plan2.waterVolume == 1F) plan2.tempMaxProtectTime
                                                        else plan2.duration
                                                // adjacent days: the earlier run must not reach into the later one
                                                if (if (ret > idx) endTime2 > 86400 && endTime2 - 86400 >= startTime + 1
                                                    else endTime > 86400 && endTime - 86400 >= startTime2 + 1
                                                ) return true
                                            }
                                        }
                                    }
                                }
                            } else if (conflictsWith(plan2)) {
                                return true
                            }
                        }

                        // Two interval plans are aligned only when the larger interval is a
                        // multiple of the smaller one; otherwise conflictsWith decides. A
                        // minInterval of 0 is not guarded, and % would throw.
                        5 -> {
                            val intervalNum = plan.intervalNum
                            val intervalNum2 = plan2.intervalNum
                            val maxInterval = maxOf(intervalNum, intervalNum2)
                            val minInterval = minOf(intervalNum, intervalNum2)
                            // Example: intervals 2 and 4 give minInterval 2. Then every run of the
                            // 4-day plan either coincides with or sits next to a run of the 2-day
                            // plan, depending on how their effective dates line up.
                            if (maxInterval % minInterval == 0) {
                                // Effective timestamps are turned into whole day numbers by
                                // dividing by 86400000 ms, so the offset is the difference in days
                                // modulo minInterval.
                                val day = plan.effectiveDate!!.dayTimeStamp / 86400000
                                val day2 = plan2.effectiveDate!!.dayTimeStamp / 86400000
                                val offset: Int
                                val planLater: Boolean
                                if (day > day2) {
                                    // Example: day 100 and day2 97 with minInterval 2 give offset
                                    // 3 % 2 = 1 and planLater true. That means plan2 runs the day
                                    // before this plan.
                                    offset = (day - day2).toInt() % minInterval
                                    planLater = true
                                } else {
                                    offset = (day2 - day).toInt() % minInterval
                                    planLater = false
                                }
                                // Offset 0 means both plans run on the same days, so their times
                                // are compared in seconds within one day.
                                if (offset == 0) {
                                    val startTime = plan.hour * 3600 + plan.minute * 60
                                    val endTime = startTime +
                                            if (plan.waterVolume == 1F) plan.tempMaxProtectTime
                                            else plan.duration
                                    val startTime2 = plan2.hour * 3600 + plan2.minute * 60
                                    val endTime2 = startTime2 +
                                            if (plan2.waterVolume == 1F) plan2.tempMaxProtectTime
                                            else plan2.duration
                                    if (startTime <= startTime2 && startTime2 < endTime ||
                                        startTime + 1 <= endTime2 && endTime2 <= endTime ||
                                        startTime2 <= startTime && startTime < endTime2 ||
                                        startTime2 + 1 <= endTime && endTime <= endTime2
                                    ) return true
                                } else if (offset == 1 || offset == minInterval - 1) {
                                    // When offset is 1 or minInterval-1, the plans run on adjacent
                                    // days. planLater == (offset == 1) picks plan2 as the earlier
                                    // one, and only the earlier run's spill past 86400 is tested
                                    // against the later run's start.
                                    val startTime = plan.hour * 3600 + plan.minute * 60
                                    val endTime = startTime +
                                            if (plan.waterVolume == 1F) plan.tempMaxProtectTime
                                            else plan.duration
                                    val startTime2 = plan2.hour * 3600 + plan2.minute * 60
                                    val endTime2 = startTime2 +
                                            if (plan2.waterVolume == 1F) plan2.tempMaxProtectTime
                                            else plan2.duration
                                    // adjacent days: the earlier run must not reach into the later one
                                    if (if (planLater == (offset == 1)) endTime2 > 86400 && endTime2 - 86400 >= startTime + 1
                                        else endTime > 86400 && endTime - 86400 >= startTime2 + 1
                                    ) return true
                                }
                            } else if (conflictsWith(plan2)) {
                                return true
                            }
                        }
                    }
                }
                return false
            }
        }
        return false
    }

    /**
     * Daily overlap test between this plan and plan2, choosing minutes or seconds from plan2's
     * type. The first four tests catch overlap within one day, with touching ends not counting.
     * The last two catch a run that passes midnight and reaches into the other plan's start the
     * next day.
     */
    fun conflictsWith(plan2: PlanBeanNew): Boolean {
        return if (plan2.type == PlanBeanNew.PlanType.TYPE_CONTROLLER) {
            var startTime = plan.hour * 60 + plan.minute
            var endTime = startTime +
                    if (plan.waterVolume == 1F) plan.tempMaxProtectTime / 60
                    else plan.duration / 60

            var startTime2 = plan2.hour * 60 + plan2.minute
            var endTime2 = startTime2 +
                    if (plan2.waterVolume == 1F) plan2.tempMaxProtectTime / 60
                    else plan2.duration / 60

            // Example in minutes: this plan 10:00 for 1800 s runs 600 to 630. plan2 at 10:20 gives
            // 600 <= 620 < 630, a conflict, while plan2 at 10:30 does not conflict. A run ending
            // at 1450 conflicts with a start at 9 or earlier.
            if (startTime <= startTime2 && startTime2 < endTime) true
            else if (startTime + 1 <= endTime2 && endTime2 <= endTime) true
            else if (startTime2 <= startTime && startTime < endTime2) true
            else if (startTime2 + 1 <= endTime && endTime <= endTime2) true
            else if (endTime > 1440 && endTime - 1440 >= startTime2 + 1) true
            else endTime2 > 1440 && endTime2 - 1440 >= startTime + 1
        } else {
            // Pump-type plan2 compares in seconds and always uses duration, even when waterVolume
            // is 1.
            var startTime = plan.hour * 3600 + plan.minute * 60
            var endTime = startTime + plan.duration

            var startTime2 = plan2.hour * 3600 + plan2.minute * 60
            var endTime2 = startTime2 + plan2.duration

            if (startTime <= startTime2 && startTime2 < endTime) true
            else if (startTime + 1 <= endTime2 && endTime2 <= endTime) true
            else if (startTime2 <= startTime && startTime < endTime2) true
            else if (startTime2 + 1 <= endTime && endTime <= endTime2) true
            else if (endTime > 86400 && endTime - 86400 >= startTime2 + 1) true
            else endTime2 > 86400 && endTime2 - 86400 >= startTime + 1
        }
    }

    /**
     * Dismisses each dialog that is still showing and drops its reference. A dialog that is no
     * longer showing keeps its reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        overlayDialog?.takeIf { it.isShowing }?.let {
            it.dismiss()
            overlayDialog = null
        }
        alertDialog?.takeIf { it.isShowing }?.let {
            it.dismiss()
            alertDialog = null
        }
        planDialog?.takeIf { it.isShowing }?.let {
            it.dismiss()
            planDialog = null
        }
    }

    companion object {
        const val INITIAL_ZERO: Int = 0
        /**
         * Splits seconds into minutes and seconds and leaves out any zero part. 125 gives "2" plus
         * the minute unit then "5" plus the second unit, 60 gives only "1" plus the minute unit,
         * and 0 or a negative value gives "0" plus the second unit.
         */
        fun formatDuration(value: Int): String {
            val minutePart = value / 60
            val secondPart = value % 60
            val result = (if (minutePart > 0) minutePart.toString() + LocaleText.getText(StringKey.TIME_MINUTE_S) else "") +
                    (if (secondPart > 0) secondPart.toString() + LocaleText.getText(StringKey.TIME_SECOND_S) else "")
            return if (result.isEmpty()) "0".plus(LocaleText.getText(StringKey.TIME_SECOND_S)) else result
        }
    }
}
