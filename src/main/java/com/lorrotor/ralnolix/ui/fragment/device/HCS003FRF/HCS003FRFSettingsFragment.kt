/*
 * Shows and drives the settings screen for one sub-device, found by the "MID" and "addr" fragment
 * arguments. onCreate reads those arguments and looks the device up through Business. initData
 * creates the presenter, binds every view and tints the delete button. initView then attaches
 * click handlers to those views, so initData has to run first or the lateinit fields throw. Each
 * onResume sets the localized titles and calls refreshView, which reloads the device and fills in
 * name, id, model, address, RSSI, firmware and power-on state. EventBus messages either request a
 * dialog or post a refresh-style action onto the UI thread.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.setSignalStrength
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.base.DeviceSettingsView
import app.device.DialogRequestHelper
import app.dispatch.ActionRunnable
import app.dispatch.SettingsActionHandler
import app.checks.EventMsgChecks
import org.greenrobot.eventbus.ThreadMode
import app.device3.HCS003FRFSettingsPresenter
import theme.ThemeResolver
import app.util2.AppUtils
import app.util2.ColorKey
import app.util2.LocaleText
import app.util2.StringKey
import views.FragmentViews
import app.util3.ViewUtils

/**
 * Fragment bound to HCS003FRFSettingsPresenter; it also serves as the presenter's
 * DeviceSettingsView, and onResume reattaches it as that view.
 */
class HCS003FRFSettingsFragment : BaseMvpFragment<HCS003FRFSettingsPresenter>(), DeviceSettingsView {
    lateinit var tvTitle: TextView
    lateinit var tvName: TextView
    lateinit var tvRssi: TextView
    lateinit var tvFirmwareVer: TextView
    lateinit var tvNameTitle: TextView
    lateinit var tvCustomization: TextView
    lateinit var tvDeviceId: TextView
    lateinit var tvDeviceIdTitle: TextView
    lateinit var tvDeviceModel: TextView
    lateinit var tvDeviceModelTitle: TextView
    lateinit var tvDisplacement: TextView
    lateinit var tvFirmwareVerTitle: TextView
    lateinit var tvRssiTitle: TextView
    lateinit var tvPowerOnStateTitle: TextView
    lateinit var tvPowerOnState: TextView
    lateinit var tvDeviceAddress: TextView
    lateinit var tvDeviceAddressTitle: TextView
    lateinit var rlName: RelativeLayout
    lateinit var divider: View
    lateinit var rlCustomization: RelativeLayout
    lateinit var rlDisplacement: RelativeLayout
    lateinit var rlPowerOnState: RelativeLayout
    lateinit var btnDelete: ImageButton
    lateinit var ivChevron1: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron3: ImageView
    lateinit var ivChevron4: ImageView
    lateinit var btnBack: ImageButton
    lateinit var ivRssi: ImageView
    lateinit var llRssi: LinearLayout
    lateinit var ivRssiTitleHelp: ImageView

    /**
     * Main-device id taken from the "MID" argument; empty if the argument is absent.
     */
    var mid: String = ""
    /**
     * Sub-device address taken from the "addr" argument; Bundle.getInt yields 0 if it is absent.
     */
    var deviceAddr: Int = 0

    /**
     * Cached lookups filled by loadDevice and replaced on every refreshView, so they follow the
     * current Business data.
     */
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    var devicePanel: DevicePanel? = null

    var lastClickTime: Long = 0
    var isUpdating: Boolean = false

    /**
     * Delivered on the main thread by EventBus, and only for messages that pass
     * EventMsgChecks.matches with "msg" and "multi". Other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (EventMsgChecks.matches(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_STATUS_CHANGE
                || msg.action == Action.UPDATE_STATUS_COMPLETE
            ) {
                // Both update-status actions hand the same handler code 2 to DialogRequestHelper.
                DialogRequestHelper.request(
                    hostContext,
                    SettingsActionHandler(this, 2)
                )
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                // Posts an ActionRunnable with code 0, the same code the llRssi click uses.
                runOnUi(ActionRunnable(this, 0))
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.hcs003_frf_settings_fragment

    /**
     * Each clickable area gets a SettingsActionHandler holding this fragment and its own integer
     * code; the handler decides the action from that code.
     */
    override fun initView() {
        ViewUtils.setOnClick(btnBack, SettingsActionHandler(this, 3))
        ViewUtils.setOnClick(rlName, SettingsActionHandler(this, 4))
        ViewUtils.setOnClick(
            rlCustomization,
            SettingsActionHandler(this, 5)
        )
        ViewUtils.setOnClick(
            rlPowerOnState,
            SettingsActionHandler(this, 6)
        )
        ViewUtils.setOnClick(ivRssiTitleHelp, SettingsActionHandler(this, 7))
        ViewUtils.setOnClick(
            rlDisplacement,
            SettingsActionHandler(this, 8)
        )
        ViewUtils.setOnClick(btnDelete, SettingsActionHandler(this, 9))
        ViewUtils.setOnClick(llRssi, SettingsActionHandler(this, 0))
    }

