/*
 * Shows the settings and live status of one sensor sub device, identified by the "MID" and "addr"
 * arguments, under its main device. onCreate reads the arguments and looks up the main device, sub
 * device and panel through Business. initData creates the presenter, binds every view and fills
 * the fixed device fields. initView wires clicks to SecondSensorSettingsAction codes and so
 * depends on initData having bound the views first. onResume sets localized titles and calls
 * updateView, which rebuilds the state from Business and finishes the host activity once the
 * device is gone; onWait and event bus messages lead back to refreshes.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF

import app.hash.DeviceViewHelper
import ui.device.hcc018frf.FragmentAction
import app.ui.callback.SecondSensorSettingsAction
import org.greenrobot.eventbus.Subscribe
import app.device2.ProductModels
import app.base.AddDeviceCallbackD
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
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
import app.device3.SubDevicePresenter
import app.sensor.actions.SensorTouchListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util3.ViewUtils
import app.bundle.BundleUtils
import theme.ThemeResolver
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements AddDeviceCallbackD, so onConfigReady, onFailed and onWait are its callbacks; the
 * presenter is created in initData and given this fragment as its view.
 */
class SecondSensorSettingsFragment : BaseMvpFragment<SubDevicePresenter>(), AddDeviceCallbackD {
    /**
     * Sub device address read from the "addr" argument in onCreate; together with mid it keys
     * every Business lookup here, and it stays 0 until onCreate runs.
     */
    var addr = 0
    /**
     * Cached lookups; updateView replaces subDevice, mainDevice and devicePanel on each refresh,
     * so earlier values can be stale between refreshes.
     */
    var subDevice: SubDevice? = null
    var devicePanel: DevicePanel? = null
    var mainDevice: MainDevice? = null
    /**
     * All lateinit views are assigned in initData; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvTitle: TextView
    lateinit var tvName: TextView
    lateinit var tvRssi: TextView
    lateinit var tvFirmwareVer: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvDeviceModel: TextView
    lateinit var tvDeviceId: TextView
    lateinit var tvDisplacement: TextView
    lateinit var tvFirmwareVerTitle: TextView
    lateinit var tvRssiTitle: TextView
    lateinit var tvDeviceModelTitle: TextView
    lateinit var tvDeviceIdTitle: TextView
    lateinit var tvAssociatedController: TextView
    lateinit var ivBat: ImageView
    lateinit var tvBatTitle: TextView
    lateinit var tvControllerName: TextView
    lateinit var tvDeviceAddress: TextView
    lateinit var tvDeviceAddressTitle: TextView
    lateinit var tvRelayComm: TextView
    lateinit var divider: View
    lateinit var rlName: RelativeLayout
    lateinit var rlDisplacement: RelativeLayout
    lateinit var rlAssociatedController: RelativeLayout
    lateinit var rlRelayComm: RelativeLayout
    lateinit var cbRelayComm: CheckBox
    lateinit var llSoilType: LinearLayout
    lateinit var rlSoilType: RelativeLayout
    lateinit var tvSoilType: TextView
    lateinit var rlCorrection: RelativeLayout
    lateinit var tvCorrection: TextView
    lateinit var btnDelete: ImageButton
    lateinit var ivChevron4: ImageView
    lateinit var ivChevron3: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron1: ImageView
    lateinit var btnBack: ImageButton
    lateinit var tvCustomization: TextView
    lateinit var rlCustomization: RelativeLayout
    lateinit var ivRssiTitleHelp: ImageView
    lateinit var ivRssi: ImageView
    /**
     * Set by updateView: true when at least one controller is linked to this address, false when
     * none is; it keeps its last value if the main device lookup fails.
     */
    var hasControllerLinked = false
    /**
     * Monitor object that updateView holds while it writes hasControllerLinked and the controller
     * related views together.
     */
    val lock = Any()
    /**
     * Main device id from the "MID" argument; it defaults to "" when the key is missing.
     */
    var mid: String = ""

