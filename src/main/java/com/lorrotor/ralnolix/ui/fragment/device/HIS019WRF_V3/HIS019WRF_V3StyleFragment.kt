/*
 * Shows a preview of a device's home screen, filled with fixed sample readings, where the user
 * picks a text colour, a background image and its transparency, and saves the result to the main
 * device as a style string. onCreate loads the main device named by the "MID" argument and splits
 * its style "color,transparency,background" into textColor, transparency and backgroundImagePath.
 * initData binds the views and fills in the sample data; onResume and each matching
 * background-change event call refreshStyle to repaint. isStyleChanged compares the current fields
 * with the style read at start. saveStyle then either uploads a locally picked image through
 * OssUploader or hands the rebuilt string to the presenter, and a back press with unsaved changes
 * opens a dialog instead of leaving.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3

import org.greenrobot.eventbus.Subscribe
import app.ui.devicestyle.HIS019WRFStyleClick as ClickAction
import app.image.StyleBackgroundTarget
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util3.ViewUtils as AnimViewUtils
import app.base.EmptyMarkerR
import app.bundle.BundleUtils
import app.util3.ViewUtils as UtilViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import com.lorrotor.ralnolix.ui.widget.WeatherIndexView
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.OssUploader
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.hash.DeviceViewHelper
import app.device3.HIS019WRF_V3StyleCallback
import app.device3.HIS019WRF_V3StylePresenter
import app.device2.ProductModels
import app.text.span.RatioSuperscriptSpan
import app.text2.ViewUtils as TextViewUtils
import errors.ExceptionFormatter
import java.io.File

/**
 * The screen state is held in plain fields: onCreate and dealMsg write them, and refreshStyle and
 * saveStyle read them, so a new input must update these fields before refreshStyle is called.
 */
