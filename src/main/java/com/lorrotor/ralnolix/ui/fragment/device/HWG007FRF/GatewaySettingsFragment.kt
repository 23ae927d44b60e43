/*
 * Shows and edits the settings of one gateway device, identified by the "MID" argument. onCreate
 * reads MID and loads the device and its panel from Business, and initView relies on that having
 * run, because it reads mainDevice to decide which timing and channel rows to show by model code.
 * initListener sends every tap to GatewaySettingsClickListener with an integer selector. onResume
 * re-attaches the presenter, refreshes the texts from Business and silently asks the gateway for a
 * sub-device report. EventBus messages also trigger listener selectors on the UI thread, and the
 * fields updating, cachedSoftVer and subDeviceRequesting carry state between refreshes and
 * requests.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF

import org.greenrobot.eventbus.Subscribe
import views.setClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.setSignalStrength
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import common.applyTitleFont
import app.bundle.BundleUtils.checkMsg
import contract.GatewaySettingsView
import app.gateway.GatewaySettingsClickListener
import app.gateway.ThemedRelativeSizeSpan
import app.device2.ProductModels
import app.device3.GatewaySettingsCallback
import app.device3.GatewaySettingsPresenter
import app.device3.ResultConsumer
import com.uber.autodispose.ObservableSubscribeProxy
import com.lorrotor.ralnolix.api.http.response.base.Optional
import theme.applyAuxiliaryIcon
import theme.applyImportantIcon
import theme.applyLevel3TitleFont
import theme.applyNavigationTitleFont
import app.sensor.actions.TouchFeedbackListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.applyCheckBoxDrawable
import app.util2.applyFontStyle
import app.util2.UiConfigHolder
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
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 网关设置页面
 */

