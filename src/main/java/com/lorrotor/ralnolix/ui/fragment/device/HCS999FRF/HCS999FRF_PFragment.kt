/*
 * Shows one weather sub-device's temperature, humidity and air pressure, with extremes lines,
 * trend arrows, a heat index or dew point value, a feel-like temperature and a comfort index with
 * a hint text. onCreate splits the "id" argument into deviceId and deviceIndex and checks that
 * both devices exist. initData binds every view, may ask the presenter to retry, and starts
 * refreshThread. onResume calls loadDevice, which re-reads the devices and panels from Business
 * and then calls bindPanelValues; that method always runs applyColors first. Text colors are
 * written only when the resolved color differs from lastColor, and firstLoad limits the automatic
 * heat-index switch choice to the first bind.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF

import app.dispatch.PollingThread
import app.dispatch.FragmentBackgroundTarget

import app.sensor.actions.TouchFeedbackListener

import app.text.CheckedChangeHandler
import ui.device.hcc018frf.FragmentAction
import app.text.PFragmentClickListener

import org.greenrobot.eventbus.Subscribe

import app.text.span.RatioSuperscriptSpan

import app.device2.ProductModels
import app.bundle.BundleUtils

import contract.SubDeviceRequestView

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.toColorInt

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.ComfortIndexView

import com.bumptech.glide.Glide

import app.device3.SubDeviceRequestPresenter

import app.util2.AppUtils
import app.util2.BitmapUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.math.sqrt

import click.setOnSingleClickListener

import org.greenrobot.eventbus.ThreadMode

/**
 * Implements SubDeviceRequestView so the presenter created in initData can call back into this
 * fragment; onResume sets presenter.view again each time the fragment returns.
 */
class HCS999FRF_PFragment : BaseMvpFragment<SubDeviceRequestPresenter>(), SubDeviceRequestView {

    companion object {
        const val ZERO = 0
    }

    lateinit var llContent: LinearLayout
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnSettings: ImageButton

    lateinit var ivTemp: ImageView
    lateinit var ivHumidity: ImageView
    lateinit var ivAirPressure: ImageView

    lateinit var tvBigTemp: TextView
    lateinit var tvSmallTemp: TextView
    lateinit var ivTempTrend: ImageView
    lateinit var tvTempUnit: TextView
    lateinit var tvMaxTemp: TextView
    lateinit var tvMinTemp: TextView

    lateinit var tvBigRH: TextView
    lateinit var tvSmallRH: TextView
    lateinit var ivHumTrend: ImageView
    lateinit var tvRHUnit: TextView
    lateinit var tvMaxHumidity: TextView
    lateinit var tvMinHumidity: TextView

    lateinit var tvBigAirPressure: TextView
    lateinit var tvSmallAirPressure: TextView
    lateinit var ivAirPressureTrend: ImageView
    lateinit var tvAirPressureUnit: TextView
    lateinit var tvMaxAirPressure: TextView
    lateinit var tvMinAirPressure: TextView
    lateinit var tvMaxAirPressureUnit1: TextView
    lateinit var tvMaxAirPressureUnit2: TextView
    lateinit var tvMinAirPressureUnit1: TextView
    lateinit var tvMinAirPressureUnit2: TextView

    lateinit var ivStatus1: ImageView
    lateinit var tvTDTitle: TextView
    lateinit var tvTD: TextView
    lateinit var ivStatus2: ImageView
    lateinit var tvFeelLikeTitle: TextView
    lateinit var tvFeelLike: TextView

    lateinit var viewLine1: View
    lateinit var viewLine2: View
    lateinit var cbSwitch: CheckBox
    lateinit var comfortIndexView: ComfortIndexView
    lateinit var tvSsdHint: TextView

    lateinit var llHistory: LinearLayout
    lateinit var tvHistory: TextView


    /**
     * Filled from the "id" argument, which has the form "<deviceId>_<index>". For example, "abc_2"
     * gives deviceId "abc" and deviceIndex 2. If the argument is null or empty, both fields keep
     * their defaults.
     */
    var deviceId: String = ""
    var deviceIndex: Int = 1
    /**
     * Comes from the "new_device" argument and is read only by the retry check in initData.
     */
    var newDevice = false
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * Both panels are re-fetched on every loadDevice. Live values are shown only when both panels
     * are non-null and their isTakeOn is true; otherwise the views fall back to "--" and the
     * offline color and background.
     */
    var subPanel: DevicePanel? = null
    var mainPanel: DevicePanel? = null

    /**
     * Started once in initData and interrupted in onDestroy.
     */
    val refreshThread = PollingThread(this, 5)
    /**
     * Because this flag is true, an extremes line whose stored value is missing falls back to the
     * current reading when that reading is valid. A current reading beyond the stored max or min
     * is also shown in place of it.
     */
    val showExtremes = true // 显示历史极值
    /**
     * Cleared during the first bindPanelValues, so the automatic heat-index switch selection
     * happens only once and later refreshes keep whatever the user chose.
     */
    var firstLoad = true
    /**
     * When true and the current reading is valid, the max and min lines show the current value
     * instead of the stored extremes.
     */
    var showCurrent: Boolean = false

    /**
     * Hex color without the leading '#'. It is replaced by field 0 of the sub-device style only
     * when that field parses as a color; otherwise the last good value stays.
     */
    var textColor: String = "FFFFFF"
    /**
     * Taken from field 2 of the style string; a non-empty value makes applyColors load the
     * background with Glide.
     */
    var backgroundUrl: String = ""
    /**
     * Parsed from field 1 of the style string as hex, so "80" becomes 128; the default 100 is
     * decimal. It is passed to BitmapUtils.withAlpha for the light background.
     */
    var alpha: Int = 100 // 透明度
    val defaultColor = "CCCCCC" // 断网时字体默认颜色

