/*
 * Shows one weather-station sub-device of a main device: current temperature, humidity and air
 * pressure, their highs and lows, the warning hints and a comfort-index gauge. The main device is
 * picked by the "MID" argument. The fragment keeps no readings of its own. Each refreshViews call
 * re-reads the devices and panels from Business through refreshDevice, reapplies the normal colour
 * scheme, then fills every section, painting alarm colours over the normal ones. initData binds
 * the views before initView attaches click and touch handlers. onResume and the EventBus handler
 * dealMsg both redraw through refreshViews.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2

import org.greenrobot.eventbus.Subscribe
import app.callbacks.DeviceCallback
import app.checks.EventMsgChecks
import app.device2.EventTypes
import app.device2.ProductModels
import app.dialog.SubDeviceDialog
import errors.ExceptionFormatter
import app.dispatch.FragmentBackgroundTarget
import app.text.span.ShrinkSuperscriptSpan
import app.ui2.FragmentClickAction
import app.ui2.TabTouchListener
import app.util2.AppUtils
import app.util2.DeviceUpgradeHelper
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.SharedState
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import com.lorrotor.ralnolix.ui.widget.WeatherIndexView
import com.bumptech.glide.Glide
import java.math.BigDecimal

class HWS019WRF_V2Fragment : BaseFragment() {

    private val lock = Any()
    /**
     * Third comma-separated part of the main device's style, kept across refreshes; an empty value
     * makes applyColorScheme fall back to a plain background colour.
     */
    private var backgroundImageUrl = ""
    /**
     * Starts as the configured highlight colour. applyColorScheme replaces it only with a first
     * style part that Color.parseColor accepts, so a bad part keeps the last good value.
     */
    private var textColorHex = UiConfigHolder.getUiConfig().fontStyle.digital_highlighting_device.colorBean.rgbString
    /**
     * Second style part read as hexadecimal, for example "80" gives 128; it stays at 100 until a
     * style supplies one.
     */
    var textAlpha = 100
    lateinit var llContent: LinearLayout
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var btnSettings: ImageButton
    private lateinit var tvName: TextView
    private lateinit var weatherIndexView: WeatherIndexView
    private lateinit var tvBigTemp: TextView
    private lateinit var tvSmallTemp: TextView
    private lateinit var tvTempUnit: TextView
    private lateinit var tvBigHumidity: TextView
    private lateinit var tvHumidityUnit: TextView
    private lateinit var ivAirPressure: ImageView
    private lateinit var tvAirPressure: TextView
    private lateinit var tvAirPressureUnit: TextView
    lateinit var tvDevices: TextView
    lateinit var tvHistory: TextView
    private lateinit var ivTempTrend: ImageView
    private lateinit var ivHumidityTrend: ImageView
    private lateinit var tvHighTemp: TextView
    private lateinit var tvHighTempTitle: TextView
    private lateinit var tvLowTemp: TextView
    private lateinit var tvLowTempTitle: TextView
    private lateinit var tvHighHumidity: TextView
    private lateinit var tvHighHumidityTitle: TextView
    private lateinit var tvLowHumidity: TextView
    private lateinit var tvLowHumidityTitle: TextView
    private lateinit var warningTextView: WarningTextView
    private val disabledColorHex = "CCCCCC"  // 灰色

    // 报警图标颜色
    private val alarmIconColor = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon.colorBean.argb

    var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null
    var deviceMid = ""
    /**
     * Sub-device index passed to Business for both the sub device and its panel.
     */
    val subDeviceIndex = 1

    var mainPanel: DevicePanel? = null
    private var subPanel: DevicePanel? = null
    /**
     * Linked modules chosen by product code in refreshDevice.
     */
    private var moduleBean = ArrayList<ModuleBean>()

    var loadingDialog: SubDeviceDialog? = null
    /**
     * Created at most once per fragment, the first time the main panel reports isTakeOn, so the
     * upgrade request is not repeated on later refreshes.
     */
    private var takeOnHelper: DeviceUpgradeHelper? = null

    override fun getLayoutId(): Int = R.layout.fragment_device_hws_019_wrf_v2

    /**
     * Uses btnBack, btnSettings, tvDevices and tvHistory, which are lateinit and assigned in
     * initData, so initData has to have run first or the access throws
     * UninitializedPropertyAccessException. The FragmentClickAction ids 0 to 3 and the
     * TabTouchListener ids 0 and 1 tell the handlers which view was touched.
     */
    override fun initView() {
        app.util3.ViewUtils.bindClick(btnBack, FragmentClickAction(this, 0))
        app.util3.ViewUtils.bindClick(btnSettings, FragmentClickAction(this, 1))
        app.util3.ViewUtils.bindClick(tvDevices, FragmentClickAction(this, 2))
        app.util3.ViewUtils.bindClick(tvHistory, FragmentClickAction(this, 3))
        tvDevices.setOnTouchListener(TabTouchListener(this, 0))
        tvHistory.setOnTouchListener(TabTouchListener(this, 1))
    }

    /**
     * Loads the device data before any view exists. If the MID argument is missing the default ""
     * is used, and Business.getMainDevice decides whether that finds a device.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceMid = requireArguments().getString("MID", "")
        refreshDevice()
    }

    /**
     * The view fields are guarded with isInitialized because the fragment can be destroyed before
     * initData has bound them.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        loadingDialog = null

        try {
            if (::warningTextView.isInitialized) {
                warningTextView.pauseMarquee()
            }
            if (::weatherIndexView.isInitialized) {
                weatherIndexView.stopSmoothing()
            }
        } catch (e: UninitializedPropertyAccessException) {
            Logger2.logError(TAG, ExceptionFormatter.format(e))
        }
    }

    override fun onPause() {
        super.onPause()
        synchronized(lock) {

        }
    }

    /**
     * Labels are set again on each resume so they follow the current LocaleText language, then
     * everything is redrawn.
     */
    override fun onResume() {
        super.onResume()
        tvDevices.text = LocaleText.getText(StringKey.SUB_DEVICE_MANAGE)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        tvHighTempTitle.text = LocaleText.getText(StringKey.COMMON_MAX)
        tvLowTempTitle.text = LocaleText.getText(StringKey.COMMON_MIN)
        tvHighHumidityTitle.text = LocaleText.getText(StringKey.COMMON_MAX)
        tvLowHumidityTitle.text = LocaleText.getText(StringKey.COMMON_MIN)
        refreshViews()
    }

    /**
     * Binds every view, then applies the configured fonts and icon tints. refreshDevice runs again
     * here so the device fields match the data at view creation.
     */
    override fun initData() {
        llContent = requireView().findViewById(R.id.ll_content)
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSettings = requireView().findViewById(R.id.btn_settings)
        tvName = requireView().findViewById(R.id.tv_name)
        weatherIndexView = requireView().findViewById(R.id.weatherIndexView)
        tvBigTemp = requireView().findViewById(R.id.tv_big_temp)
        tvTempUnit = requireView().findViewById(R.id.tv_temperature_unit)
        tvSmallTemp = requireView().findViewById(R.id.tv_small_temp)
        tvBigHumidity = requireView().findViewById(R.id.tv_big_humidity)
        tvHumidityUnit = requireView().findViewById(R.id.tv_humidity_unit)
        tvAirPressureUnit = requireView().findViewById(R.id.tv_air_pressure_unit)
        tvAirPressure = requireView().findViewById(R.id.tv_air_pressure)
        ivAirPressure = requireView().findViewById(R.id.iv_air_pressure)

        tvDevices = requireView().findViewById(R.id.tv_devices)
        tvHistory = requireView().findViewById(R.id.tv_history)

        ivTempTrend = requireView().findViewById(R.id.iv_temp_trend)
        ivHumidityTrend = requireView().findViewById(R.id.iv_humidity_trend)

        tvHighTemp = requireView().findViewById(R.id.tv_high_temp)
        tvHighTempTitle = requireView().findViewById(R.id.tv_high_temp_title)
        tvLowTemp = requireView().findViewById(R.id.tv_low_temp)
        tvLowTempTitle = requireView().findViewById(R.id.tv_low_temp_title)
        tvHighHumidity = requireView().findViewById(R.id.tv_high_humidity)
        tvHighHumidityTitle = requireView().findViewById(R.id.tv_high_humidity_title)
        tvLowHumidity = requireView().findViewById(R.id.tv_low_humidity)
        tvLowHumidityTitle = requireView().findViewById(R.id.tv_low_humidity_title)
        warningTextView = requireView().findViewById(R.id.warningTextView)
        // ------ 字体和颜色变化
        UiConfigUtils.applyFontStyle(tvTitle, UiConfigHolder.getUiConfig().fontStyle.navigation_title_device)
        UiConfigUtils.applyColorFilter(
            btnBack, UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device
        )
        UiConfigUtils.applyColorFilter(
            btnSettings, UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device
        )
        app.text2.ViewUtils.applyLevel5TitleFont(tvDevices)
        UiConfigUtils.applyFontStyle(tvHistory, UiConfigHolder.getUiConfig().fontStyle.level_5_title)

        // 其他信息
        refreshDevice()
        val home = Business.mHome
        // A home with no coordinates, or with both set to 0, counts as unlocated. The hint is
        // shown only when SharedState.instance.count is non-zero.
        if (home?.lon == null || home.lat == null || (home.lat == 0 && home.lon == 0)) {
            if (SharedState.instance.count != 0) {
                AppUtils.showToast(LocaleText.getText(StringKey.NO_LOCATION_HINT))
            }
        }
    }

    /**
     * Fetches the main device, sub device index 1 and both panels from Business, replacing the
     * fields every call. If the main device is gone it logs and finishes the host activity,
     * leaving the sub-device and panel fields as they were.
     */
    fun refreshDevice() {
        mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            Logger2.logError(TAG, "mainDevice == null")
            val baseActivity = AppUtils.getBaseActivity(this)
            if (baseActivity != null) {
                baseActivity.finish()
                return
            }
            return
        }
        subDevice = Business.getSubDevice(deviceMid, subDeviceIndex)
        mainPanel = Business.getMainDevicePanel(Business.deviceList, deviceMid)
        subPanel = Business.getSubDevicePanel(Business.deviceList, deviceMid, subDeviceIndex, 1, 0)
        // The product code of the sub device picks where the module list comes from; a null sub
        // device falls to the else branch and gives an empty list.
        when (subDevice?.pcode) {
            ProductModels.switchHws388WrfV7Alt.pCode -> {
                moduleBean = subDevice?.v7WeatherStationModules ?: ArrayList()
            }

            // Linked modules come first, then linked controllers, in one new list; a null result
            // from either call adds nothing.
            ProductModels.sensorHws019WrfV2.pCode -> {
                val modules = subDevice?.getV2WeatherStationLinkedModules(false)
                val controllers = subDevice?.getV2WeatherStationLinkedControllers(false)

                val allLinked = ArrayList<ModuleBean>().apply {
                    modules?.let { addAll(it) }
                    controllers?.let { addAll(it) }
                }
                moduleBean = allLinked
            }

            else -> {
                moduleBean = subDevice?.getWeatherStationModules() ?: ArrayList()
            }
        }

        // The helper is created once per fragment, so the upgrade request is sent only the first
        // time the main device is found online. The cast to RalnoLixBaseActivity throws if the host
        // is another activity type or is missing.
        if (mainPanel?.isTakeOn == true) {
            if (takeOnHelper == null) {
                takeOnHelper = DeviceUpgradeHelper()
                takeOnHelper?.requestUpgrade(
                    deviceMid, 0, activity as RalnoLixBaseActivity, DeviceCallback(5),
                )
            }
        }
    }

    /**
     * Reads the main device style, expected as "colour,alpha,imageUrl", into fields, then colours
     * every reading view. The colours set here are the normal ones that refreshViews later
     * overrides for alarms, which is why this must run before the readings are drawn.
     */
    fun applyColorScheme() {
        val style = mainDevice?.style ?: ""

        // An empty or null style leaves textColorHex, textAlpha and backgroundImageUrl at their
        // previous values.
        if (style.isNotEmpty()) {
            val parts = style.split(",")
            // parseColor is called only to validate. For "FF0000" it succeeds and the field is
            // set; for a non-hex part it throws IllegalArgumentException and the field is left
            // alone.
            try {
                Color.parseColor("#" + parts[0]) // 解析颜色
                textColorHex = parts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }
            try {
                // A non-hex second part throws NumberFormatException, which is logged, and
                // textAlpha keeps its value.
                if (parts.size > 1) textAlpha = parts[1].toInt(16) // 解析透明度（16进制）
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            // A style with only one or two parts keeps the previous background URL.
            if (parts.size > 2) backgroundImageUrl = parts[2]
        }

        // textColor -> 通用
        val color = if (mainPanel?.isTakeOn == true) textColorHex else disabledColorHex
        // The style colour is used only while the main panel is online; otherwise every reading is
        // drawn in the grey CCCCCC.
        val colorInt = Color.parseColor("#$color")

        tvBigTemp.setTextColor(colorInt)
        tvSmallTemp.setTextColor(colorInt)
        tvTempUnit.setTextColor(colorInt)
        tvBigHumidity.setTextColor(colorInt)
        tvHumidityUnit.setTextColor(colorInt)
        tvAirPressure.setTextColor(colorInt)
        tvAirPressureUnit.setTextColor(colorInt)
        tvHighTemp.setTextColor(colorInt)
        tvHighTempTitle.setTextColor(colorInt)
        tvLowTemp.setTextColor(colorInt)
        tvLowTempTitle.setTextColor(colorInt)
        tvHighHumidity.setTextColor(colorInt)
        tvHighHumidityTitle.setTextColor(colorInt)
        tvLowHumidity.setTextColor(colorInt)
        tvLowHumidityTitle.setTextColor(colorInt)
        // ColorFilter
        val colorFilter = PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
        // SRC_IN with one filter recolours the three icons to the same colour as the text and
        // replaces any alarm filter from the previous refresh.
        ivAirPressure.colorFilter = colorFilter
        ivTempTrend.colorFilter = colorFilter
        ivHumidityTrend.colorFilter = colorFilter
        // Background
        val hasBackground = mainPanel?.isTakeOn == true &&
                mainPanel?.isTakeOn == true
        // When the main panel is offline the bundled bg_item image is used. When it is online, a
        // style image URL wins over the configured background colour.
        if (!hasBackground) {
            llContent.setBackgroundResource(R.mipmap.bg_item)
        } else {
            // 有背景图，加载背景图
            if (backgroundImageUrl.isNotEmpty()) {
                // The bitmap is delivered to a FragmentBackgroundTarget created with this fragment
                // and 15.
                Glide.with(this)
                    .asBitmap()
                    .checkLoad(backgroundImageUrl)
                    .into(FragmentBackgroundTarget(this, 15))
            } else {
                llContent.setBackgroundColor(UiConfigHolder.getUiConfig().imageStyle.img_device_background.colorBean.argb)
            }
        }
    }

    /**
     * Full redraw. It re-reads the device, resets colours, then fills the sections in order:
     * temperature, highs and lows, humidity, pressure and the gauge. isTempOK and isHumOK carry
     * the result of the current-reading sections into the high and low sections below them.
     */
    fun refreshViews() {
        refreshDevice()
        applyColorScheme()

        // 天气传感器，空气压力传感器
        if (subDevice?.sensorAirPressureFunc != false) {
            ivAirPressure.visibility = View.VISIBLE
            tvAirPressure.visibility = View.VISIBLE
            tvAirPressureUnit.visibility = View.VISIBLE
        } else {
            ivAirPressure.visibility = View.GONE
            tvAirPressure.visibility = View.GONE
            tvAirPressureUnit.visibility = View.GONE
        }
        // name
        val title =
            mainDevice?.name?.ifEmpty {
                mainDevice?.displayModel?.ifEmpty { mainDevice?.model ?: "" }
            }
        // Name falls back in order: name, then displayModel, then model. A name "" with
        // displayModel "" shows model, but a null name leaves the title null.
        tvTitle.text = title
        tvName.text = subDevice?.displayName
        // --------------------------------------------------------------------
        // 单位
        val temperatureUnitStr =
            if (Business.mHome?.temperatureUnit == 0) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS) else LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_FAHRENHEIT
            )
        // "℃" 或者 "℉"
        // --------------------------------------------------------------------
        val panel = subPanel
        // Without a sub panel every field shows "--" with its unit, the warnings are cleared and
        // the gauge is set to 21, and the method stops there.
        if (panel == null) {
            warningTextView.resetHints()
            tvTempUnit.text = temperatureUnitStr
            tvBigTemp.text = "--"
            tvSmallTemp.text = ""
            tvBigHumidity.text = "--"
            tvAirPressure.text = "--"
            tvHighTemp.setText(highlightDigits("--$temperatureUnitStr"), TextView.BufferType.SPANNABLE)
            tvLowTemp.setText(highlightDigits("--$temperatureUnitStr"), TextView.BufferType.SPANNABLE)
            tvHighHumidity.setText(highlightDigits("--%"), TextView.BufferType.SPANNABLE)
            tvLowHumidity.setText(highlightDigits("--%"), TextView.BufferType.SPANNABLE)
            // Air pressure unit 1 is inHg. 0 uses the text before the first "/" in the Pa label.
            // Any other value, including a missing home, is mmHg.
            when (Business.mHome?.airPressureUnit) {
                1 -> {
                    tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
                }

                0 -> {
                    val airPressureUnitMpa =
                        LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
                    tvAirPressureUnit.text = airPressureUnitMpa[0]
                }

                else -> {
                    tvAirPressureUnit.text =
                        LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
                }
            }
            weatherIndexView.setComfortIndexSmooth(21.toDouble())
            return
        }
        // --------------------------------------------------------------------
        // 报警
        val warning =
            WarningBean.getWarningBeanByParam(subDevice?.getWeatherSensorWarningParam() ?: "")
        // Hints are cleared first and the per-event texts reloaded. Only the checks below turn
        // individual warnings back on, so a warning that has ended disappears on the next refresh.
        warningTextView.resetHints()
        val highTemp = subDevice?.getWarningTextByCode(EventTypes.highTemperatureWarning.code) ?: ""
        warningTextView.DEVICE_TEXT_HIGH_TEMP = highTemp
        val lowTemp = subDevice?.getWarningTextByCode(EventTypes.lowTemperatureWarning.code) ?: ""
        warningTextView.DEVICE_TEXT_LOW_TEMP = lowTemp
        val freeze = subDevice?.getWarningTextByCode(EventTypes.freeze.code) ?: ""
        warningTextView.DEVICE_TEXT_FREEZE_TEMP = freeze
        val highHum = subDevice?.getWarningTextByCode(EventTypes.highHumidity.code) ?: ""
        warningTextView.DEVICE_TEXT_HIGH_HUMIDITY = highHum
        val lowHum = subDevice?.getWarningTextByCode(EventTypes.lowHumidity.code) ?: ""
        warningTextView.DEVICE_TEXT_LOW_HUMIDITY = lowHum
        tvTempUnit.text = temperatureUnitStr
        // 实时，小图标，亮灯
        var isTempOK = false
        // Needs the main device and the sub panel both online and a reading other than 5000.
        // Otherwise the else branch shows "--" and switches all three temperature warnings off.
        if (mainPanel?.isTakeOn == true && panel.isTakeOn && panel.displayTemperature != 5000.toFloat()) {
            when (subPanel?.temperatureTrend) {
                2 -> {
                    ivTempTrend.visibility = View.VISIBLE
                    ivTempTrend.setImageResource(R.mipmap.gao_icon)
                }

                3 -> {
                    ivTempTrend.visibility = View.VISIBLE
                    ivTempTrend.setImageResource(R.mipmap.di_icon)
                }

                else -> {
                    ivTempTrend.visibility = View.GONE
                }
            }

            // 32767 is shown as "HH" and -32768 as "LL" without comparing to limits. HH can only
            // raise the high warning, and LL can raise the low and freeze warnings, whenever those
            // are enabled.
            if (panel.displayTemperature == 32767f) {
                tvBigTemp.text = "HH"
                tvSmallTemp.text = ""
                if (warning.isHighTempOn) {
                    warningTextView.setHighTempWarningOn(true)
                    tvBigTemp.setTextColor(alarmIconColor)
                    tvSmallTemp.setTextColor(alarmIconColor)
                    ivTempTrend.setColorFilter(alarmIconColor)
                    tvTempUnit.setTextColor(alarmIconColor)
                }
                isTempOK = false
            } else if (panel.displayTemperature != -32768f) {
                // Reading and limits are all rounded half-up to one decimal before comparing. A
                // reading of 29.96 becomes 30.0 and so triggers a high limit of 30.0.
                val temperature = formatOneDecimal(panel.displayTemperature).toFloat()
                val highTempLimit = formatOneDecimal(warning.displayHighTemp).toFloat()
                val lowTempLimit = formatOneDecimal(warning.displayLowTemp).toFloat()
                val freezeTempLimit = formatOneDecimal(warning.displayFreezeTemp).toFloat()
                val temperatureText = temperature.toString()
                // 整数部分大字显示，小数部分小字显示
                tvBigTemp.text = temperatureText.substring(0, temperatureText.length - 2)
                tvSmallTemp.text = temperatureText.substring(temperatureText.length - 2, temperatureText.length)
                // The three checks are independent, so a reading at or below both the low and the
                // freeze limits turns on both warnings. Each one paints the same alarm colour.
                if (warning.isHighTempOn && temperature >= highTempLimit) {
                    warningTextView.setHighTempWarningOn(true)
                    tvBigTemp.setTextColor(alarmIconColor)
                    tvSmallTemp.setTextColor(alarmIconColor)
                    ivTempTrend.setColorFilter(alarmIconColor)
                    tvTempUnit.setTextColor(alarmIconColor)
                }
                if (warning.isLowTempOn && temperature <= lowTempLimit) {
                    warningTextView.setLowTempWarningOn(true)
                    tvBigTemp.setTextColor(alarmIconColor)
                    tvSmallTemp.setTextColor(alarmIconColor)
                    ivTempTrend.setColorFilter(alarmIconColor)
                    tvTempUnit.setTextColor(alarmIconColor)
                }
                if (warning.isFreezeOn && temperature <= freezeTempLimit) {
                    warningTextView.setFreezeWarningOn(true)
                    tvBigTemp.setTextColor(alarmIconColor)
                    tvSmallTemp.setTextColor(alarmIconColor)
                    ivTempTrend.setColorFilter(alarmIconColor)
                    tvTempUnit.setTextColor(alarmIconColor)
                }
                isTempOK = true
            } else {
                // The -32768 case; isTempOK stays false so the high and low rows below do not use
                // this reading.
                tvBigTemp.text = "LL"
                tvSmallTemp.text = ""
                if (warning.isLowTempOn) {
                    warningTextView.setLowTempWarningOn(true)
                    tvBigTemp.setTextColor(alarmIconColor)
                    tvSmallTemp.setTextColor(alarmIconColor)
                    ivTempTrend.setColorFilter(alarmIconColor)
                    tvTempUnit.setTextColor(alarmIconColor)
                }
                if (warning.isFreezeOn) {
                    warningTextView.setFreezeWarningOn(true)
                    tvBigTemp.setTextColor(alarmIconColor)
                    tvSmallTemp.setTextColor(alarmIconColor)
                    ivTempTrend.setColorFilter(alarmIconColor)
                    tvTempUnit.setTextColor(alarmIconColor)
                }
                isTempOK = false
            }
        } else {
            // isTempOK is false here, so the high and low rows fall back to their stored values or
            // "--".
            isTempOK = false
            tvBigTemp.text = "--"
            tvSmallTemp.text = ""
            warningTextView.setHighTempWarningOn(false)
            warningTextView.setLowTempWarningOn(false)
            warningTextView.setFreezeWarningOn(false)
        }


        // 最高温
        val maxTempText = if (mainPanel?.isTakeOn == true && panel.isTakeOn && panel.maxTemperature != 5000.toFloat()) {
            // HH and LL are kept as plain text. Otherwise the row shows the larger of the stored
            // maximum and a valid current reading, so 25.3 against a stored 24.8 shows "25.3" plus
            // the unit.
            when (panel.maxTemperature) {
                32767f -> "HH"
                -32768.0f -> "LL"
                else -> if (isTempOK && panel.displayTemperature > panel.maxTemperature) {
                    // BigDecimal built from the float's string avoids binary expansion digits, so
                    // 24.85f rounds half-up to "24.9" rather than to the value of its binary form.
                    BigDecimal(panel.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + temperatureUnitStr
                } else {
                    BigDecimal(panel.maxTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + temperatureUnitStr
                }
            }
        } else {
            ((if (isTempOK) {
                BigDecimal(panel.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + temperatureUnitStr
            } else {
                "--$temperatureUnitStr"
            }))
        }

        // HH and LL contain no unit, so they get no span; numeric values with the unit go through
        // highlightDigits.
        if (maxTempText.contains(temperatureUnitStr)) {
            tvHighTemp.setText(highlightDigits(maxTempText), TextView.BufferType.SPANNABLE)
        } else {
            tvHighTemp.setText(maxTempText)
        }

        // 最低温
        val minTempText = if (mainPanel?.isTakeOn == true && panel.isTakeOn && panel.minTemperature != 5000.toFloat()) {
            // Mirror of the maximum row: a valid current reading below the stored minimum replaces
            // it, so 12.1 against a stored 12.4 shows 12.1.
            when (panel.minTemperature) {
                32767f -> "HH"
                -32768.0f -> "LL"
                else -> if (isTempOK && panel.displayTemperature < panel.minTemperature) {
                    BigDecimal(panel.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + temperatureUnitStr
                } else {
                    BigDecimal(panel.minTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + temperatureUnitStr
                }
            }
        } else {
            ((if (isTempOK) {
                BigDecimal(panel.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + temperatureUnitStr
            } else {
                "--$temperatureUnitStr"
            }))
        }

        if (minTempText.contains(temperatureUnitStr)) {
            tvLowTemp.setText(highlightDigits(minTempText), TextView.BufferType.SPANNABLE)
        } else {
            tvLowTemp.setText(minTempText)
        }

        // -1 from the panel means no humidity reading, and the else branch then shows "--" and
        // switches off both humidity warnings.
        var isHumOK = false
        // 实时-大数字, 天气图标，亮灯
        if (mainPanel?.isTakeOn == true && panel.isTakeOn && panel.humidity != -1) {
            // Humidity is a whole number and is shown without rounding.
            tvBigHumidity.text = panel.humidity.toString()
            when (subPanel?.humidityTrend) {
                2 -> {
                    ivHumidityTrend.visibility = View.VISIBLE
                    ivHumidityTrend.setImageResource(R.mipmap.gao_icon)
                }

                3 -> {
                    ivHumidityTrend.visibility = View.VISIBLE
                    ivHumidityTrend.setImageResource(R.mipmap.di_icon)

                }

                else -> {
                    ivHumidityTrend.visibility = View.GONE
                }
            }
            // Limits are converted with toInt() and compared inclusively, so with a high limit of
            // 70, a reading of exactly 70 raises the warning.
            if (warning.isHighHumidityOn == true && panel.humidity >= warning.highHumidity.toInt()) {
                warningTextView.setHighHumidityWarningOn(true)
                tvBigHumidity.setTextColor(alarmIconColor)
                tvHumidityUnit.setTextColor(alarmIconColor)
                ivHumidityTrend.setColorFilter(alarmIconColor)
            }
            if (warning.isLowHumidityOn == true && panel.humidity <= warning.lowHumidity.toInt()) {
                warningTextView.setLowHumidityWarningOn(true)
                tvBigHumidity.setTextColor(alarmIconColor)
                tvHumidityUnit.setTextColor(alarmIconColor)
                ivHumidityTrend.setColorFilter(alarmIconColor)
            }
            isHumOK = true
        } else {
            isHumOK = false
            tvBigHumidity.text = "--"
            warningTextView.setHighHumidityWarningOn(false)
            warningTextView.setLowHumidityWarningOn(false)
        }

        // Same rule as for temperature: a valid current 60 above a stored maximum of 55 shows
        // "60%". With no stored value, the current reading or "--%" is shown.
        val maxHumidityText = if (mainPanel?.isTakeOn == true && panel.isTakeOn && panel.maxHumidity != -1) {
            if (isHumOK && panel.humidity > panel.maxHumidity) {
                "${panel.humidity}%"
            } else {
                "${panel.maxHumidity}%"
            }
        } else {
            (if (isHumOK) {
                "${panel.humidity}%"
            } else {

                "--%"
            })
        }

        // Every branch above ends with "%", so each result goes through highlightDigits.
        if (maxHumidityText.contains("%")) {
            tvHighHumidity.setText(highlightDigits(maxHumidityText), TextView.BufferType.SPANNABLE)
        } else {
            tvHighHumidity.setText(maxHumidityText)
        }

        // A valid current reading lower than the stored minimum is shown instead of it.
        val minHumidityText = if (mainPanel?.isTakeOn == true && panel.isTakeOn && panel.minHumidity != -1) {
            if (isHumOK && panel.humidity < panel.minHumidity) {
                "${panel.humidity}%"
            } else {
                "${panel.minHumidity}%"
            }
        } else {
            if (isHumOK) {
                "${panel.humidity}%"
            } else {

                "--%"
            }
        }

        // Every branch ends with "%", so this always takes the span path.
        if (minHumidityText.contains("%")) {
            tvLowHumidity.setText(highlightDigits(minHumidityText), TextView.BufferType.SPANNABLE)
        } else {
            tvLowHumidity.setText(minHumidityText)
        }

        // 实时，亮灯
        if (mainPanel?.isTakeOn == true && panel.isTakeOn && panel.displayAirPressure != 0.toFloat()) {
            // Pressure is drawn only with both devices online and a reading other than 0. The
            // home's unit setting picks the number of decimals and the label.
            when (Business.mHome?.airPressureUnit) {
                1 -> {
                    if (panel.displayAirPressure == 32767f) {
                        tvAirPressure.text = "HH"
                    } else if (panel.displayAirPressure == 32768f) {
                        tvAirPressure.text = "LL"
                    } else {
                        // inHg keeps two decimals, for example 29.925 becomes "29.93".
                        tvAirPressure.text = BigDecimal(
                            panel.displayAirPressure.toString()
                        ).setScale(
                            2, BigDecimal.ROUND_HALF_UP
                        ).toString()
                    }
                    tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
                }

                0 -> {
                    if (panel.displayAirPressure == 32767f) {
                        tvAirPressure.text = "HH"
                        // Only the part of the Pa label before the first "/" is shown.
                        val airPressureUnitMpa = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
                        tvAirPressureUnit.text = airPressureUnitMpa[0]
                    } else if (panel.displayAirPressure == 32768f) {
                        tvAirPressure.text = "LL"
                        val airPressureUnitMpa = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
                        tvAirPressureUnit.text = airPressureUnitMpa[0]
                    } else {
                        // Pa is shown with no decimals, for example 1013.6 becomes "1014".
                        tvAirPressure.text = BigDecimal(
                            panel.displayAirPressure.toString()
                        ).setScale(
                            0, BigDecimal.ROUND_HALF_UP
                        ).toString()

                        val airPressureUnitMpa = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
                        tvAirPressureUnit.text = airPressureUnitMpa[0]
                    }

                }

                else -> {
                    // Any unit value other than 0 or 1, including a missing home, is shown with no
                    // decimals and the mmHg label.
                    tvAirPressure.text = BigDecimal(
                        panel.displayAirPressure.toString()
                    ).setScale(
                        0, BigDecimal.ROUND_HALF_UP
                    ).toString()
                    tvAirPressureUnit.text = ""
                    tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
                }
            }

        } else {
            // No pressure reading: "--" with the unit label picked by the same setting as above.
            tvAirPressure.text = "--"
            when (Business.mHome?.airPressureUnit) {
                1 -> {
                    tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
                }

                0 -> {
                    val airPressureUnitMpa = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
                    tvAirPressureUnit.text = airPressureUnitMpa[0]
                }

                else -> {
                    tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
                }
            }
        }
        // --------------------------------------------------------------------
        // 仪表盘
        val value = if (mainPanel?.isTakeOn == true && panel.isTakeOn && panel.temperatureF != 5000.toFloat() && panel.temperatureF != 32767f
            && panel.temperatureF != -32768f && panel.humidity != -1
        ) {
            // comfort index from the °F temperature and the relative humidity
            val temperatureF = panel.temperatureF.toDouble()
            // The gauge is computed only when both devices are online and neither the °F
            // temperature nor the humidity is one of the values excluded above. Every other case
            // uses 21.
            val humidity = panel.humidity
            // The humidity check above already excludes -1, so this always takes the reading
            // itself.
            val relativeHumidity = if (humidity != -1) humidity else 0
            // Computes the value from the °F temperature and relative humidity. For 77°F and 50%
            // it gives 77 - (77 - 58) × (0.5 × 0.55) = 71.775.
            Math.sqrt(0.0) * ((temperatureF - 91) * 0.2) +
                    (temperatureF - (temperatureF - 58) * ((1 - relativeHumidity / 100.0f) * 0.55))
        } else {
            21.toDouble()
        }

        // The view gets the new value through its smooth setter; onDestroy stops that smoothing.
        weatherIndexView.setComfortIndexSmooth(value)
    }


    /**
     * Pure text helpers with no fragment state.
     */
    companion object {

        /**
         * Rounds half-up to one decimal through the float's string form, for example 23.45f gives
         * "23.5" and 7f gives "7.0".
         */
        private fun formatOneDecimal(value: Float): String {
            return BigDecimal(value.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
        }

        /**
         * Returns the full text, with every run of characters that is not a digit, "." or "-"
         * given a ShrinkSuperscriptSpan(1.43f). For "23.5℃" only the "℃" at offsets 4 to 5 gets
         * the span; for "--%" only the "%".
         */
        private fun highlightDigits(text: String): SpannableStringBuilder {
            val content = SpannableStringBuilder()
            // Each entry is one character, so the masked copy keeps the original length and its
            // offsets line up with content.
            val numbersAndDecimal = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "-",)
            content.append(text)

            // mask digits, dots and minus signs so only the remaining runs get the span
            var text = text
            // The parameter is shadowed by a local copy in which every listed character becomes
            // "@"; content still holds the original text.
            for (s in numbersAndDecimal) {
                val target = "@".repeat(s.length)
                text = text.replace(s, target)
            }

            // Skips masked characters, then takes the next unmasked run from startIndex to i. Each
            // run gets its own span, so "1℃/2%" would give two spans.
            var i = 0
            while (i < text.length) {
                if (text[i] == '@') {
                    i++
                    continue
                }
                val startIndex = i
                while (i < text.length && text[i] != '@') {
                    i++
                }
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at its
                // edges.
                content.setSpan(

                    ShrinkSuperscriptSpan(1.43f), startIndex, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

            }
            return content
        }
    }

    /**
     * EventBus subscriber; with the default thread mode it runs on the thread that posted the
     * event.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Only messages that EventMsgChecks.matches accepts with "msg" and "multi" get through;
        // the rest are ignored.
        if (!EventMsgChecks.matches(msg, "msg", "multi")) return
        // Home updates and status change or completion all trigger the same full redraw, and any
        // other action does nothing.
        when (msg.action) {
            Action.UPDATE_HOME_FRAGMENT -> {
                refreshViews()
            }

            Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> {
                refreshViews()
            }
            else -> {}
        }
    }
}
