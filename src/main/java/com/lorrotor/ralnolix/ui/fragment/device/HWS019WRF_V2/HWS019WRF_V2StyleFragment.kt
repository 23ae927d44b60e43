/*
 * Lets the user preview and change the text color, background image and background opacity of a
 * weather-sensor device screen filled with fixed sample readings. onCreate splits the device's
 * saved style string, "color,alphaHex,imagePath", into colorHex, alphaValue and imagePath.
 * initData binds the views and writes the sample numbers. applyColorTheme repaints text, icons and
 * background from those fields on each onResume and after each matching background event in
 * dealMsg. Saving and the back key both compare the current fields with the saved string: a
 * locally picked image goes to presenter.uploadFile, other changes go straight to setDeviceStyle,
 * and onErrorMessage rebuilds the style around a file path it is given.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util3.ViewUtils as AnimViewUtils
import app.base.ErrorCallback
import org.greenrobot.eventbus.Subscribe
import app.device.hcs008frf.DispatchRunnable
import app.device2.ProductModels
import app.device3.DeviceStylePresenter
import app.gateway.ViewHelpers
import app.hash.DeviceViewHelper
import app.text.span.ShrinkSuperscriptSpan
import app.text2.ViewUtils
import app.ui.devicestyle.HWS019WRFStyleClick
import click.ClickUtils
import app.image.StyleBackgroundTarget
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
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import com.lorrotor.ralnolix.ui.widget.WeatherIndexView
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.Glide
import java.io.File
import java.util.ArrayList

class HWS019WRF_V2StyleFragment : BaseMvpFragment<DeviceStylePresenter>(), ErrorCallback {
    /**
     * Read from the "MID" argument in onCreate; used to fetch the device and to filter background
     * events in dealMsg.
     */
    var mainDeviceId = ""
    private var subDevice: SubDevice? = null
    var mainDevice: MainDevice? = null
    /**
     * Fixed sub-device type: it picks the sub device from Business and must match data2 of a
     * background event before that event is applied.
     */
    val deviceType = 1

    /**
     * Overwritten in onCreate with the saved style, even when that is empty, so this initial value
     * is never the one sent.
     */
    var weatherStyle = ",100,"
    /**
     * Style as it was when the screen opened; hasUnsavedChanges parses it again as the baseline
     * for comparison.
     */
    private var savedStyle = ""
    private val defaultColor = UiConfigHolder.uiConfig.fontStyle.digital_highlighting_device.colorBean.rgbString

    private var imagePath = ""
    private var localImagePath = ""
    /**
     * 1 means imagePath holds a stored image or is empty; 2 means localImagePath holds a file
     * picked on the device that must be uploaded before saving. Only dealMsg changes it.
     */
    private var backgroundMode = 1
    var colorHex = defaultColor
    /**
     * Background opacity, stored in the style string as hex: 100 is written as "64" and "64"
     * parses back to 100.
     */
    var alphaValue = 100
    private val backgroundList = ArrayList<BackgroundBean>()

    /**
     * Fixed sample readings for the preview only; no live sensor data reaches these views.
     */
    private val highTempCelsius = 23.5f
    private val lowTempCelsius = 15f
    private val comfortBaseTemp = 65.3f
    private val highTempFahrenheit = 74.3f
    private val lowTempFahrenheit = 59f
    private val highHumidity = 65
    private val highHumidityDefault = 68
    private val lowHumidityDefault = 55
    private val airPressureHpa = 1012
    private val airPressureInHg = 29.88
    private val airPressureMmHg = 759

    private lateinit var topbar: RelativeLayout
    private lateinit var llContent: LinearLayout
    private lateinit var btnPreViewBack: ImageButton
    private lateinit var tvPreViewTitle: TextView
    private lateinit var btnPreViewSave: ImageButton
    private lateinit var btnTextColor: ImageButton
    private lateinit var btnBackground: ImageButton
    private lateinit var btnTransparent: ImageButton
    private lateinit var weatherIndexView: WeatherIndexView
    private lateinit var tvBigHumidity: TextView
    private lateinit var tvTempUnit: TextView
    private lateinit var tvSmallTemp: TextView
    private lateinit var tvBigTemp: TextView
    private lateinit var tvHumidityUnit: TextView
    private lateinit var tvAirPressureUnit: TextView
    private lateinit var tvAirPressure: TextView
    private lateinit var ivAirPressure: ImageView
    private lateinit var tvDevices: TextView
    private lateinit var tvHistory: TextView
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives "", which Business is then asked for like any other id.
        mainDeviceId = requireArguments().getString("MID", "")
        mainDevice = Business.getMainDevice(mainDeviceId)
        // Without a device there is nothing to style, so the host activity is closed and the
        // remaining setup is skipped; the lateinit views are then never bound.
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mainDeviceId, deviceType)
        savedStyle = mainDevice?.style ?: ""
        weatherStyle = savedStyle
        if (savedStyle.isNotEmpty()) {
            // Example: "FF8800,64,img/a.png" gives color FF8800, alpha 100 and image path
            // img/a.png; missing trailing parts keep their defaults.
            val parts = savedStyle.split(",").toTypedArray()
            try {
                // Color.parseColor throws IllegalArgumentException for a bad or empty color;
                // colorHex is set only after that check passes, so a bad value keeps the default.
                Color.parseColor("#${parts[0]}")
                colorHex = parts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }
            try {
                if (parts.size > 1) {
                    // Parsed as base 16 to match alphaValue.toString(16) used when the style is
                    // written.
                    alphaValue = parts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            if (parts.size > 2) {
                imagePath = parts[2]
            }
        }
    }

    override fun onErrorMessage(filePath: String) {
        // Rebuilds the style around the given path in the same color,alphaHex,path form that
        // onCreate parses, then posts the follow-up to the UI thread because this callback may
        // arrive off it.
        imagePath = filePath
        weatherStyle = DeviceViewHelper.concatFive(colorHex, ",", alphaValue.toString(16), ",", imagePath)
        val imageUrl = if (backgroundMode == 2) imagePath else ""
        AppUtils.getBaseActivity(this)?.runOnUiThread(DispatchRunnable(19, this, imageUrl))
    }

    override fun initData() {
        presenter = DeviceStylePresenter()
        presenter.view = this
        // Views are looked up here, so initData must run before applyColorTheme or any method that
        // touches a lateinit view.
        topbar = requireView().findViewById(R.id.topbar)
        llContent = requireView().findViewById(R.id.llContent)
        btnPreViewBack = requireView().findViewById(R.id.btnPreViewBack)
        tvPreViewTitle = requireView().findViewById(R.id.tvPreViewTitle)
        btnPreViewSave = requireView().findViewById(R.id.btnPreViewSave)
        btnTextColor = requireView().findViewById(R.id.btnTextColor)
        btnBackground = requireView().findViewById(R.id.btnBackground)
        btnTransparent = requireView().findViewById(R.id.btnTransparent)
        weatherIndexView = requireView().findViewById(R.id.weatherIndexView)
        tvBigTemp = requireView().findViewById(R.id.tvBigTemp)
        tvTempUnit = requireView().findViewById(R.id.tvTempUnit)
        tvSmallTemp = requireView().findViewById(R.id.tvSmallTemp)
        tvBigHumidity = requireView().findViewById(R.id.tvBigHumidity)
        tvHumidityUnit = requireView().findViewById(R.id.tvHumidityUnit)
        tvAirPressureUnit = requireView().findViewById(R.id.tvAirPressureUnit)
        tvAirPressure = requireView().findViewById(R.id.tvAirPressure)
        ivAirPressure = requireView().findViewById(R.id.ivAirPressure)
        tvDevices = requireView().findViewById(R.id.tvDevices)
        tvHistory = requireView().findViewById(R.id.tvHistory)
        ivTempTrend = requireView().findViewById(R.id.ivTempTrend)
        ivHumidityTrend = requireView().findViewById(R.id.ivHumidityTrend)
        tvHighTemp = requireView().findViewById(R.id.tvHighTemp)
        tvHighTempTitle = requireView().findViewById(R.id.tvHighTempTitle)
        tvLowTemp = requireView().findViewById(R.id.tvLowTemp)
        tvLowTempTitle = requireView().findViewById(R.id.tvLowTempTitle)
        tvHighHumidity = requireView().findViewById(R.id.tvHighHumidity)
        tvHighHumidityTitle = requireView().findViewById(R.id.tvHighHumidityTitle)
        tvLowHumidity = requireView().findViewById(R.id.tvLowHumidity)
        tvLowHumidityTitle = requireView().findViewById(R.id.tvLowHumidityTitle)
        requireView().findViewById<WarningTextView>(R.id.warningTextView)
        ViewHelpers.styleTitleText(tvPreViewTitle)
        ViewHelpers.styleIconButton(btnPreViewBack)
        ViewHelpers.styleIconButton(btnPreViewSave)
        ViewHelpers.styleLabelText(tvDevices)
        ViewHelpers.styleLabelText(tvHistory)
        // INVISIBLE rather than GONE keeps the bar's space in the layout while hiding it.
        topbar.visibility = View.INVISIBLE
        tvPreViewTitle.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvDevices.text = LocaleText.getText(StringKey.SUB_DEVICE_MANAGE)
        tvHistory.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        tvHighTempTitle.text = LocaleText.getText(StringKey.COMMON_MAX)
        tvLowTempTitle.text = LocaleText.getText(StringKey.COMMON_MIN)
        tvHighHumidityTitle.text = LocaleText.getText(StringKey.COMMON_MAX)
        tvLowHumidityTitle.text = LocaleText.getText(StringKey.COMMON_MIN)
        // Only an explicit false hides the pressure row; a null sub device leaves it shown.
        if (subDevice?.sensorAirPressureFunc == false) {
            ivAirPressure.visibility = View.GONE
            tvAirPressure.visibility = View.GONE
            tvAirPressureUnit.visibility = View.GONE
        }
        // Unit 1 gives the Fahrenheit label; any other value, including a null home, gives
        // Celsius.
        val temperatureUnit = if (Business.mHome?.temperatureUnit == 1) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        }
        if (Business.mHome?.temperatureUnit == 0) {
            tvBigTemp.text = "18"
            tvSmallTemp.text = ".5"
            tvTempUnit.text = temperatureUnit
            // buildDigitSpannable shrinks the unit, e.g. "23.5°C" keeps "23.5" full size and spans
            // "°C".
            tvHighTemp.setText(buildDigitSpannable("${this.highTempCelsius}$temperatureUnit"), TextView.BufferType.SPANNABLE)
            tvLowTemp.setText(buildDigitSpannable("${this.lowTempCelsius}$temperatureUnit"), TextView.BufferType.SPANNABLE)
        } else {
            tvBigTemp.text = "65"
            tvSmallTemp.text = ".3"
            tvTempUnit.text = temperatureUnit
            tvHighTemp.setText(buildDigitSpannable("${this.highTempFahrenheit}$temperatureUnit"), TextView.BufferType.SPANNABLE)
            tvLowTemp.setText(buildDigitSpannable("${this.lowTempFahrenheit}$temperatureUnit"), TextView.BufferType.SPANNABLE)
        }
        tvBigHumidity.text = "65"
        tvHighHumidity.setText(buildDigitSpannable("${this.highHumidityDefault}%"), TextView.BufferType.SPANNABLE)
        tvLowHumidity.setText(buildDigitSpannable("${this.lowHumidityDefault}%"), TextView.BufferType.SPANNABLE)
        // 1 shows inHg, 0 shows hPa, and any other value or a null home falls to mmHg.
        when (Business.mHome?.airPressureUnit) {
            1 -> {
                tvAirPressure.text = this.airPressureInHg.toString()
                tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
            }
            0 -> {
                tvAirPressure.text = this.airPressureHpa.toString()
                // Keeps only the text before the first "/" of the localized unit string.
                tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/").toTypedArray()[0]
            }
            else -> {
                tvAirPressure.text = this.airPressureMmHg.toString()
                tvAirPressureUnit.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
            }
        }
        // Preview comfort index from the sample temperature and humidity
        val baseTemp = comfortBaseTemp.toDouble()
        // With the fields as set: 65.3 − (65.3 − 58) × (1 − 0.65) × 0.55 = 65.3 − 1.405 ≈ 63.89; a
        // humidity of -1 would be taken as 0.
        val humidityAdjusted = baseTemp - (baseTemp - 58) * ((1 - (if (highHumidity != -1) highHumidity else 0) / 100.0f) * 0.55)
        val heatFactor = (baseTemp - 91) * 0.2
        // Math.sqrt(0.0) is 0, so the value passed on equals humidityAdjusted, about 63.89.
        val comfortIndex = Math.sqrt(0.0) * heatFactor + humidityAdjusted
        weatherIndexView.setComfortIndexSmooth(comfortIndex)
    }

    override fun initView() {
        // Each button gets a click handler bound to this fragment with its own code; the back
        // dialog uses two more codes, 7 and 8.
        ClickUtils.setOnClick(btnPreViewBack, HWS019WRFStyleClick(this, 2))
        ClickUtils.setOnClick(btnPreViewSave, HWS019WRFStyleClick(this, 3))
        ClickUtils.setOnClick(btnTextColor, HWS019WRFStyleClick(this, 4))
        ClickUtils.setOnClick(btnTransparent, HWS019WRFStyleClick(this, 5))
        ClickUtils.setOnClick(btnBackground, HWS019WRFStyleClick(this, 6))
    }

    /**
     * The baseline is parsed with the same rules as onCreate, so an unparsable saved color or
     * alpha compares as the defaults. A picked local file (mode 2) always counts as a change
     * because it has not been uploaded yet.
     */
    fun hasUnsavedChanges(): Boolean {
        var savedColor = defaultColor
        var savedImagePath = ""
        var savedAlpha = 100
        if (savedStyle.isNotEmpty()) {
            val parts = savedStyle.split(",").toTypedArray()
            try {
                Color.parseColor("#${parts[0]}")
                savedColor = parts[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }
            try {
                if (parts.size > 1) {
                    savedAlpha = parts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            if (parts.size > 2) {
                savedImagePath = parts[2]
            }
        }
        return savedColor != colorHex || imagePath != savedImagePath || alphaValue != savedAlpha || backgroundMode == 2
    }

    fun saveStyle() {
        if (hasUnsavedChanges()) {
            if (backgroundMode == 2) {
                // Only the local path is passed; the style is not sent in this branch.
                presenter.uploadFile(localImagePath)
            } else {
                weatherStyle = DeviceViewHelper.concatFive(colorHex, ",", alphaValue.toString(16), ",", imagePath)
                // This branch runs only when backgroundMode is not 2, so imageUrl is empty here.
                val imageUrl = if (backgroundMode == 2) imagePath else ""
                if (mainDevice != null) {
                    presenter.setDeviceStyle(weatherStyle, mainDevice!!, imageUrl)
                }
            }
        } else {
            // Nothing differs from the saved style, so the page closes without contacting the
            // presenter.
            closePage()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-attaches the view and repaints, so a color or background chosen on another screen
        // shows when returning here.
        presenter.view = this
        applyColorTheme()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            weatherIndexView.stopSmoothing()
        } catch (e: UninitializedPropertyAccessException) {
            Logger2.logError(TAG, e.toString())
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Other keys are left to the caller.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        // Returning true consumes the back key in both cases; the dialog cannot be dismissed
        // without picking discard or save.
        if (!hasUnsavedChanges()) {
            closePage()
            return true
        }
        val builder = HintDialog.DialogBuilder(getHostContext())
        builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
        builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), HWS019WRFStyleClick(this, 7))
        builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), HWS019WRFStyleClick(this, 8))
        builder.setCancelable(false).show()
        return true
    }

    fun applyColorTheme() {
        // Refreshes the device first; if the device has gone the activity is finished before the
        // repaint below.
        loadWeatherModules()
        val color = AnimViewUtils.parseColorString("#", colorHex)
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
        // SRC_IN replaces the icons' colors with the text color while keeping their shapes, so
        // icons and text match.
        val colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        ivAirPressure.colorFilter = colorFilter
        ivTempTrend.colorFilter = colorFilter
        ivHumidityTrend.colorFilter = colorFilter
        if (backgroundMode == 1) {
            // No image means the themed background color, and the opacity button is hidden because
            // there is no image to fade.
            if (imagePath.isEmpty()) {
                llContent.setBackgroundColor(UiConfigHolder.uiConfig.imageStyle.img_device_background.colorBean.argb)
                btnTransparent.visibility = View.GONE
            } else {
                btnTransparent.visibility = View.VISIBLE
                val context = getHostContext()
                val request = Glide.with(context).asBitmap()
                // The target gets alphaValue so the loaded bitmap is drawn at the chosen opacity.
                checkLoad(request, imagePath).into(StyleBackgroundTarget(llContent, alphaValue))
            }
        } else {
            btnTransparent.visibility = View.VISIBLE
            val context = getHostContext()
            // Mode 2 loads the picked file straight from disk, since it has no uploaded path yet.
            Glide.with(context).asBitmap().load(File(localImagePath)).into(StyleBackgroundTarget(llContent, alphaValue))
        }
    }

    fun loadWeatherModules() {
        // Fetched again on every call so removal or changes of the device are noticed, e.g. after
        // a home update event.
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mainDeviceId, deviceType)
        // The branch is chosen by the sub device's product code; the V2 sensor combines its linked
        // modules and its linked controllers into one list.
        if (subDevice?.pcode != ProductModels.switchHws388WrfV7Alt.pCode) {
            if (subDevice?.pcode != ProductModels.sensorHws019WrfV2.pCode) {
                if (subDevice == null || subDevice?.getWeatherStationModules() == null) {
                    val moduleBeans = ArrayList<ModuleBean>()
                }
            } else {
                val linkedModules = subDevice?.getV2WeatherStationLinkedModules(false)
                val controllers = subDevice?.getV2WeatherStationLinkedControllers(false)
                val all = ArrayList<ModuleBean>()
                if (linkedModules != null) {
                    all.addAll(linkedModules)
                }
                if (controllers != null) {
                    all.addAll(controllers)
                }
            }
        } else {
            if (subDevice == null || subDevice?.v7WeatherStationModules == null) {
                val moduleBeans = ArrayList<ModuleBean>()
            }
        }
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Broadcasts only trigger a module reload on a home update; single messages must name this
        // fragment and carry a background change.
        if (msg.mode != "single") {
            if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                loadWeatherModules()
                return
            }
            return
        }
        if (msg.target != TAG || msg.action != Action.CHANGE_DEVICE_BG) {
            return
        }
        // The payload must be a String id, an Int type, a String path, an Int mode and a list of
        // BackgroundBean; any other type throws ClassCastException.
        val mainId = msg.data1 as String
        val type = msg.data2 as Int
        val path = msg.data3 as String
        if (mainId == mainDeviceId && type == deviceType) {
            backgroundMode = msg.data4 as Int
            // Mode 1 stores a stored image path and mode 2 a local file; any other mode leaves
            // both paths as they were but is still kept in backgroundMode.
            if (backgroundMode == 1) {
                imagePath = path
            } else if (backgroundMode == 2) {
                localImagePath = path
            }
            backgroundList.clear()
            // The list is replaced as a whole, not merged with earlier events.
            backgroundList.addAll(msg.data5 as ArrayList<BackgroundBean>)
            applyColorTheme()
        }
    }

    override fun getLayoutId(): Int = R.layout.ralnolix_fragment_device_r_f_weather_style_v2_layout

    /** The style was saved: the screen closes. */
    override fun onErrorRetry() {
        closePage()
    }

    companion object {
        // Applies the span to each run of characters that are not digits, '.' or '-'
        fun buildDigitSpannable(text: String): SpannableStringBuilder {
            val spannable = SpannableStringBuilder()
            val digits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "-")
            spannable.append(text)
            var newText = text
            // Each listed character is one char long, so its "@" placeholder has the same length
            // and every index in newText lines up with the same index in text.
            for (digit in digits) {
                var placeholder = ""
                for (i in digit.indices) {
                    placeholder = AnimViewUtils.concatStrings(placeholder, "@")
                }
                newText = newText.replace(digit, placeholder)
            }
            var index = 0
            // Example: "23.5°C" becomes "@@@@°C", so a single span covers indices 4 to 6, the
            // "°C". A literal "@" in the input is treated like a digit and is not spanned.
            while (index < newText.length) {
                if (newText[index] != '@') {
                    var end = index + 1
                    while (end < newText.length && newText[end] != '@') {
                        end++
                    }
                    spannable.setSpan(ShrinkSuperscriptSpan(1.43f), index, end, 33)
                    index = end
                } else {
                    index++
                }
            }
            return spannable
        }
    }
}