    /**
     * 0 is the initial "nothing applied yet" marker compared against the resolved color int. A
     * resolved "#RRGGBB" color is always opaque, so it never equals 0.
     */
    var lastColor = 0

    override fun getLayoutId() = R.layout.pd_fragment_hcs999_wfrf_hg18

    /**
     * Must run before any bind, because applyColors and bindPanelValues write to all the lateinit
     * views assigned here.
     */
    override fun initData() {
        // The presenter is created here, after onCreate, so it cannot be used in onCreate.
        presenter = SubDeviceRequestPresenter()
        presenter.view = this

        llContent = requireView().findViewById(R.id.ll_content)

        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSettings = requireView().findViewById(R.id.btn_settings)

        ivTemp = requireView().findViewById(R.id.iv_temp)
        ivHumidity = requireView().findViewById(R.id.iv_humidity)
        ivAirPressure = requireView().findViewById(R.id.iv_air_pressure)

        tvBigTemp = requireView().findViewById(R.id.tv_big_temp)
        tvSmallTemp = requireView().findViewById(R.id.tv_small_temp)
        ivTempTrend = requireView().findViewById(R.id.iv_temp_trend)

        tvTempUnit = requireView().findViewById(R.id.tv_temp_unit)
        tvMinTemp = requireView().findViewById(R.id.tv_min_temp)
        tvMaxTemp = requireView().findViewById(R.id.tv_max_temp)

        tvBigRH = requireView().findViewById(R.id.tv_big_humidity)
        tvSmallRH = requireView().findViewById(R.id.tv_small_humidity)
        ivHumTrend = requireView().findViewById(R.id.iv_humidity_trend)
        tvRHUnit = requireView().findViewById(R.id.tv_humidity_unit)
        tvMinHumidity = requireView().findViewById(R.id.tv_min_humidity)
        tvMaxHumidity = requireView().findViewById(R.id.tv_max_humidity)

        tvBigAirPressure = requireView().findViewById(R.id.tv_big_air_pressure)
        tvSmallAirPressure = requireView().findViewById(R.id.tv_small_air_pressure)
        ivAirPressureTrend = requireView().findViewById(R.id.iv_air_pressure_trend)
        tvAirPressureUnit = requireView().findViewById(R.id.tv_air_pressure_unit)
        tvMinAirPressure = requireView().findViewById(R.id.tv_min_air_pressure)
        tvMinAirPressureUnit1 = requireView().findViewById(R.id.tv_min_air_pressure_unit1)
        tvMinAirPressureUnit2 = requireView().findViewById(R.id.tv_min_air_pressure_unit2)
        tvMaxAirPressure = requireView().findViewById(R.id.tv_max_air_pressure)
        tvMaxAirPressureUnit1 = requireView().findViewById(R.id.tv_max_air_pressure_unit1)
        tvMaxAirPressureUnit2 = requireView().findViewById(R.id.tv_max_air_pressure_unit2)

        ivStatus1 = requireView().findViewById(R.id.iv_status1)
        tvTDTitle = requireView().findViewById(R.id.tv_td_title)
        tvTD = requireView().findViewById(R.id.tv_td)
        tvFeelLikeTitle = requireView().findViewById(R.id.tv_feel_like_title)
        tvFeelLike = requireView().findViewById(R.id.tv_feel_like)
        ivStatus2 = requireView().findViewById(R.id.iv_status2)

        viewLine1 = requireView().findViewById(R.id.view_line1)
        viewLine2 = requireView().findViewById(R.id.view_line2)
        cbSwitch = requireView().findViewById(R.id.cb_switch)
        comfortIndexView = requireView().findViewById(R.id.comfort_index_view)
        tvSsdHint = requireView().findViewById(R.id.tv_ssd_hint)

        llHistory = requireView().findViewById(R.id.ll_history)
        tvHistory = requireView().findViewById(R.id.tv_history)


        // The retry is requested only for a new device whose sub-device at index 1 (not
        // deviceIndex) has the switchHws388WrfV7Alt model code, and only when the main device was
        // found.
        val summerDevice = Business.getSubDevice(deviceId, 1)
        if (mainDevice != null && summerDevice != null &&
            summerDevice.modelCode == ProductModels.switchHws388WrfV7Alt.modelCode && newDevice) {
            presenter.retryLater(deviceIndex, deviceId)
        }
        // Interrupted again in onDestroy.
        refreshThread.start()
    }

    /**
     * Each listener receives this fragment and its own integer code; that code is how the shared
     * listener classes tell the controls apart.
     */
    override fun initView() {
        btnBack.setOnSingleClickListener(PFragmentClickListener(this, 0))

        btnSettings.setOnSingleClickListener(PFragmentClickListener(this, 1))

        // 切换热指数与露点
        cbSwitch.setOnCheckedChangeListener(CheckedChangeHandler(this, 1))
        // The history row gets both a single-click listener and a separate touch listener.
        llHistory.setOnSingleClickListener(PFragmentClickListener(this, 2))
        llHistory.setOnTouchListener(TouchFeedbackListener(this, 11))
    }

