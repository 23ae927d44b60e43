/*
 * Edits and previews the display style of one main device: a text colour, an alpha value, and a
 * background that is either a remote image path or a local file. The style is one comma-separated
 * string (colour hex, alpha in base 16, image path); onCreate and hasChanges parse it, and
 * saveStyle and onErrorMessage rebuild it. initData fills the preview with fixed sample readings
 * in the home's units. applyStyle then repaints the text colour and background from colorHex,
 * imagePath, localImagePath and backgroundType, which EventBus messages and presenter callbacks
 * update. The back key and save both check hasChanges before leaving.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7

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
import app.util3.ViewUtils
import app.base.ErrorCallback
import org.greenrobot.eventbus.Subscribe
import app.device.hcs008frf.DispatchRunnable
import app.device2.ProductModels
import app.device3.DeviceStylePresenter
import errors.ExceptionFormatter
import app.text.span.ShrinkSuperscriptSpan
import app.ui.devicestyle.BackgroundCallback
import app.ui.devicestyle.HWS388WRFStyleClick
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import com.lorrotor.ralnolix.ui.widget.WeatherIndexView
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide
import java.io.File

/**
 * HWS388WRF_V7 气象站样式编辑页。
 */
class HWS388WRF_V7StyleFragment : BaseMvpFragment<DeviceStylePresenter>(), ErrorCallback {

    private lateinit var topbar: RelativeLayout
    /**
     * The root of the previewed content; applyStyle sets its background colour when there is no
     * remote image.
     */
    lateinit var llContent: LinearLayout
    private lateinit var btnPreViewBack: ImageButton
    private lateinit var tvPreViewTitle: TextView
    private lateinit var btnPreViewSave: ImageButton
    private lateinit var btnTextColor: ImageButton
    private lateinit var btnBackground: ImageButton
    private lateinit var btnTransparent: ImageButton

    private lateinit var weatherIndexView: WeatherIndexView

    private lateinit var tvBigTemp: TextView
    private lateinit var tvTempUnit: TextView
    private lateinit var tvSmallTemp: TextView
    private lateinit var tvBigHumidity: TextView
    private lateinit var tvHumidityUnit: TextView
    private lateinit var tvAirPressure: TextView
    private lateinit var tvAirPressureUnit: TextView
    private lateinit var ivAirPressure: ImageView

    private lateinit var tvDevices: TextView
    private lateinit var tvHistory: TextView
    private lateinit var tvHighTemp: TextView
    private lateinit var tvHighTempTitle: TextView
    private lateinit var tvLowTemp: TextView
    private lateinit var tvLowTempTitle: TextView
    private lateinit var tvHighHumidity: TextView
    private lateinit var tvHighHumidityTitle: TextView
    private lateinit var tvLowHumidity: TextView
    private lateinit var tvLowHumidityTitle: TextView

    /**
     * Main device id, read from the "MID" argument in onCreate; every Business lookup and the
     * message filter in dealMsg use it.
     */
    var mid = ""
    /**
     * Sub-device slot this screen edits; dealMsg ignores background messages for any other index.
     */
    val subDeviceIndex = 1

    private var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null

    /**
     * Working style string. onCreate replaces this initial value with the device's stored style,
     * and saveStyle or onErrorMessage rebuild it as colour,alpha-hex,path.
     */
    var styleString = ",100,"
    private val defaultColor =
        UiConfigHolder.uiConfig.fontStyle.digital_highlighting_device.colorBean.rgbString
    /**
     * Snapshot of the style as loaded in onCreate; hasChanges compares the current fields against
     * it.
     */
    private var originalStyle = ""
    /**
     * Remote image path, the third field of the style string; it is used when backgroundType is 1.
     */
    private var imagePath = ""
    /**
     * Path of a picked local file; applyStyle loads it and saveStyle uploads it when
     * backgroundType is 2.
     */
    private var localImagePath = ""
    /**
     * 1 means a remote image or the configured background colour; 2 means a local file. Any other
     * value set by dealMsg is also drawn from localImagePath.
     */
    private var backgroundType = 1
    var colorHex = defaultColor
    /**
     * Kept as an int but stored in base 16: 100 is written as "64" and "64" is read back as 100.
     */
    var alpha = 100

    private val backgroundList = arrayListOf<BackgroundBean>()