    /**
     * Runs on the main thread because of ThreadMode.MAIN; any other action falls into the empty
     * else branch and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Only messages that pass this check with "msg" and "multi" are handled. Status changes
        // and home updates are posted as FragmentAction with codes 0 and 1, not run inline.
        if (BundleUtils.isEventMessage(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> postRunnable(FragmentAction(this, 0))
                Action.UPDATE_HOME_FRAGMENT  -> postRunnable(FragmentAction(this, 1))
                else -> {}
            }
        }
    }

    /**
     * Takes the first step (index 0) of the config and looks up the main device again; if the main
     * device is gone, nothing is started. The bundle carries the step, the config, MID, iot_id and
     * device_id, where device_id falls back to "0" when subDevice is null, and is passed to
     * AddSubDeviceStepFragment inside SmartConfigActivity.
     */
    override fun onConfigReady(addDeviceConfig: AddDeviceConfigBean) {
        val stepBean = GatewayHelper.configStepAt(addDeviceConfig, "get(...)", 0) as AddDeviceStep
        val mainDevice = Business.getMainDevice(mid)
        if (mainDevice != null) {
            // Starts from a bundle built by BundleUtils.newIntBundle from 1 and the
            // "add_device_branch" key.
            val args = BundleUtils.newIntBundle(1, "add_device_branch")
            GatewayHelper.putStepAndConfig(stepBean, args, "add_device_step", "add_device_config", addDeviceConfig)
            args.putString("MID", mainDevice.mid)
            args.putString("iot_id", mainDevice.iotId)
            args.putString("device_id", subDevice?.did ?: "0")
            startActivity(QMUIFragmentActivity.intentOf(hostContext, SmartConfigActivity::class.java, AddSubDeviceStepFragment::class.java, args))
        }
    }

    /**
     * Finishes the host activity only when AppUtils.getBaseActivity returns one; otherwise the
     * call does nothing.
     */
    fun onClose() {
        AppUtils.getBaseActivity(this)?.finish()
    }

    /**
     * Resets the name label to the stored displayName whatever name came in; with a null subDevice
     * the safe call passes null and the TextView shows empty text.
     */
    override fun onFailed(name: String) {
        tvName.text = subDevice?.displayName
    }

    override fun getLayoutId(): Int = 2131493133

    /**
     * Each SecondSensorSettingsAction gets this fragment and a code from 1 to 9 that identifies
     * the tapped control, so adding a control means adding a new code here and in its handler.
     */
    override fun initView() {
        ViewUtils.setOnClick(btnBack, SecondSensorSettingsAction(this, 1))
        ViewUtils.setOnClick(rlName, SecondSensorSettingsAction(this, 2))
        ViewUtils.setOnClick(rlCustomization, SecondSensorSettingsAction(this, 3))
        ViewUtils.setOnClick(ivRssiTitleHelp, SecondSensorSettingsAction(this, 4))
        ViewUtils.setOnClick(rlDisplacement, SecondSensorSettingsAction(this, 5))
        // The relay checkbox gets a touch listener with code 1 instead of a click action like the
        // other controls.
        cbRelayComm.setOnTouchListener(SensorTouchListener(this, 1))
        ViewUtils.setOnClick(rlSoilType, SecondSensorSettingsAction(this, 6))
        ViewUtils.setOnClick(rlCorrection, SecondSensorSettingsAction(this, 7))
        ViewUtils.setOnClick(rlAssociatedController, SecondSensorSettingsAction(this, 8))
        ViewUtils.setOnClick(btnDelete, SecondSensorSettingsAction(this, 9))
    }