class HIS019WRF_V3StyleFragment :
    BaseMvpFragment<HIS019WRF_V3StylePresenter>(),
    EmptyMarkerR {

    var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null
    val backgroundList = ArrayList<BackgroundBean>()
    var mainDeviceId: String = ""
    /**
     * The only sub device position this screen styles. getSubDevice is always asked for it, and
     * dealMsg ignores background events whose index differs.
     */
    val subDeviceIndex = 1

    companion object {
        const val DEFAULT_INDEX = 0

        // Puts a span on every run of characters that are not digits, '.' or '-' (such as units)
        fun applyDigitSpans(text: String): SpannableStringBuilder {
            // masked is kept as long as text, so an index found in masked points at the same
            // character in builder.
            var masked = text
            val builder = SpannableStringBuilder()
            val numericChars = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "-")
            builder.append(masked)
            var start = 0
            for (numericChar in numericChars) {
                var mask = ""
                for (i in 0 until numericChar.length) {
                    // The mask holds one '@' per character of numericChar. Each entry is one
                    // character long, so each digit, '.' or '-' becomes a single '@'.
                    mask = AnimViewUtils.concat(mask, "@")
                }
                masked = masked.replace(numericChar, mask)
            }
            // Walks masked and puts one span on each maximal run of characters that are not '@'.
            // Example: "23.5℃" masks to "@@@@℃", so only index 4 to 5 gets the span; "55%" gets
            // the span on 2 to 3.
            while (start < masked.length) {
                if (masked[start] != '@') {
                    var end = start + 1
                    while (end < masked.length && masked[end] != '@') {
                        end++
                    }
                    // EXCLUSIVE_EXCLUSIVE keeps the span from growing onto text inserted at either
                    // edge of the run.
                    builder.setSpan(RatioSuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    start = end
                    continue
                }
                start++
            }
            return builder
        }
    }

    /**
     * Style string laid out as "color,transparency,background". onCreate replaces it with the
     * device's style, and saveStyle rebuilds it from the fields.
     */
    var styleConfig: String = ",100,"
    val defaultTextColor = UiConfigHolder.getUiConfig().fontStyle.digital_highlighting_device.colorBean.rgbString
    /**
     * The style as read in onCreate. It is never changed afterwards, so isStyleChanged can always
     * compare against the starting point.
     */
    var initialStyle: String = ""
    var backgroundImagePath: String = ""
    var localImagePath: String = ""
    /**
     * 1 means the background is backgroundImagePath, or the theme colour when that path is empty.
     * 2 means localImagePath, a file on the phone that saveStyle uploads first.
     */
    var backgroundType: Int = 1
    var textColor: String = defaultTextColor
    /**
     * Written to the style string in hex and read back with toInt(16), so 100 is stored as "64".
     * refreshStyle hands it to StyleBackgroundTarget.
     */
    var transparency: Int = 100

    lateinit var topbar: RelativeLayout
    lateinit var llContent: LinearLayout
    lateinit var btnPreViewBack: ImageButton
    lateinit var btnPreViewSave: ImageButton
    lateinit var btnTextColor: ImageButton
    lateinit var btnBackground: ImageButton
    lateinit var btnTransparent: ImageButton
    lateinit var tvPreViewTitle: TextView
    lateinit var tvBigTemp: TextView
    lateinit var tvSmallTemp: TextView
    lateinit var tvTempUnit: TextView
    lateinit var tvBigHumidity: TextView
    lateinit var tvHumidityUnit: TextView
    lateinit var tvAirPressureUnit: TextView
    lateinit var tvAirPressure: TextView
    lateinit var ivAirPressure: ImageView
    lateinit var tvHighTemp: TextView
    lateinit var tvHighTempTitle: TextView
    lateinit var tvLowTemp: TextView
    lateinit var tvLowTempTitle: TextView
    lateinit var tvHighHumidity: TextView
    lateinit var tvHighHumidityTitle: TextView
    lateinit var tvLowHumidity: TextView
    lateinit var tvLowHumidityTitle: TextView
    lateinit var tvNextFlushing: TextView
    lateinit var tvTotalUsageSubMonth: TextView
    lateinit var tvNextFlushingVal: TextView
    lateinit var tvTotalUsageSubMonthVal: TextView
    lateinit var tvDevices: TextView
    lateinit var tvHistory: TextView
    lateinit var weatherIndexView: WeatherIndexView
    lateinit var ivTempTrend: ImageView
    lateinit var ivHumidityTrend: ImageView
    /**
     * Fixed sample readings shown in the preview; none of them is read from the device.
     */
    val celsiusHighTemp = 23.5f
    val celsiusLowTemp = 15.0f
    val currentTemp = 65.3f
    val fahrenheitHighTemp = 74.3f
    val fahrenheitLowTemp = 59.0f
    val currentHumidity = 65
    val highHumidity = 68
    val lowHumidity = 55
    val airPressureHpa = 1012
    val airPressureInhg = 29.88
    val airPressureMmhg = 759

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an "MID" argument the id is empty and is still passed to Business.getMainDevice.
        mainDeviceId = requireArguments().getString("MID", "")
        val mainDevice = Business.getMainDevice(mainDeviceId)
        this.mainDevice = mainDevice
        if (mainDevice == null) {
            // A missing device closes the whole host activity. The fields then keep their
            // defaults, because the else branch below never runs.
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            subDevice = Business.getSubDevice(mainDeviceId, subDeviceIndex)
            initialStyle = mainDevice.style ?: ""
            styleConfig = initialStyle

            // An empty style keeps the defaults: theme text colour, transparency 100 and no image.
            // Example: "FFFFFF,64,bg.jpg" gives textColor "FFFFFF", transparency 0x64 = 100 and
            // backgroundImagePath "bg.jpg".
            if (styleConfig.isNotEmpty()) {
                val styleParts = styleConfig.split(",")
                try {
                    // The colour is checked with Color.parseColor before it is stored, so an
                    // invalid value leaves the theme colour in place and is only logged.
                    Color.parseColor("#${styleParts[0]}")
                    textColor = styleParts[0]
                } catch (e: IllegalArgumentException) {
                    Logger2.logError(TAG, "字体颜色错误")
                }
                try {
                    if (styleParts.size > 1)
                        // A missing second part keeps transparency at 100. A part that is not hex
                        // is logged and ignored.
                        transparency = styleParts[1].toInt(16)
                } catch (e: NumberFormatException) {
                    Logger2.logError(TAG, "透明度值错误")
                }
                if (styleParts.size > 2) {
                    backgroundImagePath = styleParts[2]
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // weatherIndexView is bound only in initData, so the check covers a fragment destroyed
            // before its view was set up.
            if (::weatherIndexView.isInitialized) {
                weatherIndexView.stopSmoothing()
            }
        } catch (e: UninitializedPropertyAccessException) {
            val exceptionMessage = ExceptionFormatter.format(e)
            Logger2.logError(TAG, exceptionMessage)
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter's view is set again on each resume so the presenter talks to this
        // instance. This needs initData to have created the presenter first.
        presenter.view = this
        // refreshStyle uses the lateinit views, so it depends on initData having bound them before
        // onResume.
        refreshStyle()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true below consumes the back key in both cases. Unchanged styles leave at
            // once; changed ones wait for the dialog choice.
            if (!isStyleChanged()) {
                popBackStack()
            } else {
                val dialogBuilder = HintDialog.DialogBuilder(hostContext)
                dialogBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                dialogBuilder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), ClickAction(this, 2))
                dialogBuilder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), ClickAction(this, 3))
                // Not cancelable, so the user must pick discard or save; the dialog cannot be
                // dismissed by touching outside.
                dialogBuilder.setCancelable(false).show()
            }
            return true
        }
        return false
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Background changes come only as single messages aimed at this fragment's TAG.
        // UPDATE_HOME_FRAGMENT is acted on only when the message is not a single one.
        if (BundleUtils.isSingleMessage(msg, "msg", "single")) {
            if (msg.target == TAG && msg.action == Action.CHANGE_DEVICE_BG) {
                val mainDeviceId = msg.data1 as String
                val targetIndex = msg.data2 as Int
                val middle = msg.data3 as String
                // Events for another main device or another sub device index are dropped without
                // touching any state.
                if (mainDeviceId == this.mainDeviceId && targetIndex == subDeviceIndex) {
                    val backgroundType = msg.data4 as Int
                    this.backgroundType = backgroundType
                    // The payload path goes into the field that matches its type. A type other
                    // than 1 or 2 is still stored, but neither path changes, and refreshStyle then
                    // treats it like a local file.
                    if (backgroundType == 1) {
                        backgroundImagePath = middle
                    } else if (backgroundType == 2) {
                        localImagePath = middle
                    }
                    // backgroundList is replaced as a whole, not merged, so it always mirrors the
                    // latest event's list.
                    backgroundList.clear()
                    @Suppress("UNCHECKED_CAST")
                    val list = msg.data5 as ArrayList<BackgroundBean>
                    backgroundList.addAll(list)
                    refreshStyle()
                }
            }
        } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
            refreshWeatherModules()
        }
    }

    override fun getLayoutId(): Int = R.layout.his019wrf_v3_style_fragment

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The presenter is created here, before onResume sets its view again.
        presenter = HIS019WRF_V3StylePresenter()
        presenter.view = this

        topbar = requireView().findViewById(R.id.topbar)
        llContent = requireView().findViewById(R.id.content_layout)
        btnPreViewBack = requireView().findViewById(R.id.iv_back_btn)
        tvPreViewTitle = requireView().findViewById(R.id.tv_title)
        btnPreViewSave = requireView().findViewById(R.id.save_btn)
        btnTextColor = requireView().findViewById(R.id.button_text)
        btnBackground = requireView().findViewById(R.id.button_bg)
        btnTransparent = requireView().findViewById(R.id.button_del)
        weatherIndexView = requireView().findViewById(R.id.dynamic_info)
        tvBigTemp = requireView().findViewById(R.id.big_temp)
        tvTempUnit = requireView().findViewById(R.id.temp_unit)
        tvSmallTemp = requireView().findViewById(R.id.small_temp)
        tvBigHumidity = requireView().findViewById(R.id.big_humidity)
        tvHumidityUnit = requireView().findViewById(R.id.humidity_unit)
        tvAirPressureUnit = requireView().findViewById(R.id.air_pressure_unit)
        tvAirPressure = requireView().findViewById(R.id.air_pressure_value)
        ivAirPressure = requireView().findViewById(R.id.air_pressure_icon)
        tvDevices = requireView().findViewById(R.id.tv_sub_devices)
        tvHistory = requireView().findViewById(R.id.tv_hyy)
        ivTempTrend = requireView().findViewById(R.id.temp_trend_icon)
        ivHumidityTrend = requireView().findViewById(R.id.humidity_trend_icon)
        tvHighTemp = requireView().findViewById(R.id.highest_temp)
        tvHighTempTitle = requireView().findViewById(R.id.highest_temp_title)
        tvLowTemp = requireView().findViewById(R.id.lowest_temp)
        tvLowTempTitle = requireView().findViewById(R.id.lowest_temp_title)
        tvHighHumidity = requireView().findViewById(R.id.highest_humidity)
        tvHighHumidityTitle = requireView().findViewById(R.id.highest_humidity_title)
        tvLowHumidity = requireView().findViewById(R.id.lowest_humidity)
        tvLowHumidityTitle = requireView().findViewById(R.id.lowest_humidity_title)
        val warningTextView: WarningTextView = requireView().findViewById(R.id.warning_text_view)
        tvNextFlushing = requireView().findViewById(R.id.next_flushing_text)
        tvTotalUsageSubMonth = requireView().findViewById(R.id.total_usage_text)
        tvNextFlushingVal = requireView().findViewById(R.id.next_flushing_value)
        tvTotalUsageSubMonthVal = requireView().findViewById(R.id.total_usage_value)

        TextViewUtils.applyNavigationTitleFont(tvPreViewTitle)
        TextViewUtils.applyImportantIcon(btnPreViewBack)
        TextViewUtils.applyImportantIcon(btnPreViewSave)
        TextViewUtils.applyLevel5TitleFont(tvDevices)
        TextViewUtils.applyLevel5TitleFont(tvHistory)

        // The top bar is bound and titled but kept invisible, so it still takes its space in the
        // layout.
        topbar.visibility = View.INVISIBLE
        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvNextFlushingVal.text = LocaleText.getText(StringKey.DEVICE_FLUSHING_NEXT)
        tvTotalUsageSubMonthVal.text = LocaleText.getText(StringKey.DEVICE_FLUSHING_TOTAL)
        tvDevices.text = LocaleText.getText(StringKey.SUB_DEVICE_MANAGE)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)

        // Air pressure is hidden only when a sub device is found and reports no pressure function.
        // With no sub device, the pressure views stay visible.
        if (subDevice != null && !subDevice!!.sensorAirPressureFunc) {
            ivAirPressure.visibility = View.GONE
            tvAirPressure.visibility = View.GONE
            tvAirPressureUnit.visibility = View.GONE
        }

        // temperatureUnit 1 selects the Fahrenheit label. Any other value, including a missing
        // home, selects Celsius.
        val fahrenheitUnit = if (Business.mHome?.temperatureUnit == 1) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        }
        // Only 0 shows the Celsius samples (18.5, with highs and lows of 23.5 and 15.0). Every
        // other value, including null, falls to the Fahrenheit samples 65.3, 74.3 and 59.0.
        when (Business.mHome?.temperatureUnit) {
            0 -> {
                tvBigTemp.text = "18"
                tvSmallTemp.text = ".5"
                tvTempUnit.text = fahrenheitUnit
                // Float.toString gives "23.5" and "15.0", so applyDigitSpans spans only the unit
                // text after the digits.
                tvHighTemp.setText(applyDigitSpans("${celsiusHighTemp}$fahrenheitUnit"), TextView.BufferType.SPANNABLE)
                tvLowTemp.setText(applyDigitSpans("${celsiusLowTemp}$fahrenheitUnit"), TextView.BufferType.SPANNABLE)
            }
            else -> {
                tvBigTemp.text = "65"
                tvSmallTemp.text = ".3"
                tvTempUnit.text = fahrenheitUnit
                tvHighTemp.setText(applyDigitSpans("${fahrenheitHighTemp}$fahrenheitUnit"), TextView.BufferType.SPANNABLE)
                tvLowTemp.setText(applyDigitSpans("${fahrenheitLowTemp}$fahrenheitUnit"), TextView.BufferType.SPANNABLE)
            }
        }

        tvBigHumidity.text = "65"
        tvHighHumidity.setText(applyDigitSpans("$highHumidity%"), TextView.BufferType.SPANNABLE)
        tvLowHumidity.setText(applyDigitSpans("$lowHumidity%"), TextView.BufferType.SPANNABLE)

        // 0 shows hPa, 1 shows inHg, and any other value, including a missing home, shows mmHg.
        when (Business.mHome?.airPressureUnit) {
            0 -> {
                tvAirPressure.text = airPressureHpa.toString()
                // The pascal unit text is split on "/" and only its first part is shown. A text
                // without "/" is shown whole.
                val pressureUnitParts = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
                tvAirPressureUnit.text = pressureUnitParts[0]
            }
            1 -> {
                tvAirPressure.text = airPressureInhg.toString()
                tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
            }
            else -> {
                tvAirPressure.text = airPressureMmhg.toString()
                tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
            }
        }

        // Comfort index computed from the sample temperature and humidity shown in the preview
        val humidityFactor = (if (currentHumidity != -1) currentHumidity else 0) / 100.0f
        // With humidity 65, the factor is 0.65, so the index is 65.3 − (65.3 − 58) × (0.35 × 0.55)
        // = 65.3 − 1.405 ≈ 63.89.
        val smoothedIndex = currentTemp.toDouble() - (currentTemp.toDouble() - 58) * ((1 - humidityFactor) * 0.55)
        // The square root of 0 makes this term 0, so the value passed on stays about 63.89.
        val pressureAdjustment = (currentTemp.toDouble() - 91) * 0.2 * Math.sqrt((0.0f).toDouble())
        weatherIndexView.setComfortIndexSmooth(smoothedIndex + pressureAdjustment)

        // volumeUnit 0 shows litres. Any other value, including a missing home, shows the gallon
        // samples.
        tvNextFlushing.text = if (Business.mHome?.volumeUnit == 0) {
            "500.0" + LocaleText.getText(StringKey.UNIT_CAPACITY_L)
        } else {
            "132.1" + LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
        }
        tvTotalUsageSubMonth.text = if (Business.mHome?.volumeUnit == 0) {
            "3000.0" + LocaleText.getText(StringKey.UNIT_CAPACITY_L)
        } else {
            "792.6" + LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
        }
    }

    override fun initView() {
        // Each button gets the same click class with its own code, 4 to 8. The dialog in onKeyDown
        // uses 2 and 3.
        UtilViewUtils.setClickListener(btnPreViewBack, ClickAction(this, 4))
        UtilViewUtils.setClickListener(btnPreViewSave, ClickAction(this, 5))
        UtilViewUtils.setClickListener(btnTextColor, ClickAction(this, 6))
        UtilViewUtils.setClickListener(btnTransparent, ClickAction(this, 7))
        UtilViewUtils.setClickListener(btnBackground, ClickAction(this, 8))
    }

    fun refreshWeatherModules() {
        // Reloads the devices from Business on every refreshStyle or home update. A device deleted
        // meanwhile closes the host activity, as in onCreate.
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        } else {
            subDevice = Business.getSubDevice(mainDeviceId, subDeviceIndex)
            val mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, mainDeviceId)
            val pCode = subDevice?.pcode
            // The branch is chosen by the sub device's product code, and a null sub device gives a
            // null code.
            if (pCode == ProductModels.switchHws388WrfV7Alt.pCode) {
                if (subDevice == null || subDevice!!.v7WeatherStationModules == null) {
                    ArrayList<ModuleBean>()
                }
            } else if (pCode != ProductModels.sensorHws019WrfV2.pCode) {
                if (subDevice == null || subDevice!!.getWeatherStationModules() == null) {
                    ArrayList<ModuleBean>()
                }
            } else {
                val v2WeatherStationLinkedModules = subDevice?.getV2WeatherStationLinkedModules(false)
                val v2WeatherStationLinkedControllers = subDevice?.getV2WeatherStationLinkedControllers(false)
                val linkedItems = ArrayList<ModuleBean>()
                if (v2WeatherStationLinkedModules != null) {
                    linkedItems.addAll(v2WeatherStationLinkedModules)
                }
                if (v2WeatherStationLinkedControllers != null) {
                    linkedItems.addAll(v2WeatherStationLinkedControllers)
                }
            }
        }
    }

    /**
     * The starting style is parsed with the same defaults and checks as onCreate, so an empty or
     * partly invalid style compares equal to an untouched screen.
     */
    fun isStyleChanged(): Boolean {
        var textColorValue = defaultTextColor
        var transparencyValue = 100
        var bgImagePath = ""

        if (initialStyle.isNotEmpty()) {
            val styleParts = initialStyle.split(",")
            try {
                Color.parseColor("#${styleParts[0]}")
                textColorValue = styleParts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }
            try {
                if (styleParts.size > 1) {
                    transparencyValue = styleParts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            if (styleParts.size > 2) {
                bgImagePath = styleParts[2]
            }
        }
        // A local background (type 2) always counts as a change, because the picked file has not
        // been uploaded yet. Example: an empty initial style with textColor at the theme colour,
        // transparency 100, no image and type 1 returns false.
        return !(textColorValue == textColor
                && bgImagePath == backgroundImagePath
                && transparencyValue == transparency
                && backgroundType != 2)
    }

    fun saveStyle() {
        if (isStyleChanged()) {
            // A local file has to be uploaded before it can be referenced. The loading indicator
            // is shown and the rest of the save is left to the two HIS019WRF_V3StyleCallback instances.
            if (backgroundType == 2) {
                // Upload the locally picked image first
                val stylePresenter = presenter
                // The local path is read at call time. A background event that arrives during the
                // upload does not change the file already being sent.
                val path = localImagePath
                Logger2.logError(stylePresenter.tag, "uploadFile")
                (stylePresenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                OssUploader.uploadImage(
                    this, "011", path,
                    HIS019WRF_V3StyleCallback(stylePresenter, 1), HIS019WRF_V3StyleCallback(stylePresenter, 2)
                )
            } else {
                // Rebuilds the style in the same "color,transparency,background" order onCreate
                // parses. Example: "FFFFFF", 100 and "bg.jpg" give "FFFFFF,64,bg.jpg".
                styleConfig = DeviceViewHelper.concatFive(
                    textColor, ",",
                    transparency.toString(16), ",",
                    backgroundImagePath
                )
                val fileKey = if (backgroundType == 2) backgroundImagePath else ""
                // Without a main device nothing is sent, and the screen stays open.
                mainDevice?.let {
                    presenter.setDeviceStyle(styleConfig, it, fileKey)
                }
            }
        } else {
            // With nothing changed, save just leaves the screen, like back does.
            popBackStack()
        }
    }

    fun refreshStyle() {
        refreshWeatherModules()
        // The stored colour has no '#', so the prefix is added here before parsing.
        val textColor = AnimViewUtils.parseColorString("#", this.textColor)
        tvBigTemp.setTextColor(textColor)
        tvSmallTemp.setTextColor(textColor)
        tvTempUnit.setTextColor(textColor)
        tvBigHumidity.setTextColor(textColor)
        tvHumidityUnit.setTextColor(textColor)
        tvAirPressure.setTextColor(textColor)
        tvAirPressureUnit.setTextColor(textColor)
        tvHighTemp.setTextColor(textColor)
        tvHighTempTitle.setTextColor(textColor)
        tvLowTemp.setTextColor(textColor)
        tvLowTempTitle.setTextColor(textColor)
        tvHighHumidity.setTextColor(textColor)
        tvHighHumidityTitle.setTextColor(textColor)
        tvLowHumidity.setTextColor(textColor)
        tvLowHumidityTitle.setTextColor(textColor)
        tvNextFlushing.setTextColor(textColor)
        tvTotalUsageSubMonth.setTextColor(textColor)
        tvNextFlushingVal.setTextColor(textColor)
        tvTotalUsageSubMonthVal.setTextColor(textColor)

        // SRC_IN keeps each icon's shape (its alpha) and paints it fully in the text colour.
        val textColorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        ivAirPressure.setColorFilter(textColorFilter)
        ivTempTrend.setColorFilter(textColorFilter)
        ivHumidityTrend.setColorFilter(textColorFilter)

        // Type 1 with no image falls back to the theme background colour. The transparency button
        // is hidden there, since there is no image to fade.
        if (backgroundType == 1) {
            if (backgroundImagePath.isEmpty()) {
                llContent.setBackgroundColor(
                    UiConfigHolder.getUiConfig().imageStyle.img_device_background.colorBean.argb
                )
                btnTransparent.visibility = View.GONE
            } else {
                btnTransparent.visibility = View.VISIBLE
                val context = hostContext
                val requestOptions = Glide.with(context).asBitmap()
                // checkLoad resolves backgroundImagePath for Glide. The target receives the
                // current transparency, so a change to transparency takes effect on the next
                // refreshStyle.
                val imageUrl = checkLoad(requestOptions, backgroundImagePath)
                imageUrl.into(StyleBackgroundTarget(llContent, transparency))
            }
        } else {
            // Every type other than 1 loads localImagePath from the phone's storage. An empty path
            // still builds a File request.
            btnTransparent.visibility = View.VISIBLE
            val context = hostContext
            val loadFullResImage = Glide.with(context).asBitmap().load(File(localImagePath))
            loadFullResImage.into(StyleBackgroundTarget(llContent, transparency))
        }
    }
}