    /**
     * requireArguments throws IllegalStateException if the fragment was created without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        deviceAddr = requireArguments().getInt("addr")
        // loadDevice touches no views, so it can run here before initData binds them, and it can
        // finish the activity early.
        loadDevice()
    }

    override fun onResume() {
        super.onResume()
        // Reassigned on each resume so the presenter points at this instance again.
        getPresenter().view = this
        tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_NAME)
        tvCustomization.text =
            LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvDeviceIdTitle.text = LocaleText.getText(StringKey.DEVICE_ID)
        tvDeviceModelTitle.text = LocaleText.getText(StringKey.DEVICE_MODEL)
        tvDeviceAddressTitle.text = LocaleText.getText(StringKey.DEVICE_ADDRESS)
        tvPowerOnStateTitle.text =
            LocaleText.getText(StringKey.WIFI_SOCKET_POWER_ON_STATE)
        tvRssiTitle.text = LocaleText.getText(StringKey.DEVICE_RF_RSSI)
        tvFirmwareVerTitle.text = LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION)
        tvDisplacement.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        // Runs after the titles are set, so refreshView only fills in the data values.
        refreshView()
    }

    override fun initData() {
        // The presenter is created here, which is why initData must run before any getPresenter()
        // call.
        presenter = HCS003FRFSettingsPresenter()
        getPresenter().view = this
        // Each lookup is cast to the declared widget type; a layout with a different widget type
        // under the same id throws ClassCastException here.
        tvTitle = FragmentViews.find(this, R.id.tv_title, "findViewById(...)") as TextView
        tvName = FragmentViews.find(this, R.id.tv_name, "findViewById(...)") as TextView
        tvRssi = FragmentViews.find(this, R.id.tv_rssi, "findViewById(...)") as TextView
        tvFirmwareVer = FragmentViews.find(this, R.id.tv_firmware_ver, "findViewById(...)") as TextView
        tvNameTitle = FragmentViews.find(this, R.id.tv_name_title, "findViewById(...)") as TextView
        tvDeviceModel = FragmentViews.find(this, R.id.tv_device_model, "findViewById(...)") as TextView
        tvDeviceId = FragmentViews.find(this, R.id.tv_device_id, "findViewById(...)") as TextView
        tvDisplacement = FragmentViews.find(this, R.id.tv_displacement, "findViewById(...)") as TextView
        tvFirmwareVerTitle = FragmentViews.find(this, R.id.tv_firmware_ver_title, "findViewById(...)") as TextView
        tvRssiTitle = FragmentViews.find(this, R.id.tv_rssi_title, "findViewById(...)") as TextView
        tvDeviceModelTitle = FragmentViews.find(this, R.id.tv_device_model_title, "findViewById(...)") as TextView
        tvDeviceIdTitle = FragmentViews.find(this, R.id.tv_device_id_title, "findViewById(...)") as TextView
        tvPowerOnStateTitle = FragmentViews.find(this, R.id.tv_power_on_state_title, "findViewById(...)") as TextView
        tvPowerOnState = FragmentViews.find(this, R.id.tv_power_on_state, "findViewById(...)") as TextView
        tvDeviceAddress = FragmentViews.find(this, R.id.tv_device_address, "findViewById(...)") as TextView
        tvDeviceAddressTitle = FragmentViews.find(this, R.id.tv_device_address_title, "findViewById(...)") as TextView
        // Kept as a plain View, so no cast is needed.
        divider = FragmentViews.find(this, R.id.divider, "findViewById(...)")
        rlName = FragmentViews.find(this, R.id.rl_name, "findViewById(...)") as RelativeLayout
        rlDisplacement = FragmentViews.find(this, R.id.rl_displacement, "findViewById(...)") as RelativeLayout
        tvCustomization = FragmentViews.find(this, R.id.tv_customization, "findViewById(...)") as TextView
        rlCustomization = FragmentViews.find(this, R.id.rl_customization, "findViewById(...)") as RelativeLayout
        rlPowerOnState = FragmentViews.find(this, R.id.rl_power_on_state, "findViewById(...)") as RelativeLayout
        btnDelete = FragmentViews.find(this, R.id.btn_delete, "findViewById(...)") as ImageButton
        ivChevron4 = FragmentViews.find(this, R.id.iv_chevron4, "findViewById(...)") as ImageView
        ivChevron3 = FragmentViews.find(this, R.id.iv_chevron3, "findViewById(...)") as ImageView
        ivChevron2 = FragmentViews.find(this, R.id.iv_chevron2, "findViewById(...)") as ImageView
        ivChevron1 = FragmentViews.find(this, R.id.iv_chevron1, "findViewById(...)") as ImageView
        btnBack = FragmentViews.find(this, R.id.btn_back, "findViewById(...)") as ImageButton
        ivRssiTitleHelp = FragmentViews.find(this, R.id.iv_rssi_title_help, "findViewById(...)") as ImageView
        ivRssi = FragmentViews.find(this, R.id.iv_rssi, "findViewById(...)") as ImageView
        llRssi = FragmentViews.find(this, R.id.ll_rssi, "findViewById(...)") as LinearLayout

        val context = hostContext
        // The background colour key resolves to the theme attribute below
        val colorKey = ColorKey.APP_BACKGROUND_COLOR
        // resolve is called with true (resolve references), so typedValue.resourceId names the
        // colour resource behind the theme attribute, and getColor reads that resource.
        val typedValue = TypedValue()
        val color =
            ThemeResolver.resolve(
                context,
                R.attr.app_background_color,
                typedValue,
                true
            ).getColor(typedValue.resourceId)
        // SRC_IN keeps the icon's alpha shape but paints all its visible pixels in the background
        // colour.
        val porterDuffColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        btnDelete.colorFilter = porterDuffColorFilter
    }

    /** Reloads the device data and closes the screen if the device or its panel is gone. */
    fun loadDevice() {
        // The three lookups run before any null check, so all fields are replaced even if the
        // activity then finishes.
        mainDevice = Business.getMainDevice(mid)
        subDevice = Business.getSubDevice(mid, deviceAddr)
        devicePanel = Business.getSubDevicePanel(
            Business.deviceList, mid, deviceAddr, 1, 0
        )
        // The checks run in order and the first missing object finishes the host activity. If
        // getBaseActivity returns null, nothing is finished and the method simply returns.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        if (devicePanel == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
    }

