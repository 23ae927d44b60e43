/*
 * Shows and edits the settings of one flow-meter sub-device under a gateway, identified by the
 * "MID" and "addr" arguments. onCreate looks up the gateway, the sub-device and its panel through
 * Business. initData binds and styles the views, and initView attaches numbered listeners to them.
 * onResume sets the localized labels and calls refreshDeviceInfo, which rereads both devices and
 * panels and renders signal, battery, firmware, water warning and permission state. Event-bus
 * updates and the presenter callbacks onDeviceUpdated and onFlowCleared render again through the
 * same method, and onConfigReady starts the add-sub-device flow for this device's gateway.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF

import app.device.hcs008frf.SettingsActionListener
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.setSignalStrength
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.base.AddDeviceCallback
import app.dialog.InfoDialog
import app.dispatch.ActionRunnable
import click.clickWithTrigger
import app.gateway.ViewHelpers
import app.device3.FlowMeterSettingsPresenter
import app.bundle.BundleUtils
import app.sensor.actions.TouchFeedbackListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.text2.ViewUtils
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import java.math.BigDecimal
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the presenter's AddDeviceCallback. Its mutable device fields are a cache that
 * refreshDeviceInfo replaces on every render, so code that reads them should not expect them to
 * stay fixed between refreshes.
 */
class HCS008FRFSettingsFragment : BaseMvpFragment<FlowMeterSettingsPresenter>(), AddDeviceCallback {

    /**
     * Gateway id taken from the "MID" argument; it is empty when the argument is missing.
     */
    var mainDeviceId: String = ""
    /**
     * Address of the sub-device on its gateway; together with mainDeviceId it is the key for every
     * Business lookup here.
     */
    var deviceAddr = 0
    var subDevice: SubDevice? = null
    var devicePanel: DevicePanel? = null
    var mainDevice: MainDevice? = null