class GatewaySettingsFragment : BaseMvpFragment<GatewaySettingsPresenter>(),
    GatewaySettingsView {
    /**
     * Null until loadDevice finds a device for MID, and reloaded on every refreshView, so it can
     * change while the page is open.
     */
    var mainDevice: MainDevice? = null
    /**
     * Panel entry for MID from Business.deviceList; refreshView treats an rssi of 0 or 1 as no
     * reading.
     */
    var devicePanel: DevicePanel? = null

    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvName: TextView
    lateinit var tvDeviceId: TextView
    lateinit var tvFirmwareVer: TextView
    /**
     * softVer shown by the last refreshView; refreshView compares it with the reloaded softVer to
     * detect that the firmware changed.
     */
    var cachedSoftVer: String? = null
    lateinit var tvRssi: TextView
    lateinit var tvMAC: TextView
    lateinit var tvReciCH: TextView
    lateinit var tvDisplacement: TextView
    lateinit var tvDeviceModel: TextView
    lateinit var btnDelete: Button
    /**
     * While true, the update hint shows the updating text; refreshView clears it once the reloaded
     * softVer differs from cachedSoftVer.
     */
    var updating = false
    /**
     * Set in onCreate from the "MID" argument, or "" when the key is missing; reading it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var MID: String
    lateinit var rlName: RelativeLayout
    lateinit var rlReciCH: RelativeLayout
    lateinit var rlCheckUpdate: RelativeLayout
    lateinit var rlDisplacement: RelativeLayout
    lateinit var tvNameTitle: TextView
    lateinit var tvDeviceIdTitle: TextView
    lateinit var tvDeviceModelTitle: TextView
    lateinit var tvMACTitle: TextView
    lateinit var tvRssiTitle: TextView
    lateinit var tvReciCHTitle: TextView
    lateinit var tvFirmwareVerTitle: TextView
    lateinit var tvUpdateHint: TextView
    lateinit var ivChevron1: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron3: ImageView
    lateinit var ivChevron4: ImageView
    lateinit var llTiming: LinearLayout
    lateinit var tvTimingSwitchTitle: TextView
    lateinit var ivAutoTimingHelp: ImageView
    lateinit var cbTimingSwitch: CheckBox
    lateinit var rlManualTiming: RelativeLayout
    lateinit var tvManualTimingTitle: TextView
    lateinit var ivReciCHTitleHelp: ImageView
    lateinit var ivRssiTitleHelp: ImageView
    lateinit var ivRssi: ImageView
    lateinit var llRssi: LinearLayout
    /**
     * Passed to Business.canOperateRssi to decide whether a new sub-device request is allowed; it
     * starts at 0.
     */
    var lastRssiOperateTime: Long = 0
    /**
     * True while a sub-device request is in flight, so a second call does not start another; the
     * request's doFinally resets it.
     */
    var subDeviceRequesting = false

    /**
     * EventBus may deliver on the posting thread, so both matching branches hop to the UI thread
     * with runOnUi before touching views; invoke(null) passes no View.
     */
    @Subscribe
    fun dealEventMsg(msg: EventMsg) {
        // Messages that fail checkMsg for the "msg" and "multi" keys are dropped before any action
        // is looked at.
        if (!checkMsg(msg, "msg", "multi")) {
            return
        }
        if (msg.action == Action.UPDATE_STATUS_CHANGE || msg.action == Action.UPDATE_STATUS_COMPLETE) {
            runOnUi { GatewaySettingsClickListener(this, 7).invoke(null) }
        } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
            runOnUi { GatewaySettingsClickListener(this, 8).invoke(null) }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting_gateway
    }

    /**
     * Needs the lateinit views from initView. Each clickable view gets its own selector, and the
     * checkbox uses a touch listener instead of a click listener.
     */
    override fun initListener() {
        btnBack.setClickListener(GatewaySettingsClickListener(this, 9))
        rlName.setClickListener(GatewaySettingsClickListener(this, 12))
        rlCheckUpdate.setClickListener(GatewaySettingsClickListener(this, 13))
        ivAutoTimingHelp.setClickListener(GatewaySettingsClickListener(this, 14))
        cbTimingSwitch.setOnTouchListener(TouchFeedbackListener(this, 16))
        rlManualTiming.setClickListener(GatewaySettingsClickListener(this, 0))
        rlReciCH.setClickListener(GatewaySettingsClickListener(this, 1))
        ivRssiTitleHelp.setClickListener(GatewaySettingsClickListener(this, 2))
        ivReciCHTitleHelp.setClickListener(GatewaySettingsClickListener(this, 3))
        rlDisplacement.setClickListener(GatewaySettingsClickListener(this, 4))
        btnDelete.setClickListener(GatewaySettingsClickListener(this, 10))
        llRssi.setClickListener(GatewaySettingsClickListener(this, 11))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws IllegalStateException when the fragment has no arguments.
        MID = requireArguments().getString("MID", "")
        // Loads the device before initView runs, so initView can choose rows by model code. When
        // the device is missing, this can finish the host activity.
        loadDevice()
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is set again on each resume, because notifySubDevice casts
        // presenter.view back to this fragment.
        presenter.view = this
        refreshView()
        // showToast is false, so a request blocked by permission, disabled gateway, offline state
        // or throttling fails silently here.
        notifySubDevice(false)
    }

    override fun initView() {
        // The presenter is created here, so initListener and onResume may only run after initView.
        presenter = GatewaySettingsPresenter()
        presenter.view = this
        btnDelete = requireView().findViewById<Button>(R.id.btn_delete)
        ivChevron1 = requireView().findViewById<ImageView>(R.id.iv_chevron_1)
        ivChevron2 = requireView().findViewById<ImageView>(R.id.iv_chevron_2)
        ivChevron3 = requireView().findViewById<ImageView>(R.id.iv_chevron_3)
        ivChevron4 = requireView().findViewById<ImageView>(R.id.iv_chevron_4)
        btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)
        rlName = requireView().findViewById<RelativeLayout>(R.id.rl_name)
        rlCheckUpdate = requireView().findViewById<RelativeLayout>(R.id.rl_check_update)
        rlDisplacement = requireView().findViewById<RelativeLayout>(R.id.rl_displacement)
        rlReciCH = requireView().findViewById<RelativeLayout>(R.id.rl_reciCH)
        tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        tvNameTitle = requireView().findViewById<TextView>(R.id.tv_name_title)
        tvDeviceIdTitle = requireView().findViewById<TextView>(R.id.tv_device_id_title)
        tvDeviceModelTitle = requireView().findViewById<TextView>(R.id.tv_device_model_title)
        tvMACTitle = requireView().findViewById<TextView>(R.id.tv_MAC_title)
        tvRssiTitle = requireView().findViewById<TextView>(R.id.tv_rssi_title)
        tvReciCHTitle = requireView().findViewById<TextView>(R.id.tv_reciCH_title)
        tvFirmwareVerTitle = requireView().findViewById<TextView>(R.id.tv_firmware_ver_title)
        tvDisplacement = requireView().findViewById<TextView>(R.id.tv_displacement)
        tvUpdateHint = requireView().findViewById<TextView>(R.id.tv_update_hint)
        tvName = requireView().findViewById<TextView>(R.id.tv_name)
        tvDeviceId = requireView().findViewById<TextView>(R.id.tv_device_id)
        tvDeviceModel = requireView().findViewById<TextView>(R.id.tv_device_model)
        tvFirmwareVer = requireView().findViewById<TextView>(R.id.tv_firmware_ver)
        tvMAC = requireView().findViewById<TextView>(R.id.tv_MAC)
        tvRssi = requireView().findViewById<TextView>(R.id.tv_rssi)
        tvReciCH = requireView().findViewById<TextView>(R.id.tv_reciCH)
        // Looked up only so that a missing view fails here
        val layout: RelativeLayout = requireView().findViewById<RelativeLayout>(2131297656)
        llTiming = requireView().findViewById<LinearLayout>(R.id.ll_timing)
        tvTimingSwitchTitle = requireView().findViewById<TextView>(R.id.tv_timing_switch_title)
        ivAutoTimingHelp = requireView().findViewById<ImageView>(R.id.iv_auto_timing_help)
        cbTimingSwitch = requireView().findViewById<CheckBox>(R.id.cb_timing_switch)
        rlManualTiming = requireView().findViewById<RelativeLayout>(R.id.rl_manual_timing)
        tvManualTimingTitle = requireView().findViewById<TextView>(R.id.tv_manual_timing_title)
        ivReciCHTitleHelp = requireView().findViewById<ImageView>(R.id.iv_reciCH_title_help)
        ivRssiTitleHelp = requireView().findViewById<ImageView>(R.id.iv_rssi_title_help)
        ivRssi = requireView().findViewById<ImageView>(R.id.iv_rssi)
        llRssi = requireView().findViewById<LinearLayout>(R.id.ll_rssi)
        tvTitle.applyNavigationTitleFont()
        btnBack.applyImportantIcon()
        tvNameTitle.applyTitleFont()
        tvDeviceIdTitle.applyTitleFont()
        tvDeviceModelTitle.applyTitleFont()
        tvMACTitle.applyTitleFont()
        tvRssiTitle.applyTitleFont()
        tvReciCHTitle.applyTitleFont()
        tvFirmwareVerTitle.applyTitleFont()
        tvDisplacement.applyTitleFont()
        tvTimingSwitchTitle.applyTitleFont()
        tvManualTimingTitle.applyTitleFont()
        tvName.applyLevel3TitleFont()
        tvDeviceId.applyLevel3TitleFont()
        tvDeviceModel.applyLevel3TitleFont()
        tvMAC.applyLevel3TitleFont()
        tvRssi.applyLevel3TitleFont()
        tvFirmwareVer.applyLevel3TitleFont()
        tvReciCH.applyLevel3TitleFont()
        tvUpdateHint.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.tag_column_unselected_state)
        btnDelete.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_2_content_alarm)
        ivChevron1.applyAuxiliaryIcon()
        ivChevron2.applyAuxiliaryIcon()
        ivChevron3.applyAuxiliaryIcon()
        ivChevron4.applyAuxiliaryIcon()
        ivAutoTimingHelp.applyAuxiliaryIcon()
        ivReciCHTitleHelp.applyAuxiliaryIcon()
        ivRssiTitleHelp.applyAuxiliaryIcon()
        cbTimingSwitch.applyCheckBoxDrawable()
        tvTitle.setText(LocaleText.getText(StringKey.SETTINGS_TITLE))
        tvNameTitle.setText(LocaleText.getText(StringKey.DEVICE_NAME))
        tvDeviceIdTitle.setText(LocaleText.getText(StringKey.DEVICE_ID))
        tvDeviceModelTitle.setText(LocaleText.getText(StringKey.DEVICE_MODEL))
        tvMACTitle.setText(LocaleText.getText(StringKey.DEVICE_MAC))
        tvRssiTitle.setText(LocaleText.getText(StringKey.DEVICE_WIFI_RSSI))
        tvReciCHTitle.setText(LocaleText.getText(StringKey.DEVICE_RECEIVE_CHANNEL))
        tvFirmwareVerTitle.setText(LocaleText.getText(StringKey.DEVICE_FIRMWARE_VERSION))
        tvDisplacement.setText(LocaleText.getText(StringKey.DEVICE_DISPLACEMENT))
        tvTimingSwitchTitle.setText(LocaleText.getText(StringKey.DEVICE_TIMING_SWITCH))
        tvManualTimingTitle.setText(LocaleText.getText(StringKey.DEVICE_MANUAL_TIMING))
        btnDelete.setText(LocaleText.getText(StringKey.BUTTON_DELETE_TEXT))
        val modelCode = mainDevice?.modelCode
        // Gateways of either HWG023 model decide timing visibility from the RF bit in function.
        // HWG040 shows both timing rows. HWG009 only hides the receive channel row and leaves the
        // timing row as laid out. Any other model hides the timing row. A null modelCode skips the
        // first branch.
        if (modelCode != null && ((modelCode == ProductModels.gatewayHwg023Wrf.modelCode) || modelCode == ProductModels.gatewayHwg023WbrfV2.modelCode)) {
            val function: String? = mainDevice?.function
            // With a null or empty function string, llTiming keeps its layout visibility.
            if (!function.isNullOrEmpty()) {
                try {
                    val property = Gson().fromJson<MainDevice.GatewayProperty>(function, object : TypeToken<MainDevice.GatewayProperty>() {}.type)
                    // Only bit 0 of RF counts. For example, RF = 3 gives 3 and 1 = 1, so the row
                    // is shown. RF = 2 gives 0, so it is hidden.
                    if ((property.RF and 1) == 0x1) {
                        llTiming.visibility = View.VISIBLE
                    } else {
                        llTiming.visibility = View.GONE
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
            }
        } else if (modelCode != ProductModels.gatewayHwg009Bw.modelCode) {
            if (modelCode == ProductModels.gatewayHwg040Wlbrf.modelCode) {
                llTiming.visibility = View.VISIBLE
                rlManualTiming.visibility = View.VISIBLE
            } else {
                llTiming.visibility = View.GONE
            }
        } else {
            rlReciCH.visibility = View.GONE
        }
    }

    /**
     * Reloads mainDevice and devicePanel from Business for the current MID; both refreshView and
     * onCreate call it.
     */
    fun loadDevice() {
        mainDevice = Business.getMainDevice(MID)
        // With no device for MID, the host activity is finished only when attached, and
        // devicePanel is not reloaded.
        if (mainDevice == null) {
            if (this.isAttachedToActivity()) {
                AppUtils.getBaseActivity(this)?.finish()
            }
            return
        }
        devicePanel = Business.getMainDevicePanel(
            Business.deviceList, MID
        )
    }

    fun notifySubDevice(showToast: Boolean) {
        // Runs only when there is no panel or its rssi is not 1; with rssi 1 the method does
        // nothing, whatever showToast is.
        if (devicePanel == null || devicePanel!!.rssi != 1) {
            val business = Business
            val home: Home? = business.mHome
            if (home == null) {
                return
            }
            val owner = home.owner
            // Requires owner == 1 or rightCode == 1. For example, owner 0 with rightCode 1 passes,
            // and owner null with rightCode 0 returns.
            if ((owner == null || owner != 1) && home.rightCode != 1) {
                return
            }
            // Device and panel are read again here instead of using the fields, so the checks use
            // the latest Business data.
            val mainDevice: MainDevice? = business.getMainDevice(MID)
            val panel: DevicePanel? = business.getMainDevicePanel(
                business.deviceList, MID
            )
            // An enabled value other than 1, or a missing device, stops here, with the disabled
            // hint when showToast is true.
            if (mainDevice == null || mainDevice.enabled != 1) {
                if (showToast) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
                return
            }
            // A missing panel or one not taken on counts as offline.
            if (panel == null || !panel.isTakeOn) {
                if (showToast) {
                    AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                }
                return
            }
            // Both the throttle from canOperateRssi and the in-flight flag must allow the request;
            // otherwise only the frequent-operation hint may appear.
            if (business.canOperateRssi(lastRssiOperateTime) && !subDeviceRequesting) {
                // Set before the request is built, and cleared in doFinally on success, error or
                // disposal, so the flag cannot stay true after the stream ends.
                subDeviceRequesting = true
                val gatewayPresenter = presenter
                val mid = MID
                (gatewayPresenter.view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
                // Ask the gateway (addr 0) to report its sub-device status
                val device: MainDevice? = business.getMainDevice(mid)
                val jsonObject = JSONObject()
                jsonObject.put("mid", mid)
                jsonObject.put("addr", 0)
                jsonObject.put("code", 6)
                jsonObject.put("param", "")
                jsonObject.put("deviceName", device?.deviceName)
                jsonObject.put("productKey", device?.productKey)
                val body = jsonObject.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                val observable = gatewayPresenter.client.notificationSubDevice(body).configuration().doFinally { subDeviceRequesting = false }
                // bindAutoDispose ties the subscription to the fragment's lifecycle, so the
                // callbacks are disposed with the view owner.
                val proxy = observable.`as`((gatewayPresenter.view!! as BaseMvpFragment<*>).bindAutoDispose<Optional<Any>>()) as ObservableSubscribeProxy<Any?>
                // In RxJava's two-consumer subscribe, the first consumer handles each emitted
                // result and the second handles errors; both delegate to GatewaySettingsCallback
                // on the presenter with different selectors.
                proxy.subscribe(
                    ResultConsumer(10, GatewaySettingsCallback(gatewayPresenter, 0)),
                    ResultConsumer(17, GatewaySettingsCallback(gatewayPresenter, 8))
                )
            } else if (showToast) {
                AppUtils.showToast(LocaleText.getText(StringKey.FREQUENTLY_OPERATE_HINT))
            }
        }
    }

    /**
     * Reloads the device first, so every text below reflects current Business data. It runs on
     * each resume.
     */
    fun refreshView() {
        loadDevice()
        // The comparison must come before cachedSoftVer is reassigned further down. For example,
        // with cached "1.0" and reloaded "1.1", updating becomes false; with "1.0" again it stays
        // true.
        if (updating) {
            updating = cachedSoftVer == mainDevice?.softVer
        }
        val business = Business
        val home: Home? = business.mHome
        // Only the owner, or a member with rightCode 1, sees the update hint.
        if ((home != null && home.owner == 1) || (home != null && home.rightCode == 1)) {
            var stringBuilder: SpannableStringBuilder?
            if (updating) {
                stringBuilder =
                    SpannableStringBuilder(LocaleText.getText(StringKey.UPDATING_TEXT))
            } else {
                stringBuilder =
                    SpannableStringBuilder(LocaleText.getText(StringKey.ABOUT_CHECK_UPDATES))
            }
            // The span covers the whole text with a relative size of 1.0f.
            stringBuilder.setSpan(ThemedRelativeSizeSpan(1.0f), 0, stringBuilder.length, 0)
            tvUpdateHint.text = stringBuilder
            tvUpdateHint.visibility = View.VISIBLE
        } else {
            tvUpdateHint.visibility = View.GONE
        }
        if (mainDevice != null) {
            tvName.text = mainDevice!!.name
            tvDeviceId.text = mainDevice!!.did
            var displayModel = mainDevice!!.displayModel
            // An empty displayModel falls back to model; a null one is shown as is.
            if (displayModel != null && displayModel.length == 0) {
                displayModel = mainDevice!!.model
            }
            tvDeviceModel.text = displayModel
            tvMAC.text = mainDevice!!.mac
            // For example, recich 5 shows the localized channel label, a space, then 5.
            tvReciCH.text = LocaleText.getText(StringKey.DEVICE_CHANNEL) + " " + mainDevice!!.recich
            tvFirmwareVer.text = mainDevice!!.softVer
            cachedSoftVer = mainDevice!!.softVer
        }
        if (devicePanel != null) {
            // An rssi of 1 or 0 shows "--dBm" with a null strength; any other value, such as -60,
            // shows "-60dBm" and drives the icon.
            if (devicePanel!!.rssi == 1 || devicePanel!!.rssi == 0) {
                tvRssi.text = "--dBm"
                ivRssi.setSignalStrength(null, SignalType.WIFI)
            } else {
                ivRssi.setSignalStrength(devicePanel!!.rssi, SignalType.WIFI)
                tvRssi.text =
                    StringBuilder().append(devicePanel!!.rssi).append("dBm")
                        .toString()
            }
        }
        val business2 = Business
        val home2: Home? = business2.mHome
        // Same permission test as the update hint. Without it, the delete button and chevrons
        // become INVISIBLE, which keeps their layout space, unlike GONE.
        if ((home2 != null && home2.owner == 1) || (home2 != null && home2.rightCode == 1)) {
            btnDelete.visibility = View.VISIBLE
            ivChevron1.visibility = View.VISIBLE
            ivChevron2.visibility = View.VISIBLE
            ivChevron3.visibility = View.VISIBLE
            ivChevron4.visibility = View.VISIBLE
        } else {
            btnDelete.visibility = View.INVISIBLE
            ivChevron1.visibility = View.INVISIBLE
            ivChevron2.visibility = View.INVISIBLE
            ivChevron3.visibility = View.INVISIBLE
            ivChevron4.visibility = View.INVISIBLE
        }
        // Reflects the device's timing switch; without a device, the box is unchecked.
        cbTimingSwitch.isChecked = if (mainDevice != null) mainDevice!!.getTimingSwitch() else false
    }

    companion object {
        const val defaultValue: Int = 0
    }
}