    /**
     * Calls loadDevice each time, so the screen reflects Business state at the moment of the call
     * and not what it was at creation.
     */
    fun refreshView() {
        loadDevice()
        tvName.text = subDevice?.name
        tvDeviceId.text = subDevice?.did
        var displayModel: String? = subDevice?.displayModel
        // Only an empty display model falls back to the raw model; a null one stays null. For
        // example, displayModel "" with model "M" shows "M".
        if (displayModel != null && displayModel.length == 0) {
            displayModel = subDevice?.model
        }
        tvDeviceModel.text = displayModel
        tvDeviceAddress.text = subDevice?.addr.toString()
        val mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, mid)
        // RSSI is shown only when both the sub-device panel and the main-device panel report
        // isTakeOn true; a missing panel counts as false.
        if (devicePanel?.isTakeOn == true && mainDevicePanel?.isTakeOn == true) {
            val valueForUI: Int
            // With isDpStatus the stored rssi is shown as is; otherwise it goes through
            // AppUtils.calcSensorValue first.
            if (devicePanel!!.isDpStatus) {
                valueForUI = devicePanel!!.rssi
            } else {
                valueForUI = AppUtils.calcSensorValue(devicePanel!!.rssi)
            }
            ivRssi.setSignalStrength(valueForUI, SignalType.RF)
            val rssi2Text: String = devicePanel!!.rssi2
            // The text joins the value, an optional "/rssi2" part and "dBm". A value of -70 with
            // rssi2 "-65" gives "-70/-65dBm"; with an empty rssi2 it gives "-70dBm".
            val sb = StringBuilder()
            sb.append(valueForUI)
            sb.append(if (rssi2Text.length > 0) "/$rssi2Text" else "")
            sb.append("dBm")
            tvRssi.text = sb.toString()
        } else {
            // A null strength clears the signal icon while the text shows the placeholder "--dBm".
            ivRssi.setSignalStrength(null, SignalType.RF)
            tvRssi.text = "--dBm"
        }
        tvFirmwareVer.text = subDevice?.softVer
        // Chevrons and the delete button show for the home owner or rightCode 1; INVISIBLE
        // hides them but keeps their layout space.
        if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
            ivChevron1.visibility = View.VISIBLE
            ivChevron2.visibility = View.VISIBLE
            ivChevron3.visibility = View.VISIBLE
            ivChevron4.visibility = View.VISIBLE
            btnDelete.visibility = View.VISIBLE
        } else {
            ivChevron1.visibility = View.INVISIBLE
            ivChevron2.visibility = View.INVISIBLE
            ivChevron3.visibility = View.INVISIBLE
            ivChevron4.visibility = View.INVISIBLE
            btnDelete.visibility = View.INVISIBLE
        }
        // Port 1 parameter holds the power-on state as a hex value
        val portParamByPort = subDevice?.getPortParamByPort(1) ?: "00"
        try {
            // The value is parsed as base 16, so "00" shows off, while "01" or "0A" (10) show on.
            if (portParamByPort.toInt(16) == 0) {
                tvPowerOnState.text = LocaleText.getText(StringKey.STATE_OFF)
            } else {
                tvPowerOnState.text = LocaleText.getText(StringKey.STATE_ON)
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            tvPowerOnState.text = LocaleText.getText(StringKey.STATE_OFF)
        }
    }

    companion object {
        @JvmField
        val defaultValue: Int = 0
    }
}