    /**
     * When either device lookup fails, the hosting activity is finished and the method returns
     * early, leaving both panels null. Later binds then treat the device as offline.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // split("_") is called twice on the same string; index 0 is the device id and index 1 is
        // parsed as the integer device index.
        val deviceAndIndex = requireArguments().getString("id")
        if (deviceAndIndex != null && deviceAndIndex.isNotEmpty()) {
            deviceId = deviceAndIndex.split("_")[0]
            deviceIndex = deviceAndIndex.split("_")[1].toInt()
        }
        newDevice = requireArguments().getBoolean("new_device")
        mainDevice = Business.getMainDevice(deviceId)
        if (mainDevice == null) {
            AppUtils.requireAppCompatActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(deviceId, deviceIndex)
        if (subDevice == null) {
            AppUtils.requireAppCompatActivity(this)?.finish()
            return
        }
        // 获取设备Panel
        subPanel = Business.getSubDevicePanel(Business.deviceList, deviceId, deviceIndex, 1, 0)
        // The same lookups run again in loadDevice, so values read here are refreshed on every
        // resume.
        mainPanel = Business.getMainDevicePanel(Business.deviceList, deviceId)

    }

    /**
     * Stops the polling thread that initData started, so it does not keep running after the
     * fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        refreshThread.interrupt()
    }

    /**
     * Texts that depend on the locale are set again on every resume, before the values are
     * rebound.
     */
    override fun onResume() {
        super.onResume()
        // The view is set again here as well as in initData.
        presenter.view = this
        tvFeelLikeTitle.text = LocaleText.getText(StringKey.WEATHER_APPARENT_TEMPERATURE)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        loadDevice()
    }

