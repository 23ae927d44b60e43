/*
 * Shows and edits the settings of one sub-device, identified by the MID and addr arguments read in
 * onCreate. initData creates the presenter, binds every view, tints the delete button and fills
 * the name, ID, model and address. initView then wires the click and touch handlers. Each onResume
 * sets the localized labels and calls refreshViews, which looks the devices up again, parses the
 * warning settings, shows RSSI and battery, and shows or hides the edit controls by permission. An
 * update event posts a task, and onConfigReady opens the add-sub-device step screen with the
 * current device's identifiers.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.gateway.ViewHelpers
import app.device.callback.SettingsClickHandler
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import app.base.AddDeviceCallbackB
import app.bundle.BundleUtils
import app.view.setOnClick
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.device3.SubDeviceSettingsPresenter
import app.anim.findRightCode
import app.dispatch.ActionRunnable
import theme.ThemeResolver
import app.sensor.actions.TouchFeedbackListener
import logging.AppLog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.hash.DeviceViewHelper

class HCS0528ARFSettingsFragment : BaseMvpFragment<SubDeviceSettingsPresenter>(), AddDeviceCallbackB {
    /**
     * Together with mid, this selects the sub-device for every Business lookup. It is 0 until
     * onCreate reads it, and also 0 when the argument is missing.
     */
    var addr: Int = 0
    var subDevice: SubDevice? = null
    var devicePanel: DevicePanel? = null
    var mainDevice: MainDevice? = null

    lateinit var tvTitle: TextView
    lateinit var tvName: TextView
    lateinit var tvRssi: TextView
    lateinit var tvFirmwareVer: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvDeviceModel: TextView
    lateinit var tvDeviceId: TextView
    lateinit var tvDisplacement: TextView
    lateinit var tvExtra: TextView
    lateinit var tvCustomization: TextView
    lateinit var tvFirmwareVerTitle: TextView
    lateinit var tvRssiTitle: TextView
    lateinit var btnDelete: ImageButton
    lateinit var tvDeviceModelTitle: TextView
    lateinit var ivChevron3: ImageView
    lateinit var tvDeviceIdTitle: TextView
    lateinit var ivChevron2: ImageView
    lateinit var ivBat: ImageView
    lateinit var ivChevron1: ImageView
    lateinit var tvBatTitle: TextView
    lateinit var btnBack: ImageButton
    lateinit var tvDeviceAddress: TextView
    lateinit var rlTemperature: RelativeLayout
    lateinit var tvDeviceAddressTitle: TextView
    lateinit var tvTemperatureTitle: TextView
    lateinit var rlName: RelativeLayout
    lateinit var cbTemperature: CheckBox
    lateinit var rlDisplacement: RelativeLayout
    lateinit var rlCustomization: RelativeLayout

    /**
     * The main device key used by every lookup and by onConfigReady. It stays empty when the "MID"
     * argument is absent.
     */
    var mid: String = ""

    /**
     * Holds the warning settings last parsed from the sub-device param. warningConfig starts from
     * a copy of it, and the temperature checkbox is driven by warningConfig.
     */
    var warningBean: WarningBean = WarningBean()
    var warningConfig: WarningBean = warningBean.copy()

    override fun onConfigReady(config: AddDeviceConfigBean) {
        // Only the step at index 0 of the config is passed on.
        val configStep = GatewayHelper.configStepAt(config, "get(...)", 0) as AddDeviceStep
        val device = Business.getMainDevice(mid)
        // If the main device can no longer be found, no screen is started and the config is
        // dropped.
        if (device != null) {
            val b = ViewHelpers.newIntBundle(1, "add_device_branch")
            GatewayHelper.putStepAndConfig(configStep, b, "add_device_step", "add_device_config", config)
            b.putString("MID", device.mid)
            b.putString("iot_id", device.iotId)
            // Falls back to "0" when either the sub-device or its did is null.
            val did = subDevice?.did ?: "0"
            b.putString("device_id", did)
            startActivity(
                QMUIFragmentActivity.intentOf(
                    getHostContext(),
                    SmartConfigActivity::class.java,
                    AddSubDeviceStepFragment::class.java,
                    b
                )
            )
        }
    }

    override fun closePage() {
        // Does nothing when no base activity is found for this fragment.
        AppUtils.getBaseActivity(this)?.finish()
    }

    override fun onFailed(name: String) {
        // Puts the stored display name back into the name field.
        tvName.text = subDevice?.displayName
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Both checks must pass. Other actions, or messages rejected by checkEvent, are ignored.
        // The handler runs on the main thread because of ThreadMode.MAIN.
        if (BundleUtils.checkEvent(msg, "msg", "multi") &&
            msg.action == Action.UPDATE_HOME_FRAGMENT
        ) {
            postTask(ActionRunnable(this, 5))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.settings_fragment_5
    }

    /**
     * Uses the lateinit views, so initData must already have bound them. Otherwise the first
     * access throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        (btnBack).setOnClick(SettingsClickHandler(this, 0))
        (rlName).setOnClick(SettingsClickHandler(this, 1))
        (rlDisplacement).setOnClick(SettingsClickHandler(this, 2))
        (rlCustomization).setOnClick(SettingsClickHandler(this, 3))
        (rlTemperature).setOnClick(SettingsClickHandler(this, 4))
        cbTemperature.setOnTouchListener(TouchFeedbackListener(this, 6))
        btnDelete.setOnClick(SettingsClickHandler(this, 5))
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        // Throws IllegalStateException if the fragment was created without arguments.
        val arg = requireArguments()
        mid = arg.getString("MID", "")
        addr = arg.getInt("addr")
        mainDevice = Business.getMainDevice(mid)
        subDevice = Business.getSubDevice(mid, addr)
        // This first panel lookup is replaced by the reload in refreshViews, which runs on every
        // onResume.
        devicePanel = Business.getSubDevicePanel(
            Business.deviceList,
            mid,
            addr,
            1,
            0
        )
    }

    override fun onResume() {
        super.onResume()
        // The non-null assertion needs initData to have created the presenter. The view is set
        // again here on every resume.
        getPresenter()!!.view = this
        tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_NAME)
        tvCustomization.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvDeviceIdTitle.text = LocaleText.getText(StringKey.DEVICE_ID)
        tvDeviceModelTitle.text = LocaleText.getText(StringKey.DEVICE_MODEL)
        tvDeviceAddressTitle.text = LocaleText.getText(StringKey.DEVICE_ADDRESS)
        tvBatTitle.text = LocaleText.getText(StringKey.DEVICE_BAT)
        tvRssiTitle.text = LocaleText.getText(StringKey.DEVICE_RF_RSSI)
        tvFirmwareVerTitle.text = LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION)
        tvDisplacement.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        tvTemperatureTitle.text = LocaleText.getText(StringKey.SENSOR_WARNING_SETTINGS)
        // Runs after the labels are set, so a missing device finishes the activity only after the
        // titles were written.
        refreshViews()
    }

    override
    fun initData() {
        // The field is replaced and then read back. The local val shadows the property name inside
        // this method.
        presenter = SubDeviceSettingsPresenter()
        val presenter = getPresenter()
        presenter!!.view = this

        // Each cast expects the view type declared in the layout. A mismatched id throws
        // ClassCastException here.
        tvTitle = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_title, "findViewById(...)") as TextView
        tvName = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_name, "findViewById(...)") as TextView
        tvRssi = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_rssi, "findViewById(...)") as TextView
        tvFirmwareVer = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_firmware_ver, "findViewById(...)") as TextView
        tvNameTitle = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_name_title, "findViewById(...)") as TextView
        tvDeviceModel = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_device_model, "findViewById(...)") as TextView
        tvDeviceId = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_device_id, "findViewById(...)") as TextView
        tvDisplacement = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_displacement, "findViewById(...)") as TextView
        tvExtra = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_extra, "findViewById(...)") as TextView
        tvCustomization = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_customization, "findViewById(...)") as TextView
        tvFirmwareVerTitle = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_firmware_ver_title, "findViewById(...)") as TextView
        tvRssiTitle = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_rssi_title, "findViewById(...)") as TextView
        tvDeviceModelTitle = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_device_model_title, "findViewById(...)") as TextView
        tvDeviceIdTitle = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_device_id_title, "findViewById(...)") as TextView
        ivBat = DeviceViewHelper.findHcs0528SettingsView(this, R.id.iv_bat, "findViewById(...)") as ImageView
        tvBatTitle = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_bat_title, "findViewById(...)") as TextView
        tvDeviceAddress = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_device_address, "findViewById(...)") as TextView
        tvDeviceAddressTitle = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_device_address_title, "findViewById(...)") as TextView
        rlName = DeviceViewHelper.findHcs0528SettingsView(this, R.id.rl_name, "findViewById(...)") as RelativeLayout
        rlDisplacement = DeviceViewHelper.findHcs0528SettingsView(this, R.id.rl_displacement, "findViewById(...)") as RelativeLayout
        rlCustomization = DeviceViewHelper.findHcs0528SettingsView(this, R.id.rl_customization, "findViewById(...)") as RelativeLayout
        val rlExtra = DeviceViewHelper.findHcs0528SettingsView(this, R.id.rl_extra, "findViewById(...)") as RelativeLayout
        btnDelete = DeviceViewHelper.findHcs0528SettingsView(this, R.id.btn_delete, "findViewById(...)") as ImageButton
        ivChevron3 = DeviceViewHelper.findHcs0528SettingsView(this, R.id.iv_chevron_3, "findViewById(...)") as ImageView
        ivChevron2 = DeviceViewHelper.findHcs0528SettingsView(this, R.id.iv_chevron_2, "findViewById(...)") as ImageView
        ivChevron1 = DeviceViewHelper.findHcs0528SettingsView(this, R.id.iv_chevron_1, "findViewById(...)") as ImageView
        btnBack = DeviceViewHelper.findHcs0528SettingsView(this, R.id.btn_back, "findViewById(...)") as ImageButton
        rlTemperature = DeviceViewHelper.findHcs0528SettingsView(this, R.id.rl_temperature, "findViewById(...)") as RelativeLayout
        tvTemperatureTitle = DeviceViewHelper.findHcs0528SettingsView(this, R.id.tv_temperature_title, "findViewById(...)") as TextView
        cbTemperature = DeviceViewHelper.findHcs0528SettingsView(this, R.id.cb_temperature, "findViewById(...)") as CheckBox

        // Tint the delete button with the theme's background color.
        val context = getHostContext()
        val value = TypedValue()
        // resolveAttribute fills value, and its resourceId is then resolved to a color.
        val color = ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true)
            .getColor(value.resourceId)
        // SRC_IN keeps the icon's shape and replaces its pixels with the resolved color.
        val filter = PorterDuffColorFilter(
            color,
            PorterDuff.Mode.SRC_IN
        )
        btnDelete.setColorFilter(filter)
        tvName.text = subDevice?.displayName
        tvDeviceId.text = subDevice?.did
        var model: String? = subDevice?.displayModel
        // An empty displayModel falls back to model, so "" becomes the raw model. A null
        // displayModel stays null and leaves the field blank.
        if (model != null && model.isEmpty()) {
            model = subDevice?.model
        }
        tvDeviceModel.text = model
        // String concatenation turns the numeric address into text, so 12 becomes "12".
        tvDeviceAddress.text = "" + subDevice?.addr
    }

    fun refreshViews() {
        mainDevice = Business.getMainDevice(mid)
        // Finishing and returning early stops the rest of the method from filling views for a
        // device that is gone. The same applies to the sub-device check below.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mid, addr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        tvName.text = subDevice?.displayName
        tvDeviceId.text = subDevice?.did
        var model = subDevice?.displayModel
        if (model != null && model.isEmpty()) {
            model = subDevice?.model
        }
        tvDeviceModel.text = model
        tvDeviceAddress.text = "" + subDevice?.addr
        val param = subDevice?.param
        // When param is null or empty, both warning objects keep their values from the previous
        // call.
        if (param != null && param.length > 0) {
            // The fourth comma-separated field holds the warning settings.
            val list = param.split(",")
            // Example: "a,b,c,d" splits into four parts, so "d" is parsed. "a,b,c" has only three,
            // so both objects reset to a default WarningBean.
            if (list.size > 3) {
                warningBean = WarningBean.getWarningBeanByParam(list[3])
                    .also { AppLog.d(logTag, "$it") }
                warningConfig = warningBean.copy()
            } else {
                warningBean = WarningBean()
                warningConfig = warningBean.copy()
            }
        }
        // The box is checked when either the high or the low temperature warning is on.
        cbTemperature.setChecked(warningConfig.isHighTempOn || warningConfig.isLowTempOn)
        // devicePanel is reloaded here so RSSI and battery reflect the current state. RSSI shows
        // "0" when the panel is missing or not taken on.
        devicePanel = Business.getSubDevicePanel(
            Business.deviceList,
            mid,
            addr,
            1,
            0
        )
        val rssiStr: String =
            if (devicePanel != null && devicePanel!!.isTakeOn) "" + devicePanel?.rssi else "0"
        tvRssi.text = rssiStr
        val bat = devicePanel?.bat
        // A null bat, 0, or any value above 3 clears the icon. 1, 2 and 3 select full, half and
        // empty.
        when (bat) {
            0 -> ivBat.setImageDrawable(null)

            1 -> ivBat.setImageResource(R.mipmap.ic_g_battery_full)
            2 -> ivBat.setImageResource(R.mipmap.ic_battery_half)
            3 -> ivBat.setImageResource(R.mipmap.ic_g_battery_empty)
            else -> ivBat.setImageDrawable(null)
        }

        tvFirmwareVer.text = subDevice?.softVer
        // Throws if no home is loaded.
        val home = Business.mHome!!
        // Only the home owner or a member with right code 1 may edit the device.
        if (home.owner == 1 || findRightCode(Business) == 1) {
            // The delete button, the three chevrons and the checkbox enabled state always change
            // together.
            btnDelete.setVisibility(View.VISIBLE)
            ivChevron1.setVisibility(View.VISIBLE)
            ivChevron2.setVisibility(View.VISIBLE)
            ivChevron3.setVisibility(View.VISIBLE)
            cbTemperature.setEnabled(true)
        } else {
            btnDelete.setVisibility(View.INVISIBLE)
            ivChevron1.setVisibility(View.INVISIBLE)
            ivChevron2.setVisibility(View.INVISIBLE)
            ivChevron3.setVisibility(View.INVISIBLE)
            cbTemperature.setEnabled(false)
        }
    }

    companion object {
        const val INITIAL_ADDR: Int = 0
    }
}
