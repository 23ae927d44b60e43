/*
 * Shows the settings page for one gateway, chosen by the "MID" and "addr" fragment arguments, and
 * fills its labels, values and timing checkbox from the records Business returns. onCreate reads
 * the arguments and loads the records, initData finds and styles every view, and initView attaches
 * a handler to each tappable one. onResume then redraws through refreshUi and quietly asks the
 * gateway for its signal strength. Taps and event-bus messages go to
 * HWG004WRFSettingsClickListener instances, and network results go to GatewayUpdateCallback2; each
 * is built with this fragment or presenter and an int. Chevrons, the delete button and the update
 * hint show only when the current home's owner or rightCode is 1.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.sensor.actions.TouchFeedbackListener
import app.device.DialogRequestHelper
import org.greenrobot.eventbus.Subscribe
import device.ui.handlers.HWG004WRFSettingsClickListener
import device.ui.handlers.ThemedUnderlineSizeSpan
import app.base.EmptyMarkerW
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import app.bundle.BundleUtils
import app.device3.ActionConsumer2
import app.device3.DispatchConsumer
import app.device3.GatewayUpdateCallback2
import app.device3.GatewayUpdatePresenter
import contract.GatewaySettingsView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.setSignalStrength
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Acts as the GatewaySettingsView for a GatewayUpdatePresenter that initData creates and onResume
 * reattaches. All device state is held in the mutable fields below and reread from Business on
 * every refresh.
 */
class HWG004WRFSettingsFragment : BaseMvpFragment<GatewayUpdatePresenter>(), EmptyMarkerW, GatewaySettingsView {

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Main device key taken from the "MID" argument in onCreate. It is used for every Business
     * lookup here and is sent as "mid" in the RSSI request.
     */
    var mid: String = ""
    /**
     * Sub device address from the "addr" argument; both this default and the argument fallback are
     * 1. It only selects the sub device, because the RSSI request always sends addr 0.
     */
    var addr: Int = 1
    /**
     * The main and sub device records are replaced on each loadDevice call. A null record makes
     * the host activity finish, and refreshUi reads both only through safe calls.
     */
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null

    /**
     * Every lateinit view below is assigned in initData. Reading one earlier throws
     * UninitializedPropertyAccessException, so initView and refreshUi depend on initData having
     * run.
     */
    lateinit var deleteButton: Button
    lateinit var chevronIcon1: ImageView
    lateinit var chevronIcon2: ImageView
    lateinit var chevronIcon3: ImageView
    lateinit var chevronIcon4: ImageView
    lateinit var chevronIcon5: ImageView
    lateinit var chevronIcon6: ImageView
    lateinit var backButton: ImageButton

    lateinit var nameRow: RelativeLayout
    lateinit var customizationRow: RelativeLayout
    lateinit var checkUpdateRow: RelativeLayout
    lateinit var displacementRow: RelativeLayout
    lateinit var powerOnStateRow: RelativeLayout
    lateinit var receiveChannelRow: RelativeLayout

    lateinit var titleText: TextView
    lateinit var nameTitleText: TextView
    lateinit var customizationText: TextView
    lateinit var deviceIdTitleText: TextView
    lateinit var deviceModelTitleText: TextView
    lateinit var macTitleText: TextView
    lateinit var rssiTitleText: TextView
    lateinit var powerOnStateTitleText: TextView
    lateinit var receiveChannelTitleText: TextView
    lateinit var firmwareVerTitleText: TextView
    lateinit var displacementText: TextView
    lateinit var updateHintText: TextView
    lateinit var nameText: TextView
    lateinit var deviceIdText: TextView
    lateinit var deviceModelText: TextView
    lateinit var firmwareVerText: TextView
    lateinit var macText: TextView
    lateinit var rssiText: TextView
    lateinit var powerOnStateText: TextView
    lateinit var receiveChannelText: TextView
    lateinit var timingSwitchTitleText: TextView
    lateinit var autoTimingHelpIcon: ImageView
    lateinit var timingSwitchCheckBox: CheckBox
    lateinit var manualTimingRow: RelativeLayout
    lateinit var manualTimingTitleText: TextView
    lateinit var receiveChannelHelpIcon: ImageView
    lateinit var rssiHelpIcon: ImageView
    lateinit var rssiIcon: ImageView
    lateinit var rssiRow: LinearLayout