    /**
     * Fixed sample values shown only in the preview; none is read from the device.
     */
    private val highTempCelsius = 23.5f
    private val lowTempCelsius = 15.0f
    /**
     * Reference temperature fed into the comfort-index formula in initData.
     */
    private val comfortReferenceTemp = 65.3f

    private val highTempFahrenheit = 74.3f
    private val lowTempFahrenheit = 59.0f

    /**
     * Sample humidity for the comfort index; the formula treats -1 as 0.
     */
    private val comfortHumidity = 65
    private val highHumidityValue = 68
    private val lowHumidityValue = 55

    private val airPressurePa = 1012
    private val airPressureInHg = 29.88
    private val airPressureMmHg = 759

    override fun getLayoutId() = R.layout.device_style_pcs385

    /** The style was saved: the screen closes. */
    override fun onErrorRetry() {
        goBack()
    }

    /**
     * Only the back key is consumed. With no unsaved change the screen closes at once. Otherwise a
     * dialog offers discard and save through HWS388WRFStyleClick handlers, and true is returned so
     * the host does not also handle the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasChanges()) {
                goBack()
                return true
            }
            val builder = HintDialog.DialogBuilder(hostContext)
            builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), HWS388WRFStyleClick(this, 2))
            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), HWS388WRFStyleClick(this, 3))
            builder.create(false).show()
            return true
        }
        return false
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (msg.mode == "single") {
            if (msg.target == fragmentTag && msg.action == Action.CHANGE_DEVICE_BG) {
                val targetId = msg.data1 as String
                val index = msg.data2 as Int
                val path = msg.data3 as String
                if (targetId == mid && index == subDeviceIndex) {
                    // Type 1 replaces the remote path and type 2 the local path. Any other type
                    // still changes backgroundType but leaves both paths as they were.
                    val type = msg.data4 as Int
                    backgroundType = type
                    if (type == 1) {
                        imagePath = path
                    } else if (type == 2) {
                        localImagePath = path
                    }
                    // The list is replaced, not merged, so it always mirrors the last accepted
                    // message.
                    backgroundList.clear()
                    val list = msg.data5 as ArrayList<BackgroundBean>
                    backgroundList.addAll(list)
                    // Repaints at once so the preview shows the newly chosen background.
                    applyStyle()
                }
            }
        } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
            refreshData()
        }
    }

    /**
     * Takes the given path as the new remote image and rebuilds the style string from the current
     * colour and alpha. For example, colorHex "FFFFFF" with alpha 100 and path p gives
     * "FFFFFF,64,p". The path is forwarded to DispatchRunnable on the UI thread only when the
     * background is a local file; otherwise an empty string is passed.
     */
    override fun onErrorMessage(filePath: String) {
        imagePath = filePath
        styleString = colorHex + "," +
                java.lang.Integer.toString(alpha, 16) +
                "," + imagePath
        val bgPath = if (backgroundType == 2) filePath else ""
        AppUtils.getBaseActivity(this)?.let {
            it.runOnUiThread(DispatchRunnable(21, this, bgPath))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        mainDevice = Business.getMainDevice(mid)

        // Without a main device there is nothing to edit, so the host activity is finished and no
        // style is parsed.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        subDevice = Business.getSubDevice(mid, subDeviceIndex)

        // A null style becomes "", and originalStyle and styleString start out equal, so
        // hasChanges reports no change until a field moves.
        val raw = mainDevice?.style ?: ""
        originalStyle = raw
        styleString = raw

        if (styleString.isNotEmpty()) {
            val parts = styleString.split(",")
            // Color.parseColor is called only to validate: a value such as "red" makes "#red"
            // throw, and colorHex keeps defaultColor.
            try {
                Color.parseColor("#" + parts[0])
                colorHex = parts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(fragmentTag, "字体颜色错误")
            }
            try {
                // A missing or non-hex alpha field leaves alpha at 100. "64" parses to 100 and
                // "ff" to 255.
                if (parts.size > 1) {
                    alpha = parts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(fragmentTag, "透明度值错误")
            }
            // Only the third field is taken as the path, so any text after a further comma is not
            // read.
            if (parts.size > 2) imagePath = parts[2]
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The view is lateinit and is assigned in initData, so the check skips stopping the
            // smoothing when initData never ran.
            if (::weatherIndexView.isInitialized) {
                weatherIndexView.stopSmoothing()
            }
        } catch (e: UninitializedPropertyAccessException) {
            Logger2.logError(fragmentTag, ExceptionFormatter.format(e))
        }
    }

    override fun onResume() {
        super.onResume()
        // applyStyle reads the lateinit views, so initData must have assigned them before this
        // runs. Otherwise an UninitializedPropertyAccessException is thrown.
        presenter.view = this
        applyStyle()
    }

    override fun initData() {
        // The presenter is created here, so onResume and saveStyle rely on initData having run
        // first.
        presenter = DeviceStylePresenter()
        presenter.view = this

        topbar = requireView().findViewById(R.id.topbar)
        llContent = requireView().findViewById(R.id.content_layout)
        btnPreViewBack = requireView().findViewById(R.id.back_button)
        tvPreViewTitle = requireView().findViewById(R.id.preview_title)
        btnPreViewSave = requireView().findViewById(R.id.save_button)
        btnTextColor = requireView().findViewById(R.id.text_color_button)
        btnBackground = requireView().findViewById(R.id.background_button)
        btnTransparent = requireView().findViewById(R.id.transparent_button)

        weatherIndexView = requireView().findViewById(R.id.weather_index_view)

        tvBigTemp = requireView().findViewById(R.id.big_temp_text)
        tvTempUnit = requireView().findViewById(R.id.temp_unit_text)
        tvSmallTemp = requireView().findViewById(R.id.small_temp_text)
        tvBigHumidity = requireView().findViewById(R.id.big_humidity_text)
        tvHumidityUnit = requireView().findViewById(R.id.humidity_unit_text)
        tvAirPressureUnit = requireView().findViewById(R.id.air_pressure_unit_text)
        tvAirPressure = requireView().findViewById(R.id.air_pressure_text)
        ivAirPressure = requireView().findViewById(R.id.air_pressure_icon)
        tvDevices = requireView().findViewById(R.id.devices_text)
        tvHistory = requireView().findViewById(R.id.history_text)

        val tempHighIcon = requireView().findViewById<ImageView>(R.id.temp_high_icon)
        val tempLowIcon = requireView().findViewById<ImageView>(R.id.temp_low_icon)

        tvHighTemp = requireView().findViewById(R.id.temp_high_text)
        tvHighTempTitle = requireView().findViewById(R.id.temp_high_title)
        tvLowTemp = requireView().findViewById(R.id.temp_low_text)
        tvLowTempTitle = requireView().findViewById(R.id.temp_low_title)
        tvHighHumidity = requireView().findViewById(R.id.humidity_high_text)
        tvHighHumidityTitle = requireView().findViewById(R.id.humidity_high_title)
        tvLowHumidity = requireView().findViewById(R.id.humidity_low_text)
        tvLowHumidityTitle = requireView().findViewById(R.id.humidity_low_title)
        val weatherWarningText = requireView().findViewById<WarningTextView>(R.id.weather_warning_text)
        app.util3.ViewUtils.applyTitleStyle(tvPreViewTitle)
        app.text2.ViewUtils.applyButtonStyle(btnPreViewBack)
        app.text2.ViewUtils.applyButtonStyle(btnPreViewSave)
        app.text2.ViewUtils.applyTextStyle(tvDevices)
        app.text2.ViewUtils.applyTextStyle(tvHistory)

        // topbar View.INVISIBLE（不参与布局但留空位）
        topbar.visibility = View.INVISIBLE

        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvHighTempTitle.text = LocaleText.getText(StringKey.COMMON_MAX)
        tvLowTempTitle.text = LocaleText.getText(StringKey.COMMON_MIN)
        tvHighHumidityTitle.text = LocaleText.getText(StringKey.COMMON_MAX)
        tvLowHumidityTitle.text = LocaleText.getText(StringKey.COMMON_MIN)
        tvDevices.text = LocaleText.getText(StringKey.SUB_DEVICE_MANAGE)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)

        val home = Business.mHome
        // A null home gives null != 0, so Fahrenheit is chosen. The sample branch below also falls
        // to Fahrenheit in that case, which keeps the unit and the numbers consistent.
        val tempUnit = if (home?.temperatureUnit != 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        }

        if (home?.temperatureUnit == 0) {
            tvBigTemp.text = "18"
            tvSmallTemp.text = ".5"
            tvTempUnit.text = tempUnit
            // buildDigitSpannable shrinks the unit text after the number. For example, "23.5"
            // followed by the unit keeps the digits full size and shrinks only the unit.
            tvHighTemp.setText(
                buildDigitSpannable("$highTempCelsius$tempUnit"), TextView.BufferType.SPANNABLE
            )
            tvLowTemp.setText(
                buildDigitSpannable("$lowTempCelsius$tempUnit"), TextView.BufferType.SPANNABLE
            )
        } else {
            tvBigTemp.text = "65"
            tvSmallTemp.text = ".3"
            tvTempUnit.text = tempUnit
            tvHighTemp.setText(
                buildDigitSpannable("$highTempFahrenheit$tempUnit"), TextView.BufferType.SPANNABLE
            )
            tvLowTemp.setText(
                buildDigitSpannable("$lowTempFahrenheit$tempUnit"), TextView.BufferType.SPANNABLE
            )
        }

        tvBigHumidity.text = "65"
        tvHighHumidity.setText(
            buildDigitSpannable("$highHumidityValue%"), TextView.BufferType.SPANNABLE
        )
        tvLowHumidity.setText(
            buildDigitSpannable("$lowHumidityValue%"), TextView.BufferType.SPANNABLE
        )

        val pressureUnit = home?.airPressureUnit
        // 1 shows inHg and 0 shows Pa. Any other value, including a null home, shows mmHg.
        if (pressureUnit == 1) {
            tvAirPressure.text = airPressureInHg.toString()
            tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
        } else if (pressureUnit == 0) {
            tvAirPressure.text = airPressurePa.toString()
            // Only the text before the first "/" of the localized Pa unit string is shown.
            val unitParts = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")
            tvAirPressureUnit.text = unitParts[0]
        } else {
            tvAirPressure.text = airPressureMmHg.toString()
            tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
        }

        val comfortReferenceTempHardcoded = comfortReferenceTemp.toDouble()
        // With 65.3 and humidity 65, this gives 65.3 - (65.3 - 58) * ((1 - 0.65) * 0.55) = 65.3 -
        // 7.3 * 0.1925 ≈ 63.895. sqrt(0.0) is 0, so the last term adds nothing.
        val comfortIndex = comfortReferenceTempHardcoded -
                (comfortReferenceTempHardcoded - 58) *
                ((1 - (if (comfortHumidity != -1) comfortHumidity else 0) / 100.0f) * 0.55) +
                (comfortReferenceTempHardcoded - 91) * 0.2 * kotlin.math.sqrt(0.0)

        weatherIndexView.setComfortIndexSmooth(comfortIndex)
    }

    override fun initView() {
        // Each button passes this fragment and a different numeric code to HWS388WRFStyleClick.
        app.util3.ViewUtils.setOnClick(btnPreViewBack, HWS388WRFStyleClick(this, 4))
        app.util3.ViewUtils.setOnClick(btnPreViewSave, HWS388WRFStyleClick(this, 5))
        app.util3.ViewUtils.setOnClick(btnTextColor, HWS388WRFStyleClick(this, 6))
        app.util3.ViewUtils.setOnClick(btnTransparent, HWS388WRFStyleClick(this, 7))
        app.util3.ViewUtils.setOnClick(btnBackground, HWS388WRFStyleClick(this, 8))
    }

    fun refreshData() {
        // Reloads both devices from Business. A removed main device finishes the host activity.
        // applyStyle calls this first and still goes on to repaint afterwards.
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mid, subDeviceIndex)
        val sub = subDevice
        val sub2 = Business.getSubDevice(mid, 1)
        if (sub2 != null &&
            sub2.modelCode == ProductModels.switchHws388WrfV7.modelCode
        ) {
            if (sub != null && sub.v7WeatherStationModules != null) {
            }
        } else if (sub != null && sub.getWeatherStationModules() != null) {
        }
    }