    /**
     * Re-reads both devices and both panels from Business, so each call shows the latest cached
     * state. It finishes the activity if either device has disappeared; otherwise it binds the
     * values.
     */
    fun loadDevice() {
        mainDevice = Business.getMainDevice(deviceId)
        if (mainDevice == null) {
            AppUtils.requireAppCompatActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(deviceId, deviceIndex)
        if (subDevice == null) {
            AppUtils.requireAppCompatActivity(this)?.finish()
            return
        }
        // 获取设备Panel
        subPanel = Business.getSubDevicePanel(Business.deviceList, deviceId, deviceIndex, 1, 0)
        mainPanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
        bindPanelValues()
    }

    /**
     * Resolves the text color and the background from the sub-device style string
     * "RRGGBB,alpha,background". For example, "FF8800,80" sets textColor to "FF8800" and alpha to
     * 128 and leaves backgroundUrl unchanged. Fields that are missing or invalid keep their
     * previous values, because these are fields of the fragment, not locals.
     */
    fun applyColors() {
        // 颜色设置
        val style = subDevice?.style
        if (!style.isNullOrEmpty()) {
            val styleArray = style.split(",") // 0:RRGGBB, 1:透明度, 2: 背景图
            // 颜色
            if (styleArray[0].length == 6) {
                // Color.parseColor throws IllegalArgumentException for bad hex digits. In that
                // case the error is logged and textColor is left as it was.
                try {
                    Color.parseColor("#" + styleArray[0])
                    textColor = styleArray[0]
                } catch (_: java.lang.IllegalArgumentException) {
                    Logger2.logError(tag, "字体颜色错误")
                }
            }
            // 透明度
            try {
                // The condition means the array has at least two elements. toInt(16) reads the
                // field as hex, and a NumberFormatException leaves alpha unchanged.
                if (1 <= styleArray.size - 1) {
                    alpha = styleArray[1].toInt(16)
                }
            } catch (_: NumberFormatException) {
                Logger2.logError(tag, "透明度值错误")
            }
            // 背景
            if (2 <= styleArray.size - 1) {
                // Reached only when the array has at least three elements.
                backgroundUrl = styleArray[2]
            }
        }

        // The custom text color is used only when both panels exist and both are taken on. In
        // every other case the gray default color is used.
        val color = if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
            if (mainPanel!!.isTakeOn) "#$textColor" else "#$defaultColor"
        } else {
            "#$defaultColor"
        }
        if (color.toColorInt() != lastColor) { // 避免重复设置
            tvBigTemp.setTextColor(color.toColorInt())
            tvSmallTemp.setTextColor(color.toColorInt())
            tvTempUnit.setTextColor(color.toColorInt())
            tvMaxTemp.setTextColor(color.toColorInt())
            tvMinTemp.setTextColor(color.toColorInt())
            tvBigRH.setTextColor(color.toColorInt())
            tvSmallRH.setTextColor(color.toColorInt())
            tvRHUnit.setTextColor(color.toColorInt())
            tvMaxHumidity.setTextColor(color.toColorInt())
            tvMinHumidity.setTextColor(color.toColorInt())
            tvBigAirPressure.setTextColor(color.toColorInt())
            tvSmallAirPressure.setTextColor(color.toColorInt())
            tvMaxAirPressure.setTextColor(color.toColorInt())
            tvMinAirPressure.setTextColor(color.toColorInt())
            tvAirPressureUnit.setTextColor(color.toColorInt())
            tvMinAirPressureUnit1.setTextColor(color.toColorInt())
            tvMaxAirPressureUnit1.setTextColor(color.toColorInt())
            tvMinAirPressureUnit2.setTextColor(color.toColorInt())
            tvMaxAirPressureUnit2.setTextColor(color.toColorInt())
            tvTDTitle.setTextColor(color.toColorInt())
            tvTD.setTextColor(color.toColorInt())
            tvFeelLikeTitle.setTextColor(color.toColorInt())
            tvFeelLike.setTextColor(color.toColorInt())
            tvSsdHint.setTextColor(color.toColorInt())

            viewLine1.setBackgroundColor(color.toColorInt())
            viewLine2.setBackgroundColor(color.toColorInt())
            ivTemp.setColorFilter(color.toColorInt(), PorterDuff.Mode.SRC_IN)
            ivTempTrend.setColorFilter(color.toColorInt(), PorterDuff.Mode.SRC_IN)
            ivHumidity.setColorFilter(color.toColorInt(), PorterDuff.Mode.SRC_IN)
            ivHumTrend.setColorFilter(color.toColorInt(), PorterDuff.Mode.SRC_IN)
            ivAirPressure.setColorFilter(color.toColorInt(), PorterDuff.Mode.SRC_IN)
            ivAirPressureTrend.setColorFilter(color.toColorInt(), PorterDuff.Mode.SRC_IN)
            ivStatus1.setColorFilter(color.toColorInt(), PorterDuff.Mode.SRC_IN)
            ivStatus2.setColorFilter(color.toColorInt(), PorterDuff.Mode.SRC_IN)

            // 设置历史极值的上下限图标颜色
            val highIcon = resources.getDrawable(R.drawable.img_wfrf_highest).mutate().apply {
                // mutate() above gives this drawable its own state, so the color filter does not
                // tint other uses of the same resource.
                colorFilter = PorterDuffColorFilter(
                    color.toColorInt(), PorterDuff.Mode.SRC_IN
                )
            }.also { drawable ->
                val width = (drawable.minimumWidth * 0.85f).toInt()
                val height = (drawable.minimumHeight * 0.85f).toInt()
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
                // set here. They are scaled to 85 percent: a minimum width of 40 gives 34.
                drawable.setBounds(0, 0, width, height)
            }
            // The same drawable instance is attached to all three max lines.
            tvMaxHumidity.setCompoundDrawables(highIcon, null, null, null)
            tvMaxTemp.setCompoundDrawables(highIcon, null, null, null)
            tvMaxAirPressure.setCompoundDrawables(highIcon, null, null, null)

            val lowIcon = resources.getDrawable(R.drawable.img_wfrf_lowest).mutate().apply {
                colorFilter = PorterDuffColorFilter(
                    color.toColorInt(), PorterDuff.Mode.SRC_IN
                )
            }.also { drawable ->
                val width = (drawable.minimumWidth * 0.85f).toInt()
                val height = (drawable.minimumHeight * 0.85f).toInt()
                drawable.setBounds(0, 0, width, height)
            }
            tvMinHumidity.setCompoundDrawables(lowIcon, null, null, null)
            tvMinTemp.setCompoundDrawables(lowIcon, null, null, null)
            tvMinAirPressure.setCompoundDrawables(lowIcon, null, null, null)

            // Records the color only after all views have been updated, so the next call with the
            // same color skips the whole block.
            lastColor = color.toColorInt()
        }

        // Unlike the text colors, the background is recomputed on every call.
        if (subPanel == null || mainPanel == null ||
            !mainPanel!!.isTakeOn || !subPanel!!.isTakeOn) { // 断网时背景图
            // The dark background is used whenever the device is offline, even if a custom
            // background URL is set.
            llContent.setBackgroundResource(R.drawable.bg_wfrf_dark)
        } else if (backgroundUrl.isNotEmpty()) { // 设置了背景图
            // The bitmap is delivered to FragmentBackgroundTarget(this, 9), which runs
            // asynchronously after this method returns.
            Glide.with(this).asBitmap()
                .checkLoad(backgroundUrl)
                .into(FragmentBackgroundTarget(this, 9))
        } else { // 文字背景
            // The light background with the alpha applied and the divider lines drawn over it
            // becomes the content background.
            val backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_wfrf_light)
            // 调整透明度
            val translucentBackgroundBitmap =
                BitmapUtils.withAlpha(backgroundBitmap, alpha)
            // 加载分割线
            val lineBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_wfrf_lines)
            // 创建一个新的 Bitmap 来绘制背景和中间图片
            val newBitmap = BitmapUtils.overlay(translucentBackgroundBitmap, lineBitmap)

            llContent.background = BitmapDrawable(resources, newBitmap)