    /**
     * While true, the update hint shows the updating text instead of the check-updates text.
     * refreshUi keeps it true only as long as the firmware version has not changed since the
     * previous refresh.
     */
    var isUpdating: Boolean = false
    /**
     * Firmware version recorded at the end of the last refreshUi. The next refresh compares
     * against it to detect a finished update.
     */
    var lastSoftVer: String? = null
    /**
     * Passed to Business.canOperateRssi as the basis for deciding whether another RSSI request is
     * allowed yet.
     */
    var rssiCheckTime: Long = 0
    /**
     * Blocks overlapping RSSI requests. It is set just before a request is sent and cleared in
     * doFinally whether the request succeeds, fails or is disposed.
     */
    var rssiRequestSent: Boolean = false

    /**
     * Handles only messages that BundleUtils.isTarget accepts for "msg" and "multi". Update status
     * changes and completions post one listener, a home-fragment update posts another, and all
     * other actions are ignored.
     */
    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        if (!BundleUtils.isTarget(msg, "msg", "multi")) return
        when (msg.action) {
            Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> {
                DialogRequestHelper.post(getHostContext(), HWG004WRFSettingsClickListener(this, 7))
            }
            Action.UPDATE_HOME_FRAGMENT -> {
                DialogRequestHelper.post(getHostContext(), HWG004WRFSettingsClickListener(this, 9))
            }
            else -> {}
        }
    }

    /**
     * Returns a raw layout resource int, which must name the layout that holds every id looked up
     * in initData.
     */
    override fun getLayoutId(): Int = 2131493084

    /**
     * Gives each tappable view its own listener, told apart by the int passed with this fragment.
     */
    override fun initView() {
        ViewUtils.setOnClick(backButton, HWG004WRFSettingsClickListener(this, 10))
        ViewUtils.setOnClick(nameRow, HWG004WRFSettingsClickListener(this, 15))
        ViewUtils.setOnClick(customizationRow, HWG004WRFSettingsClickListener(this, 16))
        ViewUtils.setOnClick(checkUpdateRow, HWG004WRFSettingsClickListener(this, 0))
        ViewUtils.setOnClick(powerOnStateRow, HWG004WRFSettingsClickListener(this, 1))
        ViewUtils.setOnClick(autoTimingHelpIcon, HWG004WRFSettingsClickListener(this, 2))
        // The timing checkbox gets a touch listener instead of a click listener. Its checked state
        // is written only by refreshUi, from the device's timing switch.
        timingSwitchCheckBox.setOnTouchListener(TouchFeedbackListener(this, 15))
        ViewUtils.setOnClick(manualTimingRow, HWG004WRFSettingsClickListener(this, 3))
        ViewUtils.setOnClick(receiveChannelRow, HWG004WRFSettingsClickListener(this, 4))
        ViewUtils.setOnClick(rssiHelpIcon, HWG004WRFSettingsClickListener(this, 5))
        ViewUtils.setOnClick(receiveChannelHelpIcon, HWG004WRFSettingsClickListener(this, 11))
        ViewUtils.setOnClick(displacementRow, HWG004WRFSettingsClickListener(this, 12))
        ViewUtils.setOnClick(deleteButton, HWG004WRFSettingsClickListener(this, 13))
        ViewUtils.setOnClick(rssiRow, HWG004WRFSettingsClickListener(this, 14))
    }

    /**
     * Creates the presenter and binds every view. requireView throws IllegalStateException if the
     * fragment's view does not exist yet, so this must run after the view is created.
     */
    override fun initData() {
        presenter = GatewayUpdatePresenter()
        presenter.view = this

        deleteButton = requireView().findViewById(R.id.button_delete)

        chevronIcon1 = requireView().findViewById(R.id.svg_icon_chevron_right)
        chevronIcon2 = requireView().findViewById(R.id.svg_icon_chevron_right1)
        chevronIcon3 = requireView().findViewById(R.id.svg_icon_chevron_right2)
        chevronIcon4 = requireView().findViewById(R.id.svg_icon_chevron_right3)
        chevronIcon5 = requireView().findViewById(R.id.svg_icon_chevron_right4)
        chevronIcon6 = requireView().findViewById(R.id.svg_icon_chevron_right5)

        backButton = requireView().findViewById(R.id.button_back)

        nameRow = requireView().findViewById(R.id.layout_row_name)
        customizationRow = requireView().findViewById(R.id.layout_row_customization)
        checkUpdateRow = requireView().findViewById(R.id.layout_row_check_update)
        displacementRow = requireView().findViewById(R.id.layout_row_displacement)
        powerOnStateRow = requireView().findViewById(R.id.layout_row_power_on_state)
        receiveChannelRow = requireView().findViewById(R.id.layout_row_receive_channel)

        titleText = requireView().findViewById(R.id.text_title)
        nameTitleText = requireView().findViewById(R.id.text_title_name)
        customizationText = requireView().findViewById(R.id.text_customization)
        deviceIdTitleText = requireView().findViewById(R.id.text_title_did)
        deviceModelTitleText = requireView().findViewById(R.id.text_title_device_model)
        macTitleText = requireView().findViewById(R.id.text_title_mac)
        rssiTitleText = requireView().findViewById(R.id.text_title_rssi)
        powerOnStateTitleText = requireView().findViewById(R.id.text_title_power_on_state)
        receiveChannelTitleText = requireView().findViewById(R.id.text_title_receive_channel)
        firmwareVerTitleText = requireView().findViewById(R.id.text_title_firmware_ver)
        displacementText = requireView().findViewById(R.id.text_displacement)
        updateHintText = requireView().findViewById(R.id.text_update_hint)
        nameText = requireView().findViewById(R.id.text_name_value)
        deviceIdText = requireView().findViewById(R.id.text_did_value)
        deviceModelText = requireView().findViewById(R.id.text_device_model_value)
        firmwareVerText = requireView().findViewById(R.id.text_firmware_ver_value)
        macText = requireView().findViewById(R.id.text_mac_value)
        rssiText = requireView().findViewById(R.id.text_rssi_value)
        powerOnStateText = requireView().findViewById(R.id.text_power_on_state_value)
        receiveChannelText = requireView().findViewById(R.id.text_receive_channel_value)
        val timingSwitchRow = requireView().findViewById<RelativeLayout>(R.id.layout_row_timing_switch)
        timingSwitchTitleText = requireView().findViewById(R.id.text_title_timing_switch)
        autoTimingHelpIcon = requireView().findViewById(R.id.auto_timing_help_icon)
        timingSwitchCheckBox = requireView().findViewById(R.id.timing_chechbox)
        manualTimingRow = requireView().findViewById(R.id.layout_row_manual_timing)
        manualTimingTitleText = requireView().findViewById(R.id.text_title_manual_timing)
        receiveChannelHelpIcon = requireView().findViewById(R.id.receive_channel_help_icon)
        rssiHelpIcon = requireView().findViewById(R.id.rssi_help_icon)
        rssiIcon = requireView().findViewById(R.id.rssi_icon)
        rssiRow = requireView().findViewById(R.id.rssi_display_row)

        // Styles come from the shared UI config. The update hint and the delete button get
        // specific font styles from UiConfigHolder, while the other views use the ViewUtils and
        // BundleUtils helpers.
        ViewUtils.styleTitle(titleText)
        ViewUtils.styleBackButton(backButton)
        BundleUtils.styleLabel(nameTitleText)
        BundleUtils.styleLabel(customizationText)
        BundleUtils.styleLabel(deviceIdTitleText)
        BundleUtils.styleLabel(deviceModelTitleText)
        BundleUtils.styleLabel(macTitleText)
        BundleUtils.styleLabel(rssiTitleText)
        BundleUtils.styleLabel(powerOnStateTitleText)
        BundleUtils.styleLabel(receiveChannelTitleText)
        BundleUtils.styleLabel(firmwareVerTitleText)
        BundleUtils.styleLabel(timingSwitchTitleText)
        BundleUtils.styleLabel(manualTimingTitleText)
        ViewUtils.styleValueText(nameText)
        ViewUtils.styleValueText(deviceIdText)
        ViewUtils.styleValueText(deviceModelText)
        ViewUtils.styleValueText(macText)
        ViewUtils.styleValueText(rssiText)
        ViewUtils.styleValueText(firmwareVerText)
        UiConfigUtils.applyFontStyle(updateHintText, UiConfigHolder.getUiConfig().fontStyle.tag_column_unselected_state)
        ViewUtils.styleValueText(powerOnStateText)
        ViewUtils.styleValueText(receiveChannelText)
        ViewUtils.styleIcon(chevronIcon1)
        ViewUtils.styleIcon(chevronIcon2)
        ViewUtils.styleIcon(chevronIcon3)
        ViewUtils.styleIcon(chevronIcon4)
        ViewUtils.styleIcon(chevronIcon5)
        ViewUtils.styleIcon(chevronIcon6)
        ViewUtils.styleIcon(receiveChannelHelpIcon)
        ViewUtils.styleIcon(autoTimingHelpIcon)
        UiConfigUtils.styleCheckBox(timingSwitchCheckBox)
        UiConfigUtils.applyFontStyle(deleteButton, UiConfigHolder.getUiConfig().fontStyle.level_2_content_alarm)

        // Only fixed captions are set here, through LocaleText keys. Device-specific values are
        // written later by refreshUi.
        titleText.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        nameTitleText.text = LocaleText.getText(StringKey.DEVICE_NAME)
        customizationText.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        deviceIdTitleText.text = LocaleText.getText(StringKey.DEVICE_ID)
        deviceModelTitleText.text = LocaleText.getText(StringKey.DEVICE_MODEL)
        macTitleText.text = LocaleText.getText(StringKey.DEVICE_MAC)
        rssiTitleText.text = LocaleText.getText(StringKey.DEVICE_WIFI_RSSI)
        powerOnStateTitleText.text = LocaleText.getText(StringKey.WIFI_SOCKET_POWER_ON_STATE)
        receiveChannelTitleText.text = LocaleText.getText(StringKey.DEVICE_RECEIVE_CHANNEL)
        firmwareVerTitleText.text = LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION)
        displacementText.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        timingSwitchTitleText.text = LocaleText.getText(StringKey.DEVICE_TIMING_SWITCH)
        manualTimingTitleText.text = LocaleText.getText(StringKey.DEVICE_MANUAL_TIMING)
        deleteButton.text = LocaleText.getText(StringKey.BUTTON_DELETE_TEXT)
    }

    /**
     * requireArguments throws IllegalStateException if the fragment was created without arguments.
     * A missing "MID" or "addr" falls back to the defaults given here, and loadDevice may finish
     * the activity before any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        addr = requireArguments().getInt("addr", 1)
        loadDevice()
    }

    /**
     * Reattaches the presenter's view and redraws from fresh data. It then calls
     * requestRssi(false), so refusals on resume show no toast.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        refreshUi()
        requestRssi(false)
    }

    /**
     * Looks up the main device first and stops if it is missing, which leaves subDevice at its
     * previous value. Either missing record finishes the host activity, but only while the
     * fragment is attached to one.
     */
    fun loadDevice() {
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            if (isAttachedToActivity()) {
                AppUtils.getBaseActivity(this)?.finish()
            }
            return
        }
        subDevice = Business.getSubDevice(mid, addr)
        if (subDevice == null) {
            if (isAttachedToActivity()) {
                AppUtils.getBaseActivity(this)?.finish()
            }
        }
    }

    /**
     * Sends a signal-strength request, but only for a home whose owner or rightCode is 1. The
     * gateway must also be enabled (enabled == 1), its panel must be online (isTakeOn), and the
     * throttle must allow it. showHint decides whether a refusal is explained by a toast: with
     * false a disabled gateway returns silently, and with true it shows the disable hint.
     */
    fun requestRssi(showHint: Boolean) {
        val home = Business.mHome
        if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
            val device = Business.getMainDevice(mid)
            val panel = Business.getMainDevicePanel(Business.deviceList, mid)

            if (device == null || device.enabled != 1) {
                if (showHint) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
                return
            }
            if (panel == null || !panel.isTakeOn) {
                if (showHint) {
                    AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                }
                return
            }

            // Both the time check and the pending flag must pass. A second call while a request is
            // still in flight falls through to the throttle toast branch.
            if (Business.canOperateRssi(rssiCheckTime) && !rssiRequestSent) {
                rssiRequestSent = true
                presenter.view?.showLoadingDialog(true)
                val currentDevice = Business.getMainDevice(mid)
                // Ask the gateway to report its signal strength
                val uploadParam = JSONObject()
                // Fixed payload: addr 0, code 6 and an empty param, with the device name and
                // product key from a fresh lookup. org.json's put with a null value removes the
                // key, so a missing device leaves those two fields out.
                uploadParam.put("mid", mid)
                uploadParam.put("addr", 0)
                uploadParam.put("code", 6)
                uploadParam.put("param", "")
                uploadParam.put("deviceName", currentDevice?.deviceName)
                uploadParam.put("productKey", currentDevice?.productKey)

                val requestBody = uploadParam.toString().toRequestBody(
                    "application/json; charset=utf-8".toMediaTypeOrNull()
                )

                // configuration comes from the api.http package. doFinally resets the pending
                // flag, and `as`(bindAutoDispose()) ties the subscription to the view's lifecycle.
                // presenter.view!! throws if the view was cleared, and the two consumers handle
                // success and error in that order.
                presenter.client.notificationSubDevice(requestBody).configuration().doFinally { rssiRequestSent = false }.`as`(presenter.view!!.bindAutoDispose())
                    .subscribe(
                        ActionConsumer2(28, GatewayUpdateCallback2(presenter, 0)),
                        DispatchConsumer(7, GatewayUpdateCallback2(presenter, 7))
                    )
            } else if (showHint) {
                // Reached when the throttle refuses or a request is still pending. The toast
                // appears only if showHint is true.
                AppUtils.showToast(LocaleText.getText(StringKey.FREQUENTLY_OPERATE_HINT))
            }
        }
    }

    /**
     * Reloads both records before drawing so the page reflects current Business data. It then
     * reconciles the update state, applies permission-based visibility, and fills in device
     * values, RSSI, power-on state and the timing checkbox.
     */
    fun refreshUi() {
        loadDevice()

        if (isUpdating) {
            // Compares against the version saved by the previous refresh, because lastSoftVer is
            // overwritten further down. For example, "1.0.2" saved and "1.0.3" now gives false,
            // and the hint returns to the check-updates text.
            isUpdating = lastSoftVer == mainDevice?.softVer
        }

        val home = Business.mHome
        if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
            deleteButton.visibility = View.VISIBLE
            chevronIcon1.visibility = View.VISIBLE
            chevronIcon2.visibility = View.VISIBLE
            chevronIcon3.visibility = View.VISIBLE
            chevronIcon4.visibility = View.VISIBLE
            chevronIcon5.visibility = View.VISIBLE
            chevronIcon6.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the layout space of the chevrons and delete button, unlike the
            // update hint below, which uses GONE.
            deleteButton.visibility = View.INVISIBLE
            chevronIcon1.visibility = View.INVISIBLE
            chevronIcon2.visibility = View.INVISIBLE
            chevronIcon3.visibility = View.INVISIBLE
            chevronIcon4.visibility = View.INVISIBLE
            chevronIcon5.visibility = View.INVISIBLE
            chevronIcon6.visibility = View.INVISIBLE
        }

        if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
            val hintText = SpannableStringBuilder(
                if (isUpdating) LocaleText.getText(StringKey.UPDATING_TEXT)
                else LocaleText.getText(StringKey.ABOUT_CHECK_UPDATES)
            )
            // The span covers the whole text, from 0 to its length, with flags 0.
            hintText.setSpan(ThemedUnderlineSizeSpan(1f), 0, hintText.length, 0)
            updateHintText.text = hintText
            updateHintText.visibility = View.VISIBLE
        } else {
            updateHintText.visibility = View.GONE
        }

        mainDevice?.let { device ->
            nameText.text = device.name
            deviceIdText.text = device.did
            // A null displayModel leaves the field blank, an empty one falls back to model, and
            // any other value is shown as is.
            deviceModelText.text = when {
                device.displayModel == null -> null
                device.displayModel!!.isEmpty() -> device.model
                else -> device.displayModel
            }
            macText.text = device.mac
            // Shows the localized channel label, a space, and the device's recich value.
            receiveChannelText.text = "${LocaleText.getText(StringKey.DEVICE_CHANNEL)} ${device.recich}"
            firmwareVerText.text = device.softVer
            lastSoftVer = device.softVer
        }

        val panel = Business.getMainDevicePanel(Business.deviceList, mid)
        if (panel != null) {
            // A panel rssi of 0 or 1 counts as no reading and shows "--dBm" with a null signal
            // strength. A value of -62 shows "-62dBm". If the panel is missing, the previous text
            // and icon stay.
            if (panel.rssi != 1 && panel.rssi != 0) {
                rssiIcon.setSignalStrength(panel.rssi, SignalType.WIFI)
                rssiText.text = "${panel.rssi}dBm"
            } else {
                rssiText.text = "--dBm"
                rssiIcon.setSignalStrength(null, SignalType.WIFI)
            }
        }

        // Port 1's parameter is parsed as hex, with "00" used when the sub device or its parameter
        // is null. Zero shows the off state and anything else shows on: "01" and "FF" both show
        // on, and non-hex text such as "x1" throws and falls back to off.
        val paramPort1 = subDevice?.getPortParamByPort(1) ?: "00"
        try {
            val isPowerOff = paramPort1.toInt(16) == 0
            powerOnStateText.text = if (isPowerOff) LocaleText.getText(StringKey.STATE_OFF) else LocaleText.getText(StringKey.STATE_ON)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            powerOnStateText.text = LocaleText.getText(StringKey.STATE_OFF)
        }

        // A missing main device or a null timing switch leaves the checkbox unchecked.
        timingSwitchCheckBox.isChecked = mainDevice?.getTimingSwitch() ?: false
    }
}