    /**
     * requireArguments throws IllegalStateException when the fragment has no arguments. getInt
     * returns 0 for a missing "addr". None of the lookups are null-checked here, because
     * updateView checks them later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr")
        mainDevice = Business.getMainDevice(mid)
        subDevice = Business.getSubDevice(mid, addr)
        // The panel is looked up here first. updateView fetches it again on every refresh.
        devicePanel = Business.getSubDevicePanel(Business.deviceList, mid, addr, 1, 0)

    }

    /**
     * Titles are set again on every resume, before updateView, so each return to the screen shows
     * the current localized text and fresh device state.
     */
    override fun onResume() {
        super.onResume()
        // Attaches the presenter view again on each resume, as initData also does after creating
        // the presenter.
        presenter.view = this

        tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_NAME)
        tvCustomization.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvDeviceIdTitle.text = LocaleText.getText(StringKey.DEVICE_ID)
        tvDeviceModelTitle.text = LocaleText.getText(StringKey.DEVICE_MODEL)
        tvDeviceAddressTitle.text = LocaleText.getText(StringKey.DEVICE_ADDRESS)
        tvAssociatedController.text = LocaleText.getText(StringKey.SENSOR_SETTINGS_CONTROLLER)
        tvRelayComm.text = LocaleText.getText(StringKey.SENSOR_SETTINGS_RELAY_COMMUNICATION)
        tvBatTitle.text = LocaleText.getText(StringKey.DEVICE_BAT)
        tvRssiTitle.text = LocaleText.getText(StringKey.DEVICE_RF_RSSI)
        tvFirmwareVerTitle.text = LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION)
        tvDisplacement.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        tvSoilType.text = LocaleText.getText(StringKey.DEVICE_SOIL_TYPE)
        tvCorrection.text = LocaleText.getText(StringKey.DEVICE_CORRECTION)
        updateView()
    }

    /**
     * Must run before initView and onResume, because both use the lateinit views bound here. Each
     * lookup is cast to its widget type, so an id that points to a different widget type fails
     * with ClassCastException.
     */
    override fun initData() {

        presenter = SubDevicePresenter()
        presenter.view = this
        tvTitle = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_title, "findViewById(...)") as TextView
        tvName = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_name, "findViewById(...)") as TextView
        tvRssi = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_rssi, "findViewById(...)") as TextView
        tvFirmwareVer =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_firmware_ver, "findViewById(...)") as TextView
        tvNameTitle =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_name_title, "findViewById(...)") as TextView
        tvDeviceModel =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_device_model, "findViewById(...)") as TextView
        tvDeviceId =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_device_id, "findViewById(...)") as TextView
        tvDisplacement =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_displacement, "findViewById(...)") as TextView
        tvFirmwareVerTitle =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_firmware_ver_title, "findViewById(...)") as TextView
        tvRssiTitle =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_rssi_title, "findViewById(...)") as TextView
        tvDeviceModelTitle =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_device_model_title, "findViewById(...)") as TextView
        tvDeviceIdTitle =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_device_id_title, "findViewById(...)") as TextView
        tvAssociatedController =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_associated_controller_title, "findViewById(...)") as TextView
        ivBat = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.iv_second_sensor_settings_bat, "findViewById(...)") as ImageView
        tvBatTitle =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_bat_title, "findViewById(...)") as TextView
        tvControllerName =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_controller_name, "findViewById(...)") as TextView
        tvDeviceAddress =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_device_address, "findViewById(...)") as TextView
        tvDeviceAddressTitle =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_device_address_title, "findViewById(...)") as TextView
        tvRelayComm =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_relay_communication, "findViewById(...)") as TextView
        // The divider is kept as a plain View, so no cast is needed.
        divider = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.divider_second_sensor_settings, "findViewById(...)")
        rlName =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.rl_second_sensor_settings_name, "findViewById(...)") as RelativeLayout
        rlDisplacement =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.rl_second_sensor_settings_displacement, "findViewById(...)") as RelativeLayout
        rlAssociatedController =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.rl_second_sensor_settings_associated_controller, "findViewById(...)") as RelativeLayout
        rlRelayComm =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.rl_second_sensor_settings_relay_communication, "findViewById(...)") as RelativeLayout
        cbRelayComm =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.cb_second_sensor_settings_relay_communication, "findViewById(...)") as CheckBox
        llSoilType =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.ll_second_sensor_settings_soil_type, "findViewById(...)") as LinearLayout
        rlSoilType =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.rl_second_sensor_settings_soil_type, "findViewById(...)") as RelativeLayout
        tvSoilType =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_soil_type, "findViewById(...)") as TextView
        rlCorrection =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.rl_second_sensor_settings_correction, "findViewById(...)") as RelativeLayout
        tvCorrection =
                DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_correction, "findViewById(...)") as TextView
        btnDelete = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.btn_second_sensor_settings_delete, "findViewById(...)") as ImageButton
        ivChevron2 = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.iv_second_sensor_settings_chevron2, "findViewById(...)") as ImageView
        ivChevron1 = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.iv_second_sensor_settings_chevron1, "findViewById(...)") as ImageView
        btnBack = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.btn_second_sensor_settings_back, "findViewById(...)") as ImageButton
        ivChevron4 = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.iv_second_sensor_settings_chevron4, "findViewById(...)") as ImageView
        ivChevron3 = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.iv_second_sensor_settings_chevron3, "findViewById(...)") as ImageView
        tvCustomization = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.tv_second_sensor_settings_customization, "findViewById(...)") as TextView
        rlCustomization = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.rl_second_sensor_settings_customization, "findViewById(...)") as RelativeLayout
        ivRssiTitleHelp = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.iv_second_sensor_settings_rssi_title_help, "findViewById(...)") as ImageView
        ivRssi = DeviceViewHelper.findSecondSensorSettingsView(this, R.id.iv_second_sensor_settings_rssi, "findViewById(...)") as ImageView
        // Tint the delete button with the theme's background color attribute
        val context = hostContext
        val value = TypedValue()
        // resolveAttribute fills value, and the color is then read from the resource that
        // value.resourceId points to, so the theme attribute must reference a color resource.
        val color = ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true).getColor(value.resourceId)
        // SRC_IN keeps the icon's shape and alpha and replaces its pixels with the resolved color.
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        btnDelete.setColorFilter(filter)

        tvName.text = subDevice?.displayName
        tvDeviceId.text = subDevice?.did
        // An empty displayModel falls back to the raw model. For example displayModel "" gives
        // model, while a null displayModel stays null and the label shows empty.
        var model = subDevice?.displayModel
        if (model != null && model.isEmpty()) {
            model = subDevice?.model
        }
        tvDeviceModel.text = model
        // With a null subDevice the safe call yields null, and toString() turns it into the text
        // "null".
        tvDeviceAddress.text = subDevice?.addr.toString()
    }

    /**
     * Full refresh, called from onResume and onWait. If either the main device or the sub device
     * no longer exists in Business, the host activity is finished and the method returns before
     * touching any view.
     */
    fun updateView() {
        Logger2.logError(logTag, "updateView")
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mid, addr)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // Same fields and the same empty-model fallback as in initData, now read from the freshly
        // fetched subDevice.
        tvName.text = subDevice!!.displayName
        tvDeviceId.text = subDevice!!.did
        var model = subDevice!!.displayModel
        if (model != null && model.isEmpty()) {
            model = subDevice!!.model
        }
        tvDeviceModel.text = model
        tvDeviceAddress.text = subDevice!!.addr.toString()

        // A local lookup that shadows the field. The controller section is only updated when this
        // returns non-null; otherwise it keeps its previous state.
        val mainDevice = Business.getMainDevice(mid)
        if (mainDevice != null) {
            // A non-empty list means at least one controller is linked to this sensor address.
            val controllerByLinked = Business.getControllerByLinked(mainDevice, addr)
            if (controllerByLinked.isNotEmpty()) {
                synchronized(lock) {
                    hasControllerLinked = true
                    tvControllerName.text = ""
                    ivChevron4.visibility = View.VISIBLE
                    // Relay communication is only offered when one of these controller models is linked
                    var isThermostat = false
                    // Stops at the first match. For example, linked controllers [other, HTV203]
                    // set isThermostat on the second item, while a list with none of the five
                    // pcodes hides the relay row.
                    if (controllerByLinked.isNotEmpty()) {
                        for (device in controllerByLinked) {
                            if (device.pcode == ProductModels.thermostatHtv103Frf.pCode
                                || device.pcode == ProductModels.thermostatHtv203Frf.pCode
                                || device.pcode == ProductModels.thermostatHtv0540Frf.pCode
                                || device.pcode == ProductModels.thermostatHtv405Frf.pCode
                                || device.pcode == ProductModels.panelHtp115Frf.pCode
                            ) {
                                isThermostat = true
                                break
                            }
                        }
                    }
                    rlRelayComm.visibility = if (isThermostat) View.VISIBLE else View.GONE
                }
            } else {
                // With no linked controller, the name shows the DEVICE_BAT_NONE text and the
                // chevron and relay row are hidden.
                synchronized(lock) {
                    hasControllerLinked = false
                    tvControllerName.text = LocaleText.getText(StringKey.DEVICE_BAT_NONE)
                    ivChevron4.visibility = View.GONE
                    rlRelayComm.visibility = View.GONE
                }
            }
        }
        // Relay counts as on unless the parameter is exactly "00". For example "01" and null both
        // check the box, because null != "00" is true in Kotlin.
        val relayComm = subDevice!!.relayCommParam != "00"
        cbRelayComm.isChecked = relayComm
        // The soil type section follows the sub device's supportSensorSoilType flag on every
        // refresh.
        if (subDevice!!.supportSensorSoilType) {
            llSoilType.visibility = View.VISIBLE
        } else {
            llSoilType.visibility = View.GONE
        }

        // Hides the correction row only for these two model codes; for other models this method
        // leaves the row's visibility unchanged.
        if (subDevice!!.modelCode == ProductModels.sensorHcs024FrfV1.modelCode || subDevice!!.modelCode == ProductModels.sensorHcs026Frf.modelCode) {
            rlCorrection.visibility = View.GONE;
        }
        val deviceList = Business.deviceList
        // Both panels are read from the same deviceList snapshot, so their online states are
        // compared consistently.
        val mainDevicePanel = Business.getMainDevicePanel(deviceList, mid)
        devicePanel = Business.getSubDevicePanel(deviceList, mid, addr, 1, 0)

        // Offline means either panel is missing or either one is not isTakeOn. In that case the
        // signal shows "--dBm", and only battery level 3 keeps its icon.
        if (devicePanel == null || !devicePanel!!.isTakeOn || mainDevicePanel == null || !mainDevicePanel.isTakeOn) {
            ivRssi.setSignalStrength(null, SignalType.RF)
            tvRssi.text = "--dBm"
            if (devicePanel != null && devicePanel!!.bat == 3) {
                ivBat.setImageResource(2131689787)
            } else {
                ivBat.setImageDrawable(null)
            }
        } else {
            // A raw rssi is used when isDpStatus is set; otherwise the stored value is converted
            // through AppUtils.calcSensorValue before display.
            var rssi: Int =
                    if (devicePanel!!.isDpStatus) devicePanel!!.rssi else AppUtils.calcSensorValue(
                            devicePanel!!.rssi
                    )
            ivRssi.setSignalStrength(rssi, SignalType.RF)
            // A second reading is added after a slash. For example rssi -70 with rssi2 "-65" gives
            // "-70/-65dBm", and a null or empty rssi2 gives "-70dBm".
            val rssi2 = devicePanel!!.rssi2
            var rssi2Text = ""
            if (!rssi2.isNullOrEmpty()) {
                rssi2Text = "/$rssi2"
            }
            tvRssi.text = "${rssi}$rssi2Text" + "dBm"
            // Battery levels 1, 2 and 3 each get their own icon; 0 and any other value clear the
            // image.
            when (devicePanel!!.bat) {
                0 -> {
                    ivBat.setImageDrawable(null)
                }

                1-> {
                    ivBat.setImageResource(2131689685)
                }

                2 -> {
                    ivBat.setImageResource(2131689746)
                }

                3 -> {
                    ivBat.setImageResource(2131689787)
                }

                else -> {
                    ivBat.setImageDrawable(null)
                }
            }
        }




        // The firmware version is shown whether or not the device is online.
        tvFirmwareVer.text = subDevice!!.softVer

        // Only the home owner or a member with right code 1 may edit or delete the device
        val mHome = Business.mHome
        val owner = mHome?.owner
        // && binds tighter than ||, so this reads as (home present and owner == 1) or (home
        // present and rightCode == 1). For example owner 0 with rightCode 1 still allows editing.
        if (mHome != null && owner != null && owner == 1 || mHome != null
                && mHome.rightCode != null && mHome.rightCode == 1
        ) {
            btnDelete.visibility = View.VISIBLE
            ivChevron1.visibility = View.VISIBLE
            ivChevron2.visibility = View.VISIBLE
            ivChevron3.visibility = View.VISIBLE
            cbRelayComm.isEnabled = true
        } else {
            // INVISIBLE instead of GONE keeps the controls' space, so the layout does not shift
            // between permission levels.
            btnDelete.visibility = View.INVISIBLE
            ivChevron1.visibility = View.INVISIBLE
            ivChevron2.visibility = View.INVISIBLE
            ivChevron3.visibility = View.INVISIBLE
            // For read-only users the relay checkbox is disabled as well as the edit controls
            // being hidden.
            cbRelayComm.isEnabled = false
        }
    }

    /**
     * This callback only redraws the screen from the current Business state through updateView.
     */
    override fun onWait() {
        updateView()
    }

    companion object {
        /**
         * Compile-time constant 0, reachable as SecondSensorSettingsFragment.defaultIndex without
         * an instance.
         */
        const val defaultIndex = 0
    }
}