            // 回收 Bitmap 对象
            backgroundBitmap.recycle()
            // The source bitmaps are recycled once the combined bitmap has been built.
            lineBitmap.recycle()
            translucentBackgroundBitmap.recycle()
        }

    }

    /**
     * Writes every reading into the views. applyColors runs before the null check, so the offline
     * colors are applied even when there is no panel. The method uses mainPanel!! and
     * Business.mHome!! throughout.
     */
    fun bindPanelValues() {
        applyColors()
        if (subPanel == null) return
        val panel = subPanel!!
        tvTitle.text = panel.name


        WarningBean.getWarningBeanByParam(subDevice!!.getWeatherSensorWarningParam())


        // 设置温度单位
        val tempUnit = if (Business.mHome!!.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }
        // A temperatureUnit of 0 selects the Celsius text; any other value selects Fahrenheit. The
        // unit is appended to every temperature string below.
        tvTempUnit.text = tempUnit
        // 温度
        var isTempNormal = false
        // 5000 means no data, 32767 is shown as "HH" and -32768 as "LL". Only other values count
        // as a normal reading for the derived lines.
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.displayTemperature == 5000f) {
            tvBigTemp.text = "--"
            tvSmallTemp.text = ""
        } else if (panel.displayTemperature == 32767f) {
            tvBigTemp.text = "HH"
            tvSmallTemp.text = ""
        } else if (panel.displayTemperature == -32768f) {
            tvBigTemp.text = "LL"
            tvSmallTemp.text = ""
        } else {
            isTempNormal = true
            // Float.toBigDecimal goes through the float's decimal string, so 23.45f rounds HALF_UP
            // to "23.5". The last two characters go into the small view: "23" and ".5", or "-5"
            // and ".0" for -5.0. This relies on the scale being 1.
            val tempStr = panel.displayTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString()
            tvBigTemp.text = tempStr.substring(0, tempStr.length - 2)
            tvSmallTemp.text = tempStr.substring(tempStr.length - 2, tempStr.length)
        }

        // Order of checks: offline or no stored max → the current reading if it is normal,
        // otherwise "--". Then showCurrent, then the HH/LL sentinels, then a current reading above
        // the stored max. For example, current 25.3 with max 24.8 shows 25.3, so the displayed max
        // is never below the current value.
        val tempdspStr: String
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.maxTemperature == 5000f) {
            // 无数据
            tempdspStr = if(showCurrent && isTempNormal){
                panel.displayTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
            } else if(showExtremes && isTempNormal){
                panel.displayTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
            } else {
                "--".plus(tempUnit)
            }
        } else if (showCurrent && isTempNormal) {
            // 当前
            tempdspStr = panel.displayTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
        } else if (panel.maxTemperature == 32767f) {
            tempdspStr = "HH".plus(tempUnit)
        } else if (panel.maxTemperature == -32768f) {
            tempdspStr = "LL".plus(tempUnit)
        } else if (showExtremes && isTempNormal && panel.displayTemperature > panel.maxTemperature) {
            tempdspStr = panel.displayTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
        } else {
            tempdspStr = panel.maxTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
        }
        // The span covers only the last character of the string, and that character comes from the
        // appended unit text.
        val spanTempdspStr = SpannableString(tempdspStr)
        spanTempdspStr.setSpan(
            RatioSuperscriptSpan(0.2f, 2),
            tempdspStr.length - 1,
            tempdspStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvMaxTemp.text = spanTempdspStr

        val mintempdspStr: String
        // Mirrors the max logic. A normal current reading below the stored min replaces it, so the
        // displayed min never exceeds the current value.
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.minTemperature == 5000f) {
            // 无数据
            mintempdspStr = if(showCurrent && isTempNormal){
                panel.displayTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
            } else if(showExtremes && isTempNormal){
                panel.displayTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
            } else {
                "--".plus(tempUnit)
            }
        } else if (showCurrent && isTempNormal) {
            // 当前
            mintempdspStr = panel.displayTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
        } else if (panel.minTemperature == 32767f) {
            mintempdspStr = "HH".plus(tempUnit)
        } else if (panel.minTemperature == -32768f) {
            mintempdspStr = "LL".plus(tempUnit)
        } else if (showExtremes && isTempNormal && panel.displayTemperature < panel.minTemperature) {
            mintempdspStr = panel.displayTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
        } else {
            mintempdspStr = panel.minTemperature.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
        }
        val spanMintempdspStr = SpannableString(mintempdspStr)
        spanMintempdspStr.setSpan(
            RatioSuperscriptSpan(0.2f, 2),
            mintempdspStr.length - 1,
            mintempdspStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvMinTemp.text = spanMintempdspStr

        // 湿度
        var isHumidityNormal = false
        // -1 means no humidity data. Humidity has no HH or LL sentinels, and the small humidity
        // view is not written here.
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.humidity == -1) {
            tvBigRH.text = "--"
        } else {
            isHumidityNormal = true
            tvBigRH.text = "${panel.humidity}"
        }
        val humiditydspStr: String
        // Same order of checks as the temperature max, with "%" appended; the span therefore makes
        // the "%" the adjusted last character.
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.maxHumidity == -1) {
            // 无数据
            humiditydspStr = if(showCurrent && isHumidityNormal){
                "${panel.humidity}%"
            } else if(showExtremes && isHumidityNormal){
                "${panel.humidity}%"
            } else {
                "--%"
            }
        } else if (showCurrent && isHumidityNormal) {
            // 当前
            humiditydspStr = "${panel.humidity}%"
        } else if (showExtremes && isHumidityNormal && panel.humidity > panel.maxHumidity) {
            humiditydspStr = "${panel.humidity}%"
        } else {
            humiditydspStr = "${panel.maxHumidity}%"
        }
        val spanHumiditydspStr = SpannableString(humiditydspStr)
        spanHumiditydspStr.setSpan(
            RatioSuperscriptSpan(0.2f, 2),
            humiditydspStr.length - 1,
            humiditydspStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvMaxHumidity.text = spanHumiditydspStr

        val minhumiditydspStr: String
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.minHumidity == -1) {
            // 无数据
            minhumiditydspStr = if(showCurrent && isHumidityNormal){
                "${panel.humidity}%"
            } else if(showExtremes && isHumidityNormal){
                "${panel.humidity}%"
            } else {
                "--%"
            }
        } else if (showCurrent && isHumidityNormal) {
            // 当前
            minhumiditydspStr = "${panel.humidity}%"
        } else if (showExtremes && isHumidityNormal && panel.humidity < panel.minHumidity) {
            minhumiditydspStr = "${panel.humidity}%"
        } else {
            minhumiditydspStr = "${panel.minHumidity}%"
        }
        val spanMinhumiditydspStr = SpannableString(minhumiditydspStr)
        spanMinhumiditydspStr.setSpan(
            RatioSuperscriptSpan(0.2f, 2),
            minhumiditydspStr.length - 1,
            minhumiditydspStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvMinHumidity.text = spanMinhumiditydspStr


        // 设置气压单位
        var airPressureUnit: String
        // Code 1 selects inHg with 2 decimals. Code 2 selects mmHg with 0 decimals. Any other code
        // uses the Pa text with 0 decimals.
        var airPressureNumberDigit = 0
        when (Business.mHome!!.airPressureUnit) {
            1 -> {
                airPressureUnit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
                airPressureNumberDigit = 2
            }

            2 -> {
                airPressureUnit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
            }

            else -> {
                airPressureUnit = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA)
            }
        }
        // For code 0 the Pa text is split on "/": part 0 becomes the main unit label and part 1
        // goes into the small and Unit2 labels further down. Other unknown codes show the whole
        // text.
        if (Business.mHome!!.airPressureUnit == 0) {
            airPressureUnit = airPressureUnit.split("/")[0]
        }
        tvAirPressureUnit.text = airPressureUnit
        tvMinAirPressureUnit1.text = airPressureUnit
        tvMaxAirPressureUnit1.text = airPressureUnit
        // 气压
        var isAirPressureNormal = false
        // 0 means no pressure data. The pressure "LL" sentinel is +32768, unlike the -32768 used
        // for temperature.
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.displayAirPressure == 0f) {
            tvBigAirPressure.text = "--"
            when (Business.mHome!!.airPressureUnit) {
                0 -> {
                    val airPressureUnitArr = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
                    tvSmallAirPressure.text = airPressureUnitArr[1]
                    tvMinAirPressureUnit2.text = airPressureUnitArr[1]
                    tvMaxAirPressureUnit2.text = airPressureUnitArr[1]
                }

                1 -> {
                    tvSmallAirPressure.text = ""
                    tvMinAirPressureUnit2.text = ""
                    tvMaxAirPressureUnit2.text = ""
                }

                else -> {
                    tvSmallAirPressure.text = ""
                    tvMinAirPressureUnit2.text = ""
                    tvMaxAirPressureUnit2.text = ""
                }
            }
        } else {
            // HH and LL readings are not counted as normal, so the max and min lines never
            // substitute them for stored values.
            isAirPressureNormal = panel.displayAirPressure != 32767.0f && panel.displayAirPressure != 32768.0f
            when (Business.mHome!!.airPressureUnit) {
                0 -> {
                    if (panel.displayAirPressure == 32767.0f) {
                        tvBigAirPressure.text = "HH"
                        val airPressureUnitArr =
                            LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
                        tvSmallAirPressure.text = airPressureUnitArr[1]
                        tvMinAirPressureUnit2.text = airPressureUnitArr[1]
                        tvMaxAirPressureUnit2.text = airPressureUnitArr[1]
                    } else if (panel.displayAirPressure == 32768.0f) {
                        tvBigAirPressure.text = "LL"
                        val airPressureUnitArr =
                            LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
                        tvSmallAirPressure.text = airPressureUnitArr[1]
                        tvMinAirPressureUnit2.text = airPressureUnitArr[1]
                        tvMaxAirPressureUnit2.text = airPressureUnitArr[1]
                    } else {
                        tvBigAirPressure.text =
                            panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
                        val airPressureUnitArr =
                            LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
                        tvSmallAirPressure.text = airPressureUnitArr[1]
                        tvMinAirPressureUnit2.text = airPressureUnitArr[1]
                        tvMaxAirPressureUnit2.text = airPressureUnitArr[1]
                    }
                }

                1 -> {
                    tvMinAirPressureUnit2.text = ""
                    tvMaxAirPressureUnit2.text = ""
                    if (panel.displayAirPressure == 32767.0f) {
                        tvBigAirPressure.text = "HH"
                        tvSmallAirPressure.text = ""
                    } else if (panel.displayAirPressure == 32768.0f) {
                        tvBigAirPressure.text = "LL"
                        tvSmallAirPressure.text = ""
                    } else {
                        // 整数部分大字显示，小数点及两位小数小字显示
                        val airPressureStr =
                            panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
                        // With 2 decimals, 29.921 becomes "29.92"; the last three characters go to
                        // the small view, giving "29" and ".92".
                        tvBigAirPressure.text = airPressureStr.substring(0, airPressureStr.length - 3)
                        tvSmallAirPressure.text = airPressureStr.substring(airPressureStr.length - 3, airPressureStr.length)
                    }
                }

                else -> {
                    // mmHg and any other unit code show the whole rounded value in the big view
                    // and clear the small and Unit2 labels.
                    tvBigAirPressure.text =
                        panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
                    tvSmallAirPressure.text = ""
                    tvMinAirPressureUnit2.text = ""
                    tvMaxAirPressureUnit2.text = ""
                }
            }
        }

        val airpressuredspStr: String
        // Same decision order as the temperature max, but no unit is appended and no span is set.
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.maxAirPressure == 0f) {
            // 无数据
            airpressuredspStr = if(showCurrent && isAirPressureNormal){
                panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
            } else if(showExtremes && isAirPressureNormal){
                panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
            } else {
                "--"
            }
        } else if (showCurrent && isAirPressureNormal) {
            // 当前
            airpressuredspStr = panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
        } else if (panel.maxAirPressure == 32767f) {
            airpressuredspStr = "HH"
        } else if (panel.maxAirPressure == 32768f) {
            airpressuredspStr = "LL"
        } else if (showExtremes && isAirPressureNormal && panel.displayAirPressure > panel.maxAirPressure) {
            airpressuredspStr = panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
        } else {
            airpressuredspStr = panel.maxAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
        }
        tvMaxAirPressure.text = airpressuredspStr

        val minairpressuredspStr: String
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.minAirPressure == 0f) {
            // 无数据
            minairpressuredspStr = if(showCurrent && isAirPressureNormal){
                panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
            } else if(showExtremes && isAirPressureNormal){
                panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
            } else {
                "--"
            }
        } else if (showCurrent && isAirPressureNormal) {
            // 当前
            minairpressuredspStr = panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
        } else if (panel.minAirPressure == 32767f) {
            minairpressuredspStr = "HH"
        } else if (panel.minAirPressure == 32768f) {
            minairpressuredspStr = "LL"
        } else if (showExtremes && isAirPressureNormal && panel.displayAirPressure < panel.minAirPressure) {
            minairpressuredspStr = panel.displayAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
        } else {
            minairpressuredspStr = panel.minAirPressure.toBigDecimal().setScale(airPressureNumberDigit, RoundingMode.HALF_UP).toString()
        }
        tvMinAirPressure.text = minairpressuredspStr

        // 变化趋势
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn) {
            // INVISIBLE keeps the arrows' layout space, so the numbers do not shift when the
            // arrows appear or disappear.
            ivTempTrend.visibility = View.INVISIBLE
            ivHumTrend.visibility = View.INVISIBLE
            ivAirPressureTrend.visibility = View.INVISIBLE
        } else {
            // Trend code 2 shows the up arrow, code 3 the down arrow, and any other value hides
            // the arrow.
            when (panel.temperatureTrend) {
                2 -> {
                    ivTempTrend.visibility = View.VISIBLE
                    ivTempTrend.setImageResource(R.drawable.img_trend_up)
                }

                3 -> {
                    ivTempTrend.visibility = View.VISIBLE
                    ivTempTrend.setImageResource(R.drawable.img_trend_down)
                }

                else -> {
                    ivTempTrend.visibility = View.INVISIBLE
                }
            }
            when (panel.humidityTrend) {
                2 -> {
                    ivHumTrend.visibility = View.VISIBLE
                    ivHumTrend.setImageResource(R.drawable.img_trend_up)
                }

                3 -> {
                    ivHumTrend.visibility = View.VISIBLE
                    ivHumTrend.setImageResource(R.drawable.img_trend_down)
                }

                else -> {
                    ivHumTrend.visibility = View.INVISIBLE
                }
            }
            when (panel.airPressureTrend) {
                2 -> {
                    ivAirPressureTrend.visibility = View.VISIBLE
                    ivAirPressureTrend.setImageResource(R.drawable.img_trend_up)
                }

                3 -> {
                    ivAirPressureTrend.visibility = View.VISIBLE
                    ivAirPressureTrend.setImageResource(R.drawable.img_trend_down)
                }

                else -> {
                    ivAirPressureTrend.visibility = View.INVISIBLE
                }
            }
        }

        // 首次加载时热指数可用则选中开关
        if (firstLoad) {
            // Cleared before the check, so the switch is set automatically at most once.
            firstLoad = false
            // The heat index is computed here only to decide the switch. A result of -1.0 from
            // calcHeatIndexTable means unavailable, and then the switch is left as it is.
            val heatIndex = if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.temperatureF == 5000f ||
                panel.temperatureF == 32767f || panel.temperatureF == -32768f || panel.humidity == -1
            ) -1.0 else {
                AppUtils.calcHeatIndexTable(panel.humidity, panel.temperatureF, Business.mHome!!.temperatureUnit)
            }
            if (heatIndex != -1.0) {
                cbSwitch.isChecked = true
            }
        }
        // 显示热指数
        if (cbSwitch.isChecked) {
            // The checked switch selects the heat index; the unchecked switch selects the dew
            // point line.
            tvTDTitle.text = LocaleText.getText(StringKey.WEATHER_HEAT_INDEX)
            val heatIndexStr: String = if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.temperatureF == 5000f ||
                panel.temperatureF == 32767f || panel.temperatureF == -32768f || panel.humidity == -1
            ) {
                "--".plus(tempUnit)
            } else {
                // Computed from the Fahrenheit reading and humidity, with the home temperature
                // unit passed in; -1.0 is shown as "--".
                val heatIndex = AppUtils.calcHeatIndexTable(panel.humidity, panel.temperatureF, Business.mHome!!.temperatureUnit)
                if (heatIndex == -1.0) {
                    "--".plus(tempUnit)
                } else {
                    // BigDecimal(Double) uses the exact binary value before HALF_UP rounding to
                    // one decimal.
                    BigDecimal(heatIndex).setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
                }
            }

            val tdSpan = SpannableString(heatIndexStr)
            tdSpan.setSpan(
                RatioSuperscriptSpan(0.2f, 2),
                heatIndexStr.length - 1,
                heatIndexStr.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvTD.text = tdSpan
        } else {
            // 显示露点
            tvTDTitle.text = LocaleText.getText(StringKey.WEATHER_DEW_POINT)
            val dewPointStr: String = if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.temperatureF == 5000f ||
                panel.temperatureF == 32767f || panel.temperatureF == -32768f || panel.humidity == -1
            ) {
                "--".plus(tempUnit)
            } else {
                // The dew point value comes from calcHumidityFromTable; a result of -1f is shown
                // as "--".
                val humidity = AppUtils.calcHumidityFromTable(panel.humidity, panel.temperatureF, Business.mHome!!.temperatureUnit)
                if (humidity == -1f) {
                    "--".plus(tempUnit)
                } else {
                    humidity.toBigDecimal().setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
                }
            }
            val dewPoint = SpannableString(dewPointStr)
            dewPoint.setSpan(
                RatioSuperscriptSpan(0.2f, 2),
                dewPointStr.length - 1,
                dewPointStr.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvTD.text = dewPoint
        }

        // 体感温度
        val feelLikeStr = if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.temperatureF == 5000f ||
            panel.temperatureF == 32767f || panel.temperatureF == -32768f || panel.humidity == -1
        ) {
            "--".plus(tempUnit)
        } else {
            // calcPerceivedTemp's result is formatted directly, without a -1 check.
            val feelLike = AppUtils.calcPerceivedTemp(panel.humidity, panel.temperatureF, Business.mHome!!.temperatureUnit)
            BigDecimal(feelLike).setScale(1, RoundingMode.HALF_UP).toString().plus(tempUnit)
        }
        val feelLike = SpannableString(feelLikeStr)
        feelLike.setSpan(
            RatioSuperscriptSpan(0.2f, 2),
            feelLikeStr.length - 1,
            feelLikeStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvFeelLike.text = feelLike

        // 简单叙述
        if (!mainPanel!!.isTakeOn || !panel.isTakeOn || panel.temperatureF == 5000f ||
            panel.temperatureF == 32767f || panel.temperatureF == -32768f || panel.humidity == -1
        ) {
            // Hides the comfort index and clears the hint when the device is offline or
            // temperature or humidity is unusable. postInvalidate makes the view redraw.
            comfortIndexView.showIndex = false
            comfortIndexView.postInvalidate()
            tvSsdHint.text = ""
        } else {
            // The formula always uses the Fahrenheit reading, whatever the display unit is.
            val ssdTemp = panel.temperatureF.toDouble()
            val ssdHumidity = if (panel.humidity == -1) 0 else panel.humidity
            // With the wind fixed at 0, the sqrt term is 0, leaving T - (T - 58) * ((1 - RH/100) *
            // 0.55).
            val ssdWind = 0f
            // 舒适度算法
            val ssdIndex = sqrt(ssdWind.toDouble()) * ((ssdTemp - 91) * 0.2) +
                    (ssdTemp - (ssdTemp - 58) * ((1 - ssdHumidity / 100f) * 0.55))
            // Example: T=80, RH=50 gives (1-0.5)*0.55=0.275; (80-58)*0.275=6.05; 80-6.05=73.95,
            // which rounds HALF_UP to 74.
            val ssd = BigDecimal(ssdIndex).setScale(0, RoundingMode.HALF_UP).toInt()

            comfortIndexView.setComfortIndex(ssd)
            // The ranges run from cold to hot: ≤25, 26–38, 39–50 and 51–58 are the four cold
            // hints, 59–70 is nice, and 71–75, 76–79, 80–85 and ≥86 are the four hot hints. So 74
            // selects HOT_1.
            val newText = if (ssd <= 25) {
                LocaleText.getText(StringKey.WEATHER_COLD_4_HINT)
            } else if (ssd in 26..38) {
                LocaleText.getText(StringKey.WEATHER_COLD_3_HINT)
            } else if (ssd in 39..50) {
                LocaleText.getText(StringKey.WEATHER_COLD_2_HINT)
            } else if (ssd in 51..58) {
                LocaleText.getText(StringKey.WEATHER_COLD_1_HINT)
            } else if (ssd in 59..70) {
                LocaleText.getText(StringKey.WEATHER_NICE_HINT)
            } else if (ssd in 71..75) {
                LocaleText.getText(StringKey.WEATHER_HOT_1_HINT)
            } else if (ssd in 76..79) {
                LocaleText.getText(StringKey.WEATHER_HOT_2_HINT)
            } else if (ssd in 80..85) {
                LocaleText.getText(StringKey.WEATHER_HOT_3_HINT)
            } else if (ssd >= 86) {
                LocaleText.getText(StringKey.WEATHER_HOT_4_HINT)
            } else ""

            // The text and marquee settings are applied only when the hint changes, so refreshes
            // with the same hint leave the view untouched.
            if (tvSsdHint.text != newText) {
                tvSsdHint.text = newText
                tvSsdHint.ellipsize = TextUtils.TruncateAt.MARQUEE
                tvSsdHint.setSingleLine()
                // A marquee TextView scrolls only while it is selected, which is why isSelected is
                // set along with the single-line setting.
                tvSsdHint.isSelected = true
                tvSsdHint.isFocusable = true
                tvSsdHint.isFocusableInTouchMode = true
            }
        }

    }


    /**
     * EventBus delivers these events on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        // Messages that BundleUtils.isTarget does not match for the "msg" and "multi" keys are
        // ignored.
        if (!BundleUtils.isTarget(msg, "msg", "multi")) {
            return
        }
        // Both status-update actions post FragmentAction code 0 and the home-fragment update posts
        // code 1; any other action does nothing.
        if (msg.action == Action.UPDATE_STATUS_CHANGE ||
            msg.action == Action.UPDATE_STATUS_COMPLETE
        ) {
            runOnUi(FragmentAction(this, 0))
        } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
            runOnUi(FragmentAction(this, 1))
        }
    }

}
