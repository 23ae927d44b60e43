package com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import app.checks.EventMsgChecks
import app.dialog.SubDeviceDialog
import app.dispatch.FragmentBackgroundTarget
import app.ui.devicestyle.HWS388WRF_V7ClickListener
import app.ui.devicestyle.HWS388WRF_V7TouchListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import com.bumptech.glide.Glide
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import java.math.BigDecimal

/**
 * Main page of the HWS388WRF-V7/V13 weather-station console (DeviceActivity id 101), opened with
 * the console's "MID". It shows the readings of the console's sensor (sub-device 1) the way
 * HWS019WRF_V2Fragment does; the back, settings, devices and history views go through
 * HWS388WRF_V7ClickListener (types 0 to 3).
 */
class HWS388WRF_V7Fragment : BaseFragment() {

    var mid = ""
    var mainDevice: MainDevice? = null
    var devicePanel: DevicePanel? = null
    var subPanel: DevicePanel? = null
    val subDeviceIndex = 1
    var loadingDialog: SubDeviceDialog? = null

    /** Background alpha from the style ("colour,alpha,url", alpha in hex). */
    var alphaValue = 100
    private var textColorHex = UiConfigHolder.getUiConfig().fontStyle.digital_highlighting_device.colorBean.rgbString
    private var backgroundImageUrl = ""

    lateinit var llContent: LinearLayout
    lateinit var btnBack: ImageButton
    lateinit var btnSettings: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvName: TextView
    lateinit var tvBigTemp: TextView
    lateinit var tvTempUnit: TextView
    lateinit var tvBigHumidity: TextView
    lateinit var tvAirPressure: TextView
    lateinit var tvDevices: TextView
    lateinit var tvHistory: TextView

    override fun getLayoutId(): Int = R.layout.fragment_device_hws_019_wrf_v2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        refreshDevice()
    }

    override fun initView() {
        btnBack.setOnClickListener { HWS388WRF_V7ClickListener(this, 0).invoke(it) }
        btnSettings.setOnClickListener { HWS388WRF_V7ClickListener(this, 1).invoke(it) }
        tvDevices.setOnClickListener { HWS388WRF_V7ClickListener(this, 2).invoke(it) }
        tvHistory.setOnClickListener { HWS388WRF_V7ClickListener(this, 3).invoke(it) }
        tvDevices.setOnTouchListener(HWS388WRF_V7TouchListener(this, 0))
        tvHistory.setOnTouchListener(HWS388WRF_V7TouchListener(this, 1))
    }

    override fun initData() {
        llContent = requireView().findViewById(R.id.ll_content)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnSettings = requireView().findViewById(R.id.btn_settings)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvName = requireView().findViewById(R.id.tv_name)
        tvBigTemp = requireView().findViewById(R.id.tv_big_temp)
        tvTempUnit = requireView().findViewById(R.id.tv_temperature_unit)
        tvBigHumidity = requireView().findViewById(R.id.tv_big_humidity)
        tvAirPressure = requireView().findViewById(R.id.tv_air_pressure)
        tvDevices = requireView().findViewById(R.id.tv_devices)
        tvHistory = requireView().findViewById(R.id.tv_history)
    }

    override fun onResume() {
        super.onResume()
        tvDevices.text = LocaleText.getText(StringKey.SUB_DEVICE_MANAGE)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        refreshViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /** Reloads the console, its panel and its sensor's panel; finishes the page when it is gone. */
    fun refreshDevice() {
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            Logger2.logError(TAG, "mainDevice == null")
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        devicePanel = Business.getMainDevicePanel(Business.deviceList, mid)
        subPanel = Business.getSubDevicePanel(Business.deviceList, mid, subDeviceIndex, 1, 0)
    }

    fun refreshViews() {
        refreshDevice()
        val device = mainDevice ?: return
        val style = device.style ?: ""
        if (style.isNotEmpty()) {
            val parts = style.split(",")
            try {
                Color.parseColor("#" + parts[0])
                textColorHex = parts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }
            try {
                if (parts.size > 1) alphaValue = parts[1].toInt(16)
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            if (parts.size > 2) backgroundImageUrl = parts[2]
        }
        val online = devicePanel?.isTakeOn == true
        val colorInt = Color.parseColor("#" + if (online) textColorHex else "CCCCCC")
        tvBigTemp.setTextColor(colorInt)
        tvBigHumidity.setTextColor(colorInt)
        tvAirPressure.setTextColor(colorInt)
        if (online && backgroundImageUrl.isNotEmpty()) {
            Glide.with(this).asBitmap().checkLoad(backgroundImageUrl).into(FragmentBackgroundTarget(this, 16))
        } else {
            llContent.setBackgroundResource(R.mipmap.bg_item)
        }
        tvTitle.text = device.name?.ifEmpty { device.model ?: "" }
        tvName.text = Business.getSubDevice(mid, subDeviceIndex)?.displayName
        tvTempUnit.text = if (Business.mHome?.temperatureUnit == 0) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        else LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        val panel = subPanel
        if (panel == null || !online || !panel.isTakeOn) {
            tvBigTemp.text = "--"
            tvBigHumidity.text = "--"
            tvAirPressure.text = "--"
            return
        }
        // 5000 means no reading, 32767 "HH" and -32768 "LL", as on the other consoles.
        tvBigTemp.text = when (panel.displayTemperature) {
            5000f -> "--"
            32767f -> "HH"
            -32768f -> "LL"
            else -> BigDecimal(panel.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
        }
        tvBigHumidity.text = if (panel.humidity == -1) "--" else panel.humidity.toString()
        tvAirPressure.text = if (panel.displayAirPressure == 0f) "--"
        else BigDecimal(panel.displayAirPressure.toString()).setScale(0, BigDecimal.ROUND_HALF_UP).toString()
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (!EventMsgChecks.matches(msg, "msg", "multi")) return
        when (msg.action) {
            Action.UPDATE_HOME_FRAGMENT, Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> refreshViews()
            else -> {}
        }
    }

    companion object {
        /** Read by ProviderFactory when the console reports a finished settings update. */
        const val INITIAL_ZERO = 0
    }
}
