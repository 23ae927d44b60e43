/*
 * Shows the live temperature and humidity panel of one sub-device channel, with its extremes,
 * trend arrows and threshold warnings. onCreate splits the "id" argument into deviceId and
 * channel, and loadDevices resolves the main device, the sub-device and both panels from Business.
 * initData then creates the presenter and binds every view, and initView attaches click and touch
 * listeners to views bound there. refreshViews reloads the devices and repaints the whole panel on
 * each onResume, while the style fields it parses persist between calls. Matching event bus
 * messages are handed to FragmentAction objects run through runOnUi, and onDestroy interrupts
 * refreshThread and pauses the warning marquee.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X

import org.greenrobot.eventbus.Subscribe
import app.util3.ViewUtils
import contract.SubDeviceRequestView
import app.bundle.BundleUtils
import ui.device.hcc018frf.FragmentAction
import com.lorrotor.ralnolix.bean.WarningBean
import app.device.hcs.FragmentClickHandler
import app.device2.EventTypes
import app.device2.ProductModels
import app.device3.SubDeviceRequestPresenter
import app.dispatch.FragmentBackgroundTarget
import app.dispatch.PollingThread
import app.gateway.ViewHelpers
import app.sensor.actions.TouchFeedbackListener
import app.text.span.RatioSuperscriptSpan
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import com.bumptech.glide.Glide
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.math.BigDecimal
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the SubDeviceRequestView of its own SubDeviceRequestPresenter, which is created in
 * initData and re-attached in onResume.
 */
class HCS666FRF_XFragment : BaseMvpFragment<SubDeviceRequestPresenter>(), SubDeviceRequestView {
    /**
     * Device key and channel are parsed from the "id" argument. They stay "" and 1 when the
     * argument is null or empty, and every Business lookup in loadDevices uses them.
     */
    var deviceId: String = ""
    var channel = 1
    /**
     * Filled by loadDevices. A null mainDevice or subDevice makes loadDevices finish the host
     * activity instead of going on to the panels.
     */
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * The isTakeOn flags of these panels decide online state in refreshViews: text color,
     * background, and whether readings are shown or replaced by "--".
     */
    var subDevicePanel: DevicePanel? = null
    var mainDevicePanel: DevicePanel? = null

    var isNewDevice: Boolean = false
    /**
     * When true, each min/max row shows the current reading instead of the stored extreme, but
     * only if that reading is valid.
     */
    var useDisplayTemp: Boolean = false
    /**
     * Constructed together with the fragment and interrupted in onDestroy.
     */
    val refreshThread = PollingThread(this, 3)

    /**
     * Style values that refreshViews parses from subDevice.style. Each keeps its previous value
     * when the style is empty or shorter, or when a part fails to parse, so a later refresh can
     * reuse an earlier style.
     */
    var textColorHex = "FFFFFF"
    var backgroundImageUrl = ""
    var opacity = 100

    lateinit var contentLayout: LinearLayout
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnSettings: ImageButton

    /**
     * Text and icon color used while either panel is missing or offline.
     */
    val defaultColorHex = "CCCCCC"

    lateinit var ivTemp: ImageView
    lateinit var ivHumidity: ImageView
    lateinit var tvBigTemp: TextView
    lateinit var tvSmallTemp: TextView
    lateinit var tvTempUnit: TextView
    lateinit var tvBigRH: TextView
    lateinit var tvRHUnit: TextView
    lateinit var historyLayout: LinearLayout
    lateinit var tvHistory: TextView

    lateinit var ivTempTrend: ImageView
    lateinit var ivHumidityTrend: ImageView

    lateinit var tvHighTemp: TextView
    lateinit var tvHighTempTitle: TextView
    lateinit var tvLowTemp: TextView
    lateinit var tvLowTempTitle: TextView
    lateinit var tvHighHumidity: TextView
    lateinit var tvHighHumidityTitle: TextView
    lateinit var tvLowHumidity: TextView
    lateinit var tvLowHumidityTitle: TextView

    /**
     * Painted over a reading, its unit, its icon and its trend arrow when one of its warnings
     * fires. It is assigned once, in init.
     */
    val alertColor: Int

    lateinit var warningTextView: WarningTextView