    /**
     * Re-parses originalStyle with the same rules as onCreate, then compares colour, image and
     * alpha. For example, an original "FF0000,64,a" against colorHex "FF0000", alpha 100 and
     * imagePath "a" is unchanged. A local-file background (type 2) always counts as a change, so
     * it is always saved or prompted for.
     */
    fun hasChanges(): Boolean {
        val len = originalStyle.length
        var origColor = defaultColor
        var origImage = ""
        var origAlpha = 100
        if (len > 0) {
            val parts = originalStyle.split(",")
            try {
                Color.parseColor("#" + parts[0])
                origColor = parts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(fragmentTag, "字体颜色错误")
            }
            try {
                if (parts.size > 1) {
                    origAlpha = parts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(fragmentTag, "透明度值错误")
            }
            if (parts.size > 2) origImage = parts[2]
        }
        return origColor != colorHex ||
                origImage != imagePath ||
                origAlpha != alpha ||
                backgroundType == 2
    }

    fun saveStyle() {
        if (hasChanges()) {
            // A local file is first handed to presenter.uploadFile; the style string is not built
            // in this branch.
            if (backgroundType == 2) {
                presenter.uploadFile(localImagePath)
            } else {
                styleString = colorHex + "," +
                        java.lang.Integer.toString(alpha, 16) +
                        "," + imagePath
                // This branch runs only when backgroundType is not 2, so data3 is always "" here.
                val data3 = if (backgroundType == 2) imagePath else ""
                mainDevice?.let {
                    presenter.setDeviceStyle(styleString, it, data3)
                }
            }
        } else {
            // Nothing changed, so the screen closes without calling the presenter.
            goBack()
        }
    }

    fun applyStyle() {
        refreshData()
        // One colour tints every value, unit and min/max title in the preview.
        val color = ViewUtils.parseColorString("#", colorHex)
        tvBigTemp.setTextColor(color)
        tvSmallTemp.setTextColor(color)
        tvTempUnit.setTextColor(color)
        tvBigHumidity.setTextColor(color)
        tvHumidityUnit.setTextColor(color)
        tvAirPressure.setTextColor(color)
        tvAirPressureUnit.setTextColor(color)

        tvHighTemp.setTextColor(color)
        tvHighTempTitle.setTextColor(color)
        tvLowTemp.setTextColor(color)
        tvLowTempTitle.setTextColor(color)
        tvHighHumidity.setTextColor(color)
        tvHighHumidityTitle.setTextColor(color)
        tvLowHumidity.setTextColor(color)
        tvLowHumidityTitle.setTextColor(color)
        // SRC_IN keeps the icon's shape and replaces its pixels with the text colour.
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivAirPressure.setColorFilter(filter)

        when (backgroundType) {
            1 -> {
                // With no remote image, the configured background colour is used and the
                // transparency button is hidden. The early return skips any image load.
                if (imagePath.isEmpty()) {
                    llContent.setBackgroundColor(
                        UiConfigHolder.uiConfig.imageStyle.img_device_background.colorBean.argb
                    )
                    btnTransparent.visibility = View.GONE
                    return
                }
                btnTransparent.visibility = View.VISIBLE
                // The remote path is loaded through the project's checkLoad extension, and the
                // bitmap is delivered to BackgroundCallback with code 0.
                Glide.with(this).asBitmap()
                    .checkLoad(imagePath)
                    .into(BackgroundCallback(this, 0))
            }
            else -> {
                btnTransparent.visibility = View.VISIBLE
                // Every type other than 1 loads localImagePath as a file, and the bitmap goes to
                // BackgroundCallback with code 1.
                Glide.with(this).asBitmap()
                    .load(File(localImagePath))
                    .into(BackgroundCallback(this, 1))
            }
        }
    }

    companion object {
        const val defaultZero = 0

        /** 将数字、小数点和负号以外的字符以较小字号显示。 */
        @JvmStatic
        fun buildDigitSpannable(input: String): SpannableStringBuilder {
            val spannable = SpannableStringBuilder()
            // Each entry is a single character, so each replacement is one "@". processedInput
            // therefore keeps the same length, and its indices line up with the spannable built
            // from the original input.
            val digits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "-")
            spannable.append(input)
            var processedInput = input
            for (digit in digits) {
                val replacement = StringBuilder()
                for (i in 0 until digit.length) {
                    replacement.append("@")
                }
                processedInput = processedInput.replace(digit, replacement.toString())
            }
            var index = 0
            // Each run of characters that are not "@" gets one span. For example, "68%" becomes
            // "@@%", so only index 2 to 3, the "%", is shrunk. A literal "@" in the input is
            // treated like a digit and left at full size.
            while (index < processedInput.length) {
                if (processedInput[index] != '@') {
                    var end = index + 1
                    while (end < processedInput.length && processedInput[end] != '@') {
                        end++
                    }
                    spannable.setSpan(
                        ShrinkSuperscriptSpan(1.43f),
                        index,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    index = end
                } else {
                    index++
                }
            }
            return spannable
        }
    }
}