    lateinit var titleView: TextView
    lateinit var nameView: TextView
    lateinit var rssiView: TextView
    lateinit var firmwareVerView: TextView
    lateinit var nameTitleView: TextView
    lateinit var modelView: TextView
    lateinit var idView: TextView
    lateinit var displacementTitleView: TextView
    lateinit var firmwareVerTitleView: TextView
    lateinit var rssiTitleView: TextView
    lateinit var modelTitleView: TextView
    lateinit var idTitleView: TextView
    lateinit var batView: ImageView
    lateinit var batTitleView: TextView
    lateinit var addressView: TextView
    lateinit var addressTitleView: TextView
    lateinit var nameLayout: RelativeLayout
    lateinit var customizationView: TextView
    lateinit var customizationLayout: RelativeLayout
    lateinit var displacementLayout: RelativeLayout
    lateinit var warningLayout: RelativeLayout
    lateinit var deleteButton: Button
    lateinit var chevron1: ImageView
    lateinit var chevron2: ImageView
    lateinit var chevron3: ImageView
    lateinit var chevron4: ImageView
    lateinit var chevron5: ImageView
    lateinit var backButton: ImageButton
    lateinit var correctionTitleView: TextView
    lateinit var correctionLayout: RelativeLayout
    lateinit var warningTitleView: TextView
    lateinit var warningCheckBox: CheckBox
    lateinit var warningDurationView: TextView
    lateinit var warningUsageView: TextView
    lateinit var clearedLayout: RelativeLayout
    lateinit var clearedView: TextView
    lateinit var rssiHelpIcon: ImageView
    lateinit var rssiIconView: ImageView
    /**
     * Released in onDestroy so that no dialog outlives the fragment.
     */
    var dialog: InfoDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments. A missing "addr"
        // key reads as 0 through Bundle.getInt's default.
        mainDeviceId = requireArguments().getString("MID", "")
        deviceAddr = requireArguments().getInt("addr")
        mainDevice = Business.getMainDevice(mainDeviceId)
        subDevice = Business.getSubDevice(mainDeviceId, deviceAddr)
        // The sub-device panel is loaded here first. refreshDeviceInfo rereads it and the gateway
        // panel each time.
        devicePanel = Business.getSubDevicePanel(
            Business.deviceList,
            mainDeviceId,
            deviceAddr,
            1,
            0
        )
    }

    /**
     * Dismissing before dropping the reference closes a dialog that is still showing instead of
     * only forgetting it.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Reattaches this fragment as the presenter callback on every resume. It touches lateinit
     * views, so initData must already have bound them, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override fun onResume() {
        super.onResume()
        requirePresenter().callback = this
        titleView.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        nameTitleView.text = LocaleText.getText(StringKey.DEVICE_NAME)
        customizationView.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        idTitleView.text = LocaleText.getText(StringKey.DEVICE_ID)
        modelTitleView.text = LocaleText.getText(StringKey.DEVICE_MODEL)
        addressTitleView.text = LocaleText.getText(StringKey.DEVICE_ADDRESS)
        correctionTitleView.text = LocaleText.getText(StringKey.CONTROLLER_SETTINGS_STATION_WATER_CORRECTION)
        warningTitleView.text = LocaleText.getText(StringKey.SENSOR_WARNING_SETTINGS)
        batTitleView.text = LocaleText.getText(StringKey.DEVICE_BAT)
        rssiTitleView.text = LocaleText.getText(StringKey.DEVICE_RF_RSSI)
        firmwareVerTitleView.text = LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION)
        displacementTitleView.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        warningTitleView.text= LocaleText.getText(StringKey.DEVICE_WATER_WARNING)
        clearedView.text= LocaleText.getText(StringKey.DEVICE_FLOW_CLEARING)
        deleteButton.text= LocaleText.getText(StringKey.BUTTON_DELETE_TEXT)

        refreshDeviceInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sub_device_settings
    }

    /**
     * Every listener gets this fragment plus a distinct number, and the listener class acts on
     * that number. To add a row, pass a new number and handle it there. The check box takes a
     * touch listener rather than a click trigger, so its touches are handled before the box
     * toggles itself.
     */
    override fun initView() {
        backButton.clickWithTrigger(SettingsActionListener(this, 3))

        nameLayout.clickWithTrigger(SettingsActionListener(this, 4))

        customizationLayout.clickWithTrigger(SettingsActionListener(this, 5))

        displacementLayout.clickWithTrigger(SettingsActionListener(this, 6))

        warningCheckBox.setOnTouchListener(TouchFeedbackListener(this, 2))

        correctionLayout.clickWithTrigger(SettingsActionListener(this, 7))

        warningLayout.clickWithTrigger(SettingsActionListener(this, 8))

        clearedLayout.clickWithTrigger(SettingsActionListener(this, 9))

        rssiHelpIcon.clickWithTrigger(SettingsActionListener(this, 10))

        deleteButton.clickWithTrigger(SettingsActionListener(this, 0))
    }

    /**
     * Creates the presenter and binds every lateinit view, so it has to run before initView and
     * onResume, which both use these fields.
     */
    override fun initData() {
        presenter = FlowMeterSettingsPresenter()
        requirePresenter().callback = this
        titleView = requireView().findViewById(R.id.title_view)
        nameView = requireView().findViewById(R.id.name_view)
        rssiView = requireView().findViewById(R.id.rssi_view)
        firmwareVerView = requireView().findViewById(R.id.firmware_ver_view)
        nameTitleView = requireView().findViewById(R.id.name_title_view)
        modelView = requireView().findViewById(R.id.model_view)
        idView = requireView().findViewById(R.id.id_view)
        displacementTitleView = requireView().findViewById(R.id.displacement_title_view)
        firmwareVerTitleView = requireView().findViewById(R.id.firmware_ver_title_view)
        rssiTitleView = requireView().findViewById(R.id.rssi_title_view)
        modelTitleView = requireView().findViewById(R.id.model_title_view)
        idTitleView = requireView().findViewById(R.id.id_title_view)
        batView = requireView().findViewById(R.id.bat_view)
        batTitleView = requireView().findViewById(R.id.bat_title_view)
        addressView = requireView().findViewById(R.id.address_view)
        addressTitleView = requireView().findViewById(R.id.address_title_view)
        nameLayout = requireView().findViewById(R.id.name_layout)
        displacementLayout = requireView().findViewById(R.id.displacement_layout)
        deleteButton = requireView().findViewById(R.id.delete_button)
        chevron2 = requireView().findViewById(R.id.chevron_2)
        chevron1 = requireView().findViewById(R.id.chevron_1)
        chevron3 = requireView().findViewById(R.id.chevron_3)
        chevron4 = requireView().findViewById(R.id.chevron_4)
        chevron5 = requireView().findViewById(R.id.chevron_5)
        backButton = requireView().findViewById(R.id.back_button)
        customizationView = requireView().findViewById(R.id.customization_view)
        customizationLayout = requireView().findViewById(R.id.customization_layout)
        correctionLayout = requireView().findViewById(R.id.correction_layout)
        correctionTitleView = requireView().findViewById(R.id.correction_title_view)
        warningLayout = requireView().findViewById(R.id.warning_layout)
        warningTitleView = requireView().findViewById(R.id.warning_title_view)
        warningCheckBox = requireView().findViewById(R.id.warning_check_box)
        warningDurationView = requireView().findViewById(R.id.warning_duration_view)
        warningUsageView = requireView().findViewById(R.id.warning_usage_view)
        clearedLayout = requireView().findViewById(R.id.cleared_layout)
        clearedView = requireView().findViewById(R.id.cleared_view)
        rssiHelpIcon = requireView().findViewById(R.id.rssi_help_icon)
        rssiIconView = requireView().findViewById(R.id.rssi_icon_view)

        // Styling comes from the shared UI config: title rows get level-1 text, value rows level-3
        // fonts, chevrons and the help icon the auxiliary icon style, and the delete button the
        // alarm font.
        ViewUtils.applyNavigationTitleFont(titleView)
        ViewUtils.applyImportantIcon(backButton)
        BundleUtils.applyLevel1TextStyle(nameTitleView)
        BundleUtils.applyLevel1TextStyle(customizationView)
        BundleUtils.applyLevel1TextStyle(warningTitleView)
        BundleUtils.applyLevel1TextStyle(correctionTitleView)
        BundleUtils.applyLevel1TextStyle(idTitleView)
        BundleUtils.applyLevel1TextStyle(modelTitleView)
        BundleUtils.applyLevel1TextStyle(addressTitleView)
        BundleUtils.applyLevel1TextStyle(batTitleView)
        BundleUtils.applyLevel1TextStyle(rssiTitleView)
        BundleUtils.applyLevel1TextStyle(firmwareVerTitleView)
        BundleUtils.applyLevel1TextStyle(clearedView)
        ViewUtils.applyLevel3TitleFont(nameView)
        UiConfigUtils.applyFontStyle(warningDurationView, UiConfigHolder.getUiConfig().fontStyle.level_5_content)
        UiConfigUtils.applyFontStyle(warningUsageView, UiConfigHolder.getUiConfig().fontStyle.level_5_content)
        ViewUtils.applyLevel3TitleFont(idView)
        ViewUtils.applyLevel3TitleFont(modelView)
        ViewUtils.applyLevel3TitleFont(addressView)
        ViewUtils.applyLevel3TitleFont(rssiView)
        ViewUtils.applyLevel3TitleFont(firmwareVerView)
        ViewUtils.applyAuxiliaryIcon(rssiHelpIcon)
        UiConfigUtils.applyCheckBoxDrawable(warningCheckBox)
        UiConfigUtils.applyFontStyle(deleteButton, UiConfigHolder.getUiConfig().fontStyle.level_2_content_alarm)
        ViewUtils.applyAuxiliaryIcon(chevron1)
        ViewUtils.applyAuxiliaryIcon(chevron2)
        ViewUtils.applyAuxiliaryIcon(chevron3)
        ViewUtils.applyAuxiliaryIcon(chevron4)
        ViewUtils.applyAuxiliaryIcon(chevron5)

        // First fill from the sub-device cached in onCreate; refreshDeviceInfo repeats the same
        // fill with fresh data.
        nameView.text = subDevice?.displayName
        idView.text = subDevice?.did
        var modelText = subDevice?.displayModel
        // Falls back to the raw model only when displayModel is an empty string. A null
        // displayModel stays null because null isEmpty() == true is false. Example: displayModel
        // "" with model "X1" shows "X1".
        if(modelText?.isEmpty() == true){
            modelText = subDevice?.model
        }
        modelView.text = modelText
        // With a null subDevice, Kotlin's nullable toString gives the text "null" here.
        addressView.text = subDevice?.addr.toString()
    }

    /**
     * Runs on the main thread. Only messages tagged "msg"/"multi" with action UPDATE_HOME_FRAGMENT
     * pass, and each one posts ActionRunnable number 1 through runOnUi.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.matchesTag(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                runOnUi(ActionRunnable(this, 1))
            }
        }
    }

    /**
     * Uses only the step at index 0 of the config. The gateway is looked up again instead of using
     * the cached mainDevice, so nothing starts if the gateway no longer exists. When subDevice is
     * null, "0" is sent as device_id.
     */
    override fun onConfigReady(addDeviceConfigBean: AddDeviceConfigBean) {
        val step = GatewayHelper.configStepAt(addDeviceConfigBean, "get(...)", 0) as AddDeviceStep
        val gateway = Business.getMainDevice(mainDeviceId)
        if (gateway != null) {
            val bundle = ViewHelpers.newBundle(1, "add_device_branch")
            GatewayHelper.putStepAndConfig(step, bundle, "add_device_step", "add_device_config", addDeviceConfigBean)
            bundle.putString("MID", gateway.mid)
            bundle.putString("iot_id", gateway.iotId)
            bundle.putString("device_id", subDevice?.did ?: "0")
            startActivity(
                QMUIFragmentActivity.intentOf(
                    requireActivity(),
                    SmartConfigActivity::class.java,
                    AddSubDeviceStepFragment::class.java,
                    bundle
                )
            )
        }
    }

    /**
     * Finishes the hosting activity, if AppUtils finds one, so the settings page closes with its
     * device.
     */
    fun onDeviceRemoved() {
        AppUtils.findActivity(this)?.finish()
    }

    /**
     * Restores the name row from the cached sub-device. The name argument is not used, so a rename
     * that failed shows the old name again.
     */
    override fun onFailed(name: String) {
        nameView.text = subDevice?.displayName
    }

    override fun onCancel() {
    }

    override fun onFinish() {
    }

    fun onDeviceUpdated() {
        refreshDeviceInfo()
    }

    /**
     * Shows the success toast, then rerenders so the page picks up the updated device data.
     */
    fun onFlowCleared() {
        AppUtils.showToast(LocaleText.getText(StringKey.WATER_FLOW_CLEAR_SUC_HINT))
        refreshDeviceInfo()
    }

    /**
     * Central render path shared by onResume, onDeviceUpdated, onFlowCleared and the event bus.
     * finish() does not return early, so after a device disappears the rest still runs with null
     * fields and leaves blank values in the views.
     */
    fun refreshDeviceInfo() {
        // Reload both devices and close the page once one of them is gone
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.findActivity(this)?.finish()
        } else {
            subDevice = Business.getSubDevice(mainDeviceId, deviceAddr)
            if (subDevice == null) {
                AppUtils.findActivity(this)?.finish()
            }
        }

        // Same model fallback as initData, but applied to the freshly loaded sub-device.
        nameView.text = subDevice?.displayName
        idView.text = subDevice?.did
        var modelText = subDevice?.displayModel
        if(modelText?.isEmpty() == true){
            modelText = subDevice?.model
        }
        modelView.text = modelText
        addressView.text = subDevice?.addr.toString()

        // Both panels come from Business.deviceList at call time, so signal and battery reflect
        // the latest cached list.
        val mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, mainDeviceId)
        devicePanel = Business.getSubDevicePanel(Business.deviceList, mainDeviceId, deviceAddr, 1, 0)
        // Live signal and battery are shown only when both the sub-device panel and its gateway
        // panel report isTakeOn. If either is off, or either panel is missing, the offline branch
        // runs.
        val takeOn = devicePanel?.isTakeOn == true && mainDevicePanel?.isTakeOn == true
        if (takeOn) {
            // When isDpStatus is set, rssi is used as stored. Otherwise it first passes through
            // AppUtils.calcSensorValue. The same value drives the signal icon and the text.
            val rssi = if (devicePanel!!.isDpStatus) devicePanel!!.rssi else AppUtils.calcSensorValue(devicePanel!!.rssi)
            rssiIconView.setSignalStrength(rssi, SignalType.RF)

            val rssi2 = devicePanel!!.rssi2
            // rssi2 is appended only when non-empty. Example: rssi -70 with rssi2 "-65" gives
            // "-70/-65dBm", and with rssi2 "" gives "-70dBm".
            rssiView.text =
                "$rssi${if (rssi2.isNotEmpty()) "/$rssi2" else ""}dBm"
            ViewHelpers.applyStatusIcon(batView)
            // Battery levels map as 1 low, 2 medium, 3 very low with the alarm tint. Level 0, any
            // other value and a null panel clear the image.
            when (devicePanel?.bat) {
                0 -> batView.setImageDrawable(null)
                1 -> batView.setImageResource(R.drawable.ic_sensor_battery_low)
                2 -> batView.setImageResource(R.drawable.ic_sensor_battery_medium)
                3 -> {
                    batView.setImageResource(R.drawable.ic_sensor_battery_very_low)
                    UiConfigUtils.applyColorFilter(batView, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
                }
                else -> batView.setImageDrawable(null)
            }
        } else {
            rssiIconView.setSignalStrength(null, SignalType.RF)
            rssiView.text = "--dBm"
            // Offline, only the very-low level 3 stays visible with its alarm tint. Every other
            // level clears the icon, so a stale reading is not shown as current.
            if (devicePanel?.bat == 3) {
                batView.setImageResource(R.drawable.ic_sensor_battery_very_low)
                UiConfigUtils.applyColorFilter(batView, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
            } else {
                batView.setImageDrawable(null)
            }
        }
        firmwareVerView.text = subDevice?.softVer
        // The warning counts as on only for a value above 0; a null sub-device or null value is
        // treated as 0, which unchecks the box and hides both detail rows.
        val isWarningOpen = (subDevice?.flowMeterWarningValue?:0)>0
        warningCheckBox.isChecked = isWarningOpen
        if(isWarningOpen){
            // For zh-CN a full-width colon is used and the hour unit has no leading space. Other
            // languages get ":" and a space before the unit.
            val separator = if (Business.language == "zh-CN") "：" else ":"
            val time = subDevice?.flowMeterWarningDuration
            val hour = if (Business.language == "zh-CN")
                LocaleText.getText(StringKey.TIME_HOUR)
            else
                " ${LocaleText.getText(StringKey.TIME_HOUR)}"
            warningDurationView.text =
                LocaleText.getText(StringKey.DEVICE_DETECTION_CYCLE) + separator + time + hour

            var capacity = subDevice?.flowMeterWarningValue
            val home = Business.mHome
            val isL = (home != null && home.volumeUnit == 0)
            // The unit is litres only when a home exists with volumeUnit 0; no home means gallons.
            // Gallons are the litre value times 0.2642, rounded half up to a whole number.
            // Example: 100 gives 26.42, shown as 26.
            if (!isL) {
                //L 转 G
                capacity =
                    BigDecimal(capacity?.times(0.2642)?: 0.toDouble()).setScale(0, BigDecimal.ROUND_HALF_UP)
                        .toInt()
            }
            val unitText =
                if (home != null && home.volumeUnit == 0) LocaleText.getText(StringKey.UNIT_CAPACITY_L) else LocaleText.getText(
                        StringKey.UNIT_CAPACITY_GAL)
            // Example: warning value 100 with litres shows the standard label, the separator, then
            // "100 L"-style text using the localized litre unit.
            warningUsageView.text =
                LocaleText.getText(StringKey.DEVICE_WATER_STANDARD) + separator + capacity + " " + unitText

            warningDurationView.visibility = View.VISIBLE
            warningUsageView.visibility = View.VISIBLE
        }else{
            warningDurationView.visibility = View.GONE
            warningUsageView.visibility = View.GONE
        }

        val home = Business.mHome
        // Delete, the chevrons and the warning check box are enabled only for the home owner
        // (owner 1) or a home with rightCode 1. Otherwise they are set INVISIBLE rather than GONE,
        // so the rows keep their layout width.
        val isOwner = home != null && home.owner == 1

        //根据拥有者，处理部分功能使用
        if (isOwner || (home != null && home.rightCode == 1)) {
            deleteButton.visibility = View.VISIBLE
            chevron1.visibility = View.VISIBLE
            chevron2.visibility = View.VISIBLE
            chevron3.visibility = View.VISIBLE
            chevron4.visibility = View.VISIBLE
            chevron5.visibility = View.VISIBLE
            warningCheckBox.isEnabled = true
        } else {
            deleteButton.visibility = View.INVISIBLE
            chevron1.visibility = View.INVISIBLE
            chevron2.visibility = View.INVISIBLE
            chevron3.visibility = View.INVISIBLE
            chevron4.visibility = View.INVISIBLE
            chevron5.visibility = View.INVISIBLE
            warningCheckBox.isEnabled = false
        }
    }

    companion object {
        const val defaultFlag: Int = 0
    }
}