    companion object {
        /**
         * Used only as the starting index of the loops in highlightDigits.
         */
        const val INITIAL_STATE = 0

        /**
         * Goes through BigDecimal(value.toString()) so that the float's short decimal text is used
         * rather than its binary expansion. It passes 1 and 4, the same scale and mode that
         * refreshViews gives BigDecimal.setScale, where they mean half-up rounding to one decimal.
         */
        fun formatFloat(value: Float): String {
            return BundleUtils.scaleToString(BigDecimal(value.toString()), 1, 4, "toString(...)")
        }

        // 为数字以外的字符片段设置 span
        fun highlightDigits(text: String): SpannableStringBuilder {
            // Example: "23.5℃" becomes the mask "@@@@℃", so one span covers index 4 to 5, and
            // "--%" becomes "@@%", so only the percent sign is spanned. The builder holds the
            // unchanged text; only the copy in charToString is masked.
            val spannableStringBuilder = SpannableStringBuilder()
            val digits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "-")
            spannableStringBuilder.append(text)
            var charToString = text
            // Each listed character is one char long, so its mask is a single '@' and every index
            // stays aligned with the original text. A literal '@' in the input is treated the same
            // as a masked digit.
            for (digit in digits) {
                val length = digit.length
                var mask = ""
                for (i in INITIAL_STATE until length) {
                    mask += "@"
                }
                charToString = charToString.replace(digit, mask)
            }
            var i = INITIAL_STATE
            // Walks the mask, skipping '@' positions. For any other character it moves next to the
            // end of that run, so one span covers the whole run.
            while (i < charToString.length) {
                if (charToString[i] == '@') {
                    i++
                } else {
                    var next = i + 1
                    while (next < charToString.length && charToString[next] != '@') {
                        next++
                    }
                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either end of a
                    // run does not take on the span.
                    spannableStringBuilder.setSpan(RatioSuperscriptSpan(), i, next, 33)
                    i = next
                }
            }
            return spannableStringBuilder
        }
    }

    init {
        // Reads the color from the application context, which is available while the fragment is
        // being constructed, before the fragment has a context of its own.
        alertColor = RalnolixApp.getContext().getColor(R.color.red)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ex_dev_panel
    }

    /**
     * Needs an arguments bundle holding "id" and "new_device"; requireArguments throws if the
     * fragment was created without one.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val id = requireArguments().getString("id")
        if (id != null && id.isNotEmpty()) {
            // Example: "ab12_2" gives deviceId "ab12" and channel 2. A non-empty id without an
            // underscore, or with a non-numeric second part, throws here.
            this.deviceId = id.split("_")[0]
            this.channel = id.split("_")[1].toInt()
        }
        this.isNewDevice = requireArguments().getBoolean("new_device")
        // Runs at creation, so the mainDevice check in initData sees the loaded device. If a
        // device is missing, the host activity is finished.
        loadDevices()
    }

    override fun initView() {
        // Uses views that are assigned in initData, so initData must run first or the lateinit
        // fields throw. Each view gets its own FragmentClickHandler, told apart by the number
        // passed with the fragment.
        ViewUtils.setOnClick(this.btnBack, FragmentClickHandler(this, 0))
        ViewUtils.setOnClick(this.btnSettings, FragmentClickHandler(this, 1))
        ViewUtils.setOnClick(this.historyLayout, FragmentClickHandler(this, 2))
        this.historyLayout.setOnTouchListener(TouchFeedbackListener(this, 9))
    }

    /**
     * Binds through requireView(), so it needs the fragment's view to exist already.
     */
    override fun initData() {
        this.presenter = SubDeviceRequestPresenter()
        this.presenter.view = this
        this.contentLayout = requireView().findViewById(R.id.content_layout)
        this.btnBack = requireView().findViewById(R.id.btn_back)
        this.tvTitle = requireView().findViewById(R.id.tv_title)
        this.btnSettings = requireView().findViewById(R.id.btn_settings)
        this.ivTemp = requireView().findViewById(R.id.iv_temp)
        this.ivHumidity = requireView().findViewById(R.id.iv_humidity)
        this.tvBigTemp = requireView().findViewById(R.id.tv_big_temp)
        this.tvSmallTemp = requireView().findViewById(R.id.tv_small_temp)
        this.tvTempUnit = requireView().findViewById(R.id.tv_temp_unit)
        this.tvBigRH = requireView().findViewById(R.id.tv_big_rh)
        this.tvRHUnit = requireView().findViewById(R.id.tv_RH_unit)
        this.historyLayout = requireView().findViewById(R.id.history_layout)
        this.tvHistory = requireView().findViewById(R.id.tv_history)
        this.ivTempTrend = requireView().findViewById(R.id.iv_temp_trend)
        this.ivHumidityTrend = requireView().findViewById(R.id.iv_humidity_trend)
        this.tvHighTemp = requireView().findViewById(R.id.tv_high_temp)
        this.tvHighTempTitle = requireView().findViewById(R.id.tv_high_temp_title)
        this.tvLowTemp = requireView().findViewById(R.id.tv_low_temp)
        this.tvLowTempTitle = requireView().findViewById(R.id.tv_low_temp_title)
        this.tvHighHumidity = requireView().findViewById(R.id.tv_high_humidity)
        this.tvHighHumidityTitle = requireView().findViewById(R.id.tv_high_humidity_title)
        this.tvLowHumidity = requireView().findViewById(R.id.tv_low_humidity)
        this.tvLowHumidityTitle = requireView().findViewById(R.id.tv_low_humidity_title)
        this.warningTextView = requireView().findViewById(R.id.warning_text)
        val clHumidity = requireView().findViewById<ConstraintLayout>(R.id.cl_humidity)
        val clTemperature = requireView().findViewById<ConstraintLayout>(R.id.cl_temperature)

        // Looks up channel 1 of the device rather than this.channel. The retry is requested only
        // for a newly added device with the sensorHws019WrfV2 product code whose main device has
        // loaded.
        val subDevice = Business.getSubDevice(this.deviceId, 1)
        if (this.mainDevice != null && subDevice != null && subDevice.pcode == ProductModels.sensorHws019WrfV2.pCode && this.isNewDevice) {
            this.presenter.retryLater(this.channel, this.deviceId)
        }
    }

    /**
     * Called from onCreate and at the start of every refreshViews, so the fields hold what
     * Business returns at that moment. On a missing device it returns before the panel fields are
     * touched, so they keep their old values.
     */
    fun loadDevices() {
        this.mainDevice = Business.getMainDevice(this.deviceId)
        if (this.mainDevice == null) {
            val baseActivity = AppUtils.getBaseActivity(this)
            if (baseActivity != null) {
                baseActivity.finish()
                return
            }
            return
        }
        this.subDevice = Business.getSubDevice(this.deviceId, this.channel)
        if (this.subDevice == null) {
            val baseActivity2 = AppUtils.getBaseActivity(this)
            if (baseActivity2 != null) {
                baseActivity2.finish()
                return
            }
            return
        }
        // Both panel lookups run only after both devices have been found.
        this.subDevicePanel = Business.getSubDevicePanel(Business.deviceList, this.deviceId, this.channel, 1, 0)
        this.mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, this.deviceId)
    }

    /**
     * Repaints every view from freshly loaded data, in this order: style, online color,
     * background, current temperature, temperature extremes, humidity, humidity extremes. Colors
     * are reset to the base color first, so alert colors from a previous refresh do not linger.
     */
    fun refreshViews() {

        // A missing device finishes the activity, but painting still goes on with whatever the
        // fields hold.
        loadDevices()

        // 解析 SubDevice 的 style 字段
        val style = subDevice?.style

        // 解析样式配置
        if (!style.isNullOrEmpty()) {
            // Parts are color, opacity and background URL, separated by commas. For example,
            // "FF8800,80,img" sets textColorHex "FF8800", opacity 128 and backgroundImageUrl
            // "img". Parts after the third are ignored.
            val parts = style.split(",")

            // 第一部分：颜色 HEX 值
            if (parts[0].length == 6) {
                try {
                    // Called only to check the value: an invalid six-character color throws before
                    // textColorHex changes, so the last good color stays. A first part of any
                    // other length is skipped without logging.
                    Color.parseColor("#${parts[0]}")
                    textColorHex = parts[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(logTag, "字体颜色错误")
                }
            }

            // 第二部分：透明度值 (16进制)
            try {
                if (parts.size > 1) {
                    // Parsed as hex, so "80" gives 128 and "FF" gives 255. A bad value is logged
                    // and the previous opacity stays.
                    opacity = parts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(logTag, "透明度值错误")
            }

            // 第三部分：背景图 URL
            if (parts.size > 2) {
                backgroundImageUrl = parts[2]
            }
        }

        // 设置文本颜色：主设备和子设备是否在线
        val isDeviceOnline = subDevicePanel != null && mainDevicePanel != null &&
                subDevicePanel!!.isTakeOn && mainDevicePanel!!.isTakeOn

        // Online means both panels exist and both report isTakeOn; otherwise defaultColorHex is
        // used. Every reading, title row and icon first gets this color, which clears alert colors
        // from an earlier refresh before the warning checks below apply them again.
        val nameColorHex = if (isDeviceOnline) textColorHex else defaultColorHex
        val nameColor = Color.parseColor("#$nameColorHex")

        // 设置所有 TextView 的颜色
        tvBigTemp.setTextColor(nameColor)
        tvSmallTemp.setTextColor(nameColor)
        tvTempUnit.setTextColor(nameColor)
        tvBigRH.setTextColor(nameColor)
        tvRHUnit.setTextColor(nameColor)
        tvHighTemp.setTextColor(nameColor)
        tvHighTempTitle.setTextColor(nameColor)
        tvLowTemp.setTextColor(nameColor)
        tvLowTempTitle.setTextColor(nameColor)
        tvHighHumidity.setTextColor(nameColor)
        tvHighHumidityTitle.setTextColor(nameColor)
        tvLowHumidity.setTextColor(nameColor)
        tvLowHumidityTitle.setTextColor(nameColor)

        // 设置为图标的颜色
        ivTemp.setColorFilter(nameColor, PorterDuff.Mode.SRC_IN)
        ivHumidity.setColorFilter(nameColor, PorterDuff.Mode.SRC_IN)
        ivHumidityTrend.setColorFilter(nameColor, PorterDuff.Mode.SRC_IN)
        ivTempTrend.setColorFilter(nameColor, PorterDuff.Mode.SRC_IN)

        // 设置背景颜色或图片
        if (subDevicePanel != null && mainDevicePanel != null) {
            if (subDevicePanel!!.isTakeOn && mainDevicePanel!!.isTakeOn) {
                // An online panel with a background URL gets its image through Glide into a
                // FragmentBackgroundTarget. Without a URL it gets the plain rounded background.
                if (backgroundImageUrl.isNotEmpty()) {
                    checkLoad(
                        Glide.with(this).asBitmap(),
                        backgroundImageUrl
                    ).into(FragmentBackgroundTarget(this, 7))
                } else {
                    contentLayout.setBackgroundResource(R.drawable.round_corner_12dp_b1000000)
                }
            } else {
                // Offline panels and missing panels both get the offline background.
                contentLayout.setBackgroundResource(R.drawable.dev_panel_bg_offline)
            }
        } else {
            contentLayout.setBackgroundResource(R.drawable.dev_panel_bg_offline)
        }

        // 单位由用户的设置决定
        val temperatureUnit = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            // Reached for every unit value other than 0, including when Business.mHome is null.
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }


        // isDataValid becomes true only when a normal temperature number is shown online, and
        // isHumidityValid only when humidity is shown online. The min/max rows below use these
        // flags to decide whether the current reading may replace a stored extreme.
        var isDataValid = false  // 标记温度数据是否有效
        var isHumidityValid = false  // 标记湿度数据是否有效

        if (subDevicePanel != null) {
            // 更新标题为子设备的名字
            tvTitle.text = subDevicePanel!!.name
            // A missing sub-device gives an empty param, which is still passed to
            // getWarningBeanByParam.
            val warningParam = subDevice?.getWeatherSensorWarningParam() ?: ""
            val warningBean = WarningBean.getWarningBeanByParam(warningParam)

            // 获取文本内容
            val HighTempWarning = subDevice?.getWarningTextByCode(EventTypes.highTemperatureWarning.code) ?: ""
            val LowTempWarning = subDevice?.getWarningTextByCode(EventTypes.lowTemperatureWarning.code) ?: ""
            val FreezeTempWarning = subDevice?.getWarningTextByCode(EventTypes.freeze.code) ?: ""
            val HighHumidityWarning = subDevice?.getWarningTextByCode(EventTypes.highHumidity.code) ?: ""
            val LowHumidityWarning = subDevice?.getWarningTextByCode(EventTypes.lowHumidity.code) ?: ""

            // 设置警示信息
            warningTextView.resetHints()
            // The hints are reset before the new texts are set, so warnings from the previous
            // refresh start cleared and only the checks below turn them back on.
            warningTextView.DEVICE_TEXT_HIGH_TEMP = HighTempWarning
            warningTextView.DEVICE_TEXT_LOW_TEMP = LowTempWarning
            warningTextView.DEVICE_TEXT_FREEZE_TEMP = FreezeTempWarning
            warningTextView.DEVICE_TEXT_HIGH_HUMIDITY = HighHumidityWarning
            warningTextView.DEVICE_TEXT_LOW_HUMIDITY = LowHumidityWarning

            // 初始化单位
            tvTempUnit.text = temperatureUnit

            // 处理温度显示
            val hasValidTemperature = mainDevicePanel != null && mainDevicePanel!!.isTakeOn &&
                    subDevicePanel != null && subDevicePanel!!.isTakeOn &&
                    subDevicePanel!!.displayTemperature != 5000.0f

            // The reading is shown only when both panels are online and displayTemperature is not
            // 5000.0f. Otherwise "--" is shown and the three temperature warnings are switched
            // off.
            if (hasValidTemperature) {
                // Trend 2 shows the up arrow, 3 shows the down arrow, and any other value hides
                // it. When no reading is shown, the arrow keeps its previous visibility.
                val temperatureTrend = subDevicePanel!!.temperatureTrend
                when (temperatureTrend) {
                    2 -> {
                        ivTempTrend.visibility = View.VISIBLE
                        ivTempTrend.setImageResource(R.drawable.trend_up)
                    }
                    3 -> {
                        ivTempTrend.visibility = View.VISIBLE
                        ivTempTrend.setImageResource(R.drawable.trend_down)
                    }
                    else -> {
                        ivTempTrend.visibility = View.GONE
                    }
                }

                // 32767.0f and -32768.0f are shown as "HH" and "LL" and leave isDataValid false,
                // so the extremes below never use them as a current reading.
                when (subDevicePanel!!.displayTemperature) {
                    32767.0f -> {
                        tvBigTemp.text = "HH"
                        tvSmallTemp.text = ""
                        // For "HH" the high warning fires whenever it is enabled, with no
                        // threshold comparison.
                        if (warningBean.isHighTempOn) {
                            warningTextView.setHighTempWarningOn(true)
                            tvBigTemp.setTextColor(alertColor)
                            tvSmallTemp.setTextColor(alertColor)
                            ivTempTrend.setColorFilter(alertColor)
                            tvTempUnit.setTextColor(alertColor)
                            ivTemp.setColorFilter(alertColor)
                        }
                    }
                    -32768.0f -> {
                        tvBigTemp.text = "LL"
                        tvSmallTemp.text = ""
                        // For "LL" the low warning, and the freeze warning for the four listed
                        // models, fire whenever they are enabled, with no value compared.
                        if (warningBean.isLowTempOn) {
                            warningTextView.setLowTempWarningOn(true)
                            tvBigTemp.setTextColor(alertColor)
                            tvSmallTemp.setTextColor(alertColor)
                            ivTempTrend.setColorFilter(alertColor)
                            tvTempUnit.setTextColor(alertColor)
                            ivTemp.setColorFilter(alertColor)
                        }
                        val companion = subDevice
                        if (warningBean.isFreezeOn && companion != null &&
                            (companion.modelCode == ProductModels.sensorHcs014Arf.modelCode ||
                                    companion.modelCode == ProductModels.sensorHcs888ArfV1.modelCode ||
                                    companion.modelCode == ProductModels.sensorHcs0600Arf.modelCode ||
                                    companion.modelCode == ProductModels.sensorHcs802Arf.modelCode)
                        ) {
                            warningTextView.setFreezeWarningOn(true)
                            tvBigTemp.setTextColor(alertColor)
                            tvSmallTemp.setTextColor(alertColor)
                            ivTempTrend.setColorFilter(alertColor)
                            tvTempUnit.setTextColor(alertColor)
                            ivTemp.setColorFilter(alertColor)
                        }
                    }
                    else -> {
                        isDataValid = true

                        // The reading and the three thresholds are rounded the same way, so
                        // comparisons use the one-decimal values the user sees. For example, 30.04
                        // against a high threshold of 30.0 rounds to 30.0 and counts as reaching
                        // it.
                        val temperatureValue = formatFloat(subDevicePanel!!.displayTemperature).toFloat()
                        val highTempThreshold = formatFloat(warningBean.displayHighTemp).toFloat()
                        val lowTempThreshold = formatFloat(warningBean.displayLowTemp).toFloat()
                        val freezeThreshold = formatFloat(warningBean.displayFreezeTemp).toFloat()

                        val temperatureString = temperatureValue.toString()
                        // Float.toString of a one-decimal value ends with the point and one digit,
                        // so the last two characters are the fraction: 23.5 gives "23" and ".5",
                        // and -0.5 gives "-0" and ".5".
                        tvBigTemp.text = temperatureString.substring(0, temperatureString.length - 2)
                        tvSmallTemp.text = temperatureString.substring(temperatureString.length - 2, temperatureString.length)

                        // The high, low and freeze checks are independent, so more than one
                        // warning can be on at once. Each one paints the same views with
                        // alertColor.
                        if (warningBean.isHighTempOn && temperatureValue >= highTempThreshold) {
                            warningTextView.setHighTempWarningOn(true)
                            tvBigTemp.setTextColor(alertColor)
                            tvSmallTemp.setTextColor(alertColor)
                            ivTempTrend.setColorFilter(alertColor)
                            tvTempUnit.setTextColor(alertColor)
                            ivTemp.setColorFilter(alertColor)
                        }
                        if (warningBean.isLowTempOn && temperatureValue <= lowTempThreshold) {
                            warningTextView.setLowTempWarningOn(true)
                            tvBigTemp.setTextColor(alertColor)
                            tvSmallTemp.setTextColor(alertColor)
                            ivTempTrend.setColorFilter(alertColor)
                            tvTempUnit.setTextColor(alertColor)
                            ivTemp.setColorFilter(alertColor)
                        }
                        // The freeze warning applies only to the four listed model codes and fires
                        // at or below the rounded freeze threshold.
                        val companion2 = subDevice
                        if (warningBean.isFreezeOn && temperatureValue <= freezeThreshold && companion2 != null &&
                            (companion2.modelCode == ProductModels.sensorHcs014Arf.modelCode ||
                                    companion2.modelCode == ProductModels.sensorHcs888ArfV1.modelCode ||
                                    companion2.modelCode == ProductModels.sensorHcs0600Arf.modelCode ||
                                    companion2.modelCode == ProductModels.sensorHcs802Arf.modelCode)
                        ) {
                            warningTextView.setFreezeWarningOn(true)
                            tvBigTemp.setTextColor(alertColor)
                            tvSmallTemp.setTextColor(alertColor)
                            ivTempTrend.setColorFilter(alertColor)
                            tvTempUnit.setTextColor(alertColor)
                            ivTemp.setColorFilter(alertColor)
                        }
                    }
                }
            } else {
                // 温度无效时显示--
                tvBigTemp.text = "--"
                // Also taken while online when the reading equals 5000.0f.
                tvSmallTemp.text = ""
                warningTextView.setHighTempWarningOn(false)
                warningTextView.setLowTempWarningOn(false)
                warningTextView.setFreezeWarningOn(false)
            }

            // 处理最高温度展示
            val maxTempText = if (mainDevicePanel != null && mainDevicePanel!!.isTakeOn &&
                subDevicePanel != null && subDevicePanel!!.isTakeOn &&
                subDevicePanel!!.maxTemperature != 5000.0f) {

                // With useDisplayTemp and a valid reading, the max row shows the current value.
                // Otherwise it shows "HH" or "LL" for those stored values, or the higher of a
                // valid current reading and the stored max. Example: current 25.3 with stored max
                // 24.8 gives 25.3 plus the unit; a current "HH" leaves isDataValid false, so 24.8
                // is shown.
                if (useDisplayTemp && isDataValid) {
                    BundleUtils.appendUnit(BigDecimal(subDevicePanel!!.displayTemperature.toString()).setScale(1, 4), temperatureUnit)
                } else {
                    when (subDevicePanel!!.maxTemperature) {
                        32767.0f -> "HH"
                        -32768.0f -> "LL"
                        else -> {
                            if (isDataValid && subDevicePanel!!.displayTemperature > subDevicePanel!!.maxTemperature) {
                                BundleUtils.appendUnit(BigDecimal(subDevicePanel!!.displayTemperature.toString()).setScale(1, 4), temperatureUnit)
                            } else {
                                BundleUtils.appendUnit(BigDecimal(subDevicePanel!!.maxTemperature.toString()).setScale(1, 4), temperatureUnit)
                            }
                        }
                    }
                }
            } else {
                // 设备离线或maxTemperature无效时，使用统一逻辑
                if (useDisplayTemp && isDataValid) {
                    // Here isDataValid can be true only while both panels are online and
                    // maxTemperature is 5000.0f, because a valid reading needs both panels online.
                    // The current reading then stands in for the max, and the first two branches
                    // give the same text.
                    BundleUtils.appendUnit(BigDecimal(subDevicePanel!!.displayTemperature.toString()).setScale(1, 4), temperatureUnit)
                } else if (isDataValid) {
                    BundleUtils.appendUnit(BigDecimal(subDevicePanel!!.displayTemperature.toString()).setScale(1, 4), temperatureUnit)
                } else {
                    "--" + temperatureUnit
                }
            }
            // highlightDigits gives RatioSuperscriptSpan to the non-numeric runs, such as the
            // unit, "HH" or "LL".
            tvHighTemp.setText(highlightDigits(maxTempText), TextView.BufferType.SPANNABLE)

            // 处理最低温度显示
            val minTempText = if (mainDevicePanel != null && mainDevicePanel!!.isTakeOn &&
                subDevicePanel != null && subDevicePanel!!.isTakeOn &&
                subDevicePanel!!.minTemperature != 5000.0f) {

                // Mirrors the max row: a valid current reading below the stored min replaces it.
                // Example: current 18.2 with stored min 19.0 gives 18.2 plus the unit.
                if (useDisplayTemp && isDataValid) {
                    BundleUtils.appendUnit(BigDecimal(subDevicePanel!!.displayTemperature.toString()).setScale(1, 4), temperatureUnit)
                } else {
                    when (subDevicePanel!!.minTemperature) {
                        32767.0f -> "HH"
                        -32768.0f -> "LL"
                        else -> {
                            if (isDataValid && subDevicePanel!!.displayTemperature < subDevicePanel!!.minTemperature) {
                                BundleUtils.appendUnit(BigDecimal(subDevicePanel!!.displayTemperature.toString()).setScale(1, 4), temperatureUnit)
                            } else {
                                BundleUtils.appendUnit(BigDecimal(subDevicePanel!!.minTemperature.toString()).setScale(1, 4), temperatureUnit)
                            }
                        }
                    }
                }
            } else {
                // 设备离线或minTemperature无效时，使用统一逻辑
                if (useDisplayTemp && isDataValid) {
                    BundleUtils.appendUnit(BigDecimal(subDevicePanel!!.displayTemperature.toString()).setScale(1, 4), temperatureUnit)
                } else if (isDataValid) {
                    BundleUtils.appendUnit(BigDecimal(subDevicePanel!!.displayTemperature.toString()).setScale(1, 4), temperatureUnit)
                } else {
                    "--" + temperatureUnit
                }
            }
            tvLowTemp.setText(highlightDigits(minTempText), TextView.BufferType.SPANNABLE)

            // 处理湿度显示
            if (mainDevicePanel != null && mainDevicePanel!!.isTakeOn &&
                subDevicePanel != null && subDevicePanel!!.isTakeOn &&
                subDevicePanel!!.humidity != -1) {

                // Humidity -1 means no reading. Any other value is shown as an integer, under the
                // same online condition as the temperature.
                tvBigRH.text = subDevicePanel!!.humidity.toString()

                val humidityTrend = subDevicePanel!!.humidityTrend
                when (humidityTrend) {
                    2 -> {
                        ivHumidityTrend.visibility = View.VISIBLE
                        ivHumidityTrend.setImageResource(R.drawable.trend_up)
                    }
                    3 -> {
                        ivHumidityTrend.visibility = View.VISIBLE
                        ivHumidityTrend.setImageResource(R.drawable.trend_down)
                    }
                    else -> {
                        ivHumidityTrend.visibility = View.GONE
                    }
                }

                // Thresholds are converted with toInt and compared inclusively, so humidity 70
                // with a high threshold of 70 fires the warning.
                if (warningBean.isHighHumidityOn && subDevicePanel!!.humidity >= warningBean.highHumidity.toInt()) {
                    warningTextView.setHighHumidityWarningOn(true)
                    tvBigRH.setTextColor(alertColor)
                    tvRHUnit.setTextColor(alertColor)
                    ivHumidityTrend.setColorFilter(alertColor)
                    ivHumidity.setColorFilter(alertColor)
                }
                if (warningBean.isLowHumidityOn && subDevicePanel!!.humidity <= warningBean.lowHumidity.toInt()) {
                    warningTextView.setLowHumidityWarningOn(true)
                    tvBigRH.setTextColor(alertColor)
                    tvRHUnit.setTextColor(alertColor)
                    ivHumidityTrend.setColorFilter(alertColor)
                    ivHumidity.setColorFilter(alertColor)
                }
                // Set after the checks. The min/max humidity rows use it to decide whether the
                // current value may replace a stored extreme.
                isHumidityValid = true
            } else {
                // Both humidity warnings are switched off, while the humidity trend arrow keeps
                // its previous visibility.
                tvBigRH.text = "--"
                warningTextView.setHighHumidityWarningOn(false)
                warningTextView.setLowHumidityWarningOn(false)
            }

            // 处理最高湿度展示
            val maxHumidityText = if (mainDevicePanel != null && mainDevicePanel!!.isTakeOn &&
                subDevicePanel != null && subDevicePanel!!.isTakeOn &&
                subDevicePanel!!.maxHumidity != -1) {

                if (useDisplayTemp && isHumidityValid) {
                    ViewHelpers.concatInt(subDevicePanel!!.humidity, "%")
                } else {
                    // Example: humidity 62 with stored max 60 gives "62%", and humidity 58 gives
                    // "60%".
                    if (isHumidityValid && subDevicePanel!!.humidity > subDevicePanel!!.maxHumidity) {
                        ViewHelpers.concatInt(subDevicePanel!!.humidity, "%")
                    } else {
                        ViewHelpers.concatInt(subDevicePanel!!.maxHumidity, "%")
                    }
                }
            } else {
                // 设备离线或maxHumidity无效时，使用统一逻辑
                if (useDisplayTemp && isHumidityValid) {
                    // Reached when offline or when maxHumidity is -1. Only the online case can
                    // make isHumidityValid true, so this shows the current humidity or "--%".
                    ViewHelpers.concatInt(subDevicePanel!!.humidity, "%")
                } else if (isHumidityValid) {
                    ViewHelpers.concatInt(subDevicePanel!!.humidity, "%")
                } else {
                    "--%"
                }
            }
            tvHighHumidity.setText(highlightDigits(maxHumidityText), TextView.BufferType.SPANNABLE)

            // 处理最低湿度展示
            val minHumidityText = if (mainDevicePanel != null && mainDevicePanel!!.isTakeOn &&
                subDevicePanel != null && subDevicePanel!!.isTakeOn &&
                subDevicePanel!!.minHumidity != -1) {

                if (useDisplayTemp && isHumidityValid) {
                    ViewHelpers.concatInt(subDevicePanel!!.humidity, "%")
                } else {
                    // Example: humidity 35 with stored min 40 gives "35%", and humidity 45 gives
                    // "40%".
                    if (isHumidityValid && subDevicePanel!!.humidity < subDevicePanel!!.minHumidity) {
                        ViewHelpers.concatInt(subDevicePanel!!.humidity, "%")
                    } else {
                        ViewHelpers.concatInt(subDevicePanel!!.minHumidity, "%")
                    }
                }
            } else {
                // 设备离线或minHumidity无效时，使用统一逻辑
                if (useDisplayTemp && isHumidityValid) {
                    ViewHelpers.concatInt(subDevicePanel!!.humidity, "%")
                } else if (isHumidityValid) {
                    ViewHelpers.concatInt(subDevicePanel!!.humidity, "%")
                } else {
                    "--%"
                }
            }
            tvLowHumidity.setText(highlightDigits(minHumidityText), TextView.BufferType.SPANNABLE)
        } else {
            // 子设备面板不存在的情况
            warningTextView.resetHints()

            // 初始化单位
            tvTempUnit.text = temperatureUnit

            // 初始化温度湿度显示
            tvBigTemp.text = "--"
            // Without a sub-device panel, the title and trend arrows are left untouched; only the
            // unit and the "--" placeholders are set.
            tvSmallTemp.text = ""
            tvBigRH.text = "--"

            // 初始化最高最低温湿度显示
            tvHighTemp.setText(highlightDigits("--" + temperatureUnit), TextView.BufferType.SPANNABLE)
            tvLowTemp.setText(highlightDigits("--" + temperatureUnit), TextView.BufferType.SPANNABLE)
            tvHighHumidity.setText(highlightDigits("--%"), TextView.BufferType.SPANNABLE)
            tvLowHumidity.setText(highlightDigits("--%"), TextView.BufferType.SPANNABLE)
        }
    }

    override fun onResume() {
        // The presenter's view is set again on every resume, and the history label is reread
        // before refreshViews repaints from current device data.
        super.onResume()
        this.presenter.view = this
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        refreshViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.refreshThread.interrupt()
        // warningTextView is bound in initData. If the fragment is destroyed before that runs, for
        // example after loadDevices finished the activity in onCreate, reading the lateinit would
        // throw without this check.
        if (::warningTextView.isInitialized) {
            this.warningTextView.pauseMarquee()
        }
    }

    /**
     * EventBus delivers on the main thread. Only messages that BundleUtils.isEventFor accepts with
     * "msg" and "multi" are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(eventMsg: EventMsg) {
        if (BundleUtils.isEventFor(
                eventMsg,
                "msg",
                "multi"
            )
        ) {
            // Both status update actions share FragmentAction 0 and the home update uses 1; any
            // other action is ignored.
            if (eventMsg.action == Action.UPDATE_STATUS_CHANGE || eventMsg.action == Action.UPDATE_STATUS_COMPLETE) {
                runOnUi(FragmentAction(this, 0))
            } else if (eventMsg.action == Action.UPDATE_HOME_FRAGMENT) {
                runOnUi(FragmentAction(this, 1))
            }
        }
    }
}
