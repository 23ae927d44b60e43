/*
 * Shows and edits four sensor correction values for one sub-device. The values are packed into a
 * hex parameter string with one byte each, for temperature, humidity, air pressure and backlight.
 * onCreate reads the arguments, looks the devices up through Business and decodes the string into
 * four signed ints. initData then binds and styles the views, hides rows the product model lacks,
 * picks unit labels, locks the page for users who may not edit, and renders through refreshValues.
 * The correction fields are public vars, so the click and action handlers built with this fragment
 * can reach them. getParamData re-encodes the fields; isParamChanged compares that result with the
 * loaded string, and this drives both the back-key prompt and saveCorrection. saveCorrection sends
 * a device copy through the presenter, and complete() closes the page.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import app.base.TaskCallback
import app.dialog.UnitPickerDialog
import app.device.handler.DeviceCorrectionAction
import handler.DeviceCorrectionClick
import app.device2.ProductModels
import app.device3.SubDeviceSaver
import click.setOnSingleClickListener
import theme.applyAuxiliaryIcon
import theme.applyImportantIcon
import theme.applyLevel3TitleFont
import theme.applyLevel4SubInfoFont
import theme.applyNavigationTitleFont
import text.applyMediumFont
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.abs

/**
 * Correction for Sensor
 *
 */
class DeviceCorrectionFragment : BaseMvpFragment<SubDeviceSaver>(), TaskCallback {

    /**
     * Only the back key is consumed, and it always returns true. With unsaved changes it opens a
     * dialog whose discard and save buttons get DeviceCorrectionAction handlers; without changes
     * the page simply closes.
     */
    public override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isParamChanged) {
                val builder = HintDialog.DialogBuilder(hostContext)
                builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                // The dialog is built with setCancelable(false), so it can only be left through
                // one of its two buttons.
                builder.setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                    DeviceCorrectionAction(this, 7)
                )
                    .setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        DeviceCorrectionAction(this, 8)
                    ).setCancelable(false).show()
                return true
            } else {
                finishPage()
                return true
            }
        }
        // Any key other than back returns false, so it is handled elsewhere.
        return false
    }

    override fun getLayoutId(): Int = R.layout.fragment_correction

    /**
     * The lateinit buttons and rows used here are assigned in initData, so they must be set before
     * this runs; reading one earlier throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        btnBack.setOnSingleClickListener(DeviceCorrectionAction(this, 5))
        btnSave.setOnSingleClickListener(DeviceCorrectionAction(this, 6))
        // The four rows share DeviceCorrectionClick with indexes 0 to 3, in the order temperature,
        // humidity, air pressure, backlight.
        rlTemperature.setOnClickListener(DeviceCorrectionClick(this, 0))
        rlHumidity.setOnClickListener(DeviceCorrectionClick(this, 1))
        rlAirPressure.setOnClickListener(DeviceCorrectionClick(this, 2))
        rlBacklight.setOnClickListener(DeviceCorrectionClick(this, 3))
    }

    /**
     * Main device id
     */
    var mainDeviceId = ""
    /**
     * Replaced in onCreate by the "addr" argument, which Bundle.getInt reads as 0 when the key is
     * absent.
     */
    var subAddress = 1
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * Set in onCreate from the home's rights; when false, initData hides the save button and the
     * chevrons.
     */
    var canEdit = false
    var loadingDialog: UnitPickerDialog? = null
    /**
     * correctionParam is the raw string from the device; paramHex is the padded form that is
     * decoded and later compared against.
     */
    var correctionParam = ""
    var paramHex = ""
    /**
     * These hold raw signed byte values, not display units; refreshValues scales them for the
     * chosen unit.
     */
    var tempCorrection = 0
    var humidityCorrection = 0
    var airPressureCorrection = 0
    var backlightCorrection = 0

    /**
     * All views below are assigned in initData.
     */
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnSave: ImageButton

    lateinit var rlTemperature: RelativeLayout
    lateinit var tvTempCorrection: TextView
    lateinit var ivChevron1: ImageView
    lateinit var tvTempValue: TextView

    lateinit var llBacklight: LinearLayout
    lateinit var rlHumidity: RelativeLayout
    lateinit var rlBacklight: RelativeLayout
    lateinit var tvHumidity: TextView
    lateinit var tvBacklight: TextView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron4: ImageView
    lateinit var tvHumidityValue: TextView
    lateinit var tvBacklightValue: TextView

    lateinit var llAirPressure: LinearLayout
    lateinit var tvHint: TextView
    lateinit var rlAirPressure: RelativeLayout
    lateinit var tvAirPressure: TextView
    lateinit var ivChevron3: ImageView
    lateinit var tvAirPressureValue: TextView

    /**
     * Must run after onCreate, because it reads subDevice and canEdit, which onCreate fills in.
     */
    override fun initData() {
        // onResume reattaches this fragment as the view of the presenter created here.
        presenter = SubDeviceSaver()
        presenter.view = this

        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSave = requireView().findViewById(R.id.btn_save)

        // The temperature and humidity containers stay local because they are never hidden; the
        // other two are fields because the model check can hide them.
        val llTemperature: LinearLayout = requireView().findViewById(R.id.ll_temperature)
        rlTemperature = requireView().findViewById(R.id.rl_temperature)
        tvTempCorrection = requireView().findViewById(R.id.tv_temp_correction)
        ivChevron1 = requireView().findViewById(R.id.iv_chevron_1)
        tvTempValue = requireView().findViewById(R.id.tv_temp_value)

        val llHumidity: LinearLayout = requireView().findViewById(R.id.ll_humidity)
        rlHumidity = requireView().findViewById(R.id.rl_humidity)
        tvHumidity = requireView().findViewById(R.id.tv_humidity)
        ivChevron2 = requireView().findViewById(R.id.iv_chevron_2)
        tvHumidityValue = requireView().findViewById(R.id.tv_humidity_value)

        llAirPressure = requireView().findViewById(R.id.ll_air_pressure)
        rlAirPressure = requireView().findViewById(R.id.rl_air_pressure)
        tvAirPressure = requireView().findViewById(R.id.tv_air_pressure)
        ivChevron3 = requireView().findViewById(R.id.iv_chevron_3)
        tvAirPressureValue = requireView().findViewById(R.id.tv_air_pressure_value)

        llBacklight = requireView().findViewById(R.id.ll_backlight)
        rlBacklight = requireView().findViewById(R.id.rl_backlight)
        tvBacklight = requireView().findViewById(R.id.tv_backlight)
        ivChevron4 = requireView().findViewById(R.id.iv_chevron_4)
        tvBacklightValue = requireView().findViewById(R.id.tv_backlight_value)

        tvHint = requireView().findViewById(R.id.tv_hint)

        /*
         * Text Styles and Fonts
         */
        tvTitle.applyNavigationTitleFont()

        btnBack.applyImportantIcon()
        btnSave.applyImportantIcon()

        tvTempCorrection.applyMediumFont()
        tvHumidity.applyMediumFont()
        tvAirPressure.applyMediumFont()
        tvBacklight.applyMediumFont()

        tvTempValue.applyLevel3TitleFont()
        tvHumidityValue.applyLevel3TitleFont()
        tvAirPressureValue.applyLevel3TitleFont()
        tvBacklightValue.applyLevel3TitleFont()

        ivChevron1.applyAuxiliaryIcon()
        ivChevron2.applyAuxiliaryIcon()
        ivChevron3.applyAuxiliaryIcon()
        ivChevron4.applyAuxiliaryIcon()

        tvHint.applyLevel4SubInfoFont()

        /*
         * Localizations
         */
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_CORRECTION)
        tvTempCorrection.text = LocaleText.getText(StringKey.DEVICE_TEMPERATURE_CORRECTION)
        tvHumidity.text = LocaleText.getText(StringKey.DEVICE_HUMIDITY_CORRECTION)
        tvAirPressure.text = LocaleText.getText(StringKey.DEVICE_AIR_PRESSURE_CORRECTION)
        tvBacklight.text = LocaleText.getText(StringKey.DEVICE_BACKLIGHT_COMPENSATION)
        tvHint.text = LocaleText.getText(StringKey.CORRECTION_SETTINGS_HINT)

        // Two models lose the air-pressure row, and one loses both air pressure and backlight. The
        // V2 model hides air pressure only when sensorAirPressureFunc is false. A null device or
        // any other code keeps every row.
        when (subDevice?.pcode) {
            ProductModels.sensorHcs999Frf.pCode,
            ProductModels.sensorHcs666Frf.pCode -> {
                llAirPressure.visibility = View.GONE
            }
            ProductModels.sensorHcs014Arf.pCode -> {
                llAirPressure.visibility = View.GONE
                llBacklight.visibility = View.GONE
            }
            ProductModels.sensorHws019WrfV2.pCode -> {
                if (subDevice != null) {
                    if (!subDevice!!.sensorAirPressureFunc) {
                        llAirPressure.visibility = View.GONE
                    }
                }
            }
        }

        // temperatureUnit
        temperatureUnitLabel = if (Business.mHome?.temperatureUnit == 0) {
            // Unit 0 gets the Celsius label; any other value, including a null home, gets
            // Fahrenheit.
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }

        // airPressureUnit
        when (Business.mHome?.airPressureUnit) {
            0 -> {
                // Only the part of the Pa label before the first "/" is kept.
                airPressureUnitLabel =
                    LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/").get(0)
            }
            2 -> {
                airPressureUnitLabel = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
            }
            else -> {
                // Every unit other than 0 or 2, including 1 and a null home, gets the inHg label.
                airPressureUnitLabel = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
            }
        }

        // INVISIBLE rather than GONE keeps the chevrons' space, so a read-only page keeps its
        // layout.
        if (!canEdit) {
            ivChevron1.rotation = 0f
            ivChevron2.rotation = 0f
            ivChevron3.rotation = 0f
            ivChevron4.rotation = 0f
            btnSave.visibility = View.GONE
            ivChevron1.visibility = View.INVISIBLE
            ivChevron2.visibility = View.INVISIBLE
            ivChevron3.visibility = View.INVISIBLE
            ivChevron4.visibility = View.INVISIBLE
        }
        // Runs last because refreshValues appends the unit labels set above.
        refreshValues()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainDeviceId = requireArguments().getString("MID", "")
        subAddress = requireArguments().getInt("addr")
        // The devices are loaded first so their parameter can be decoded. If either lookup fails,
        // the host activity finishes and subDevice stays null, which leaves the parameter at
        // "00000000".
        loadDevices()
        // Editing is allowed for an owner or for rightCode 1; a null home gives false.
        canEdit = ((Business.mHome?.owner == 1) || (Business.mHome?.rightCode == 1))

        correctionParam = subDevice?.weatherSensorCorrectionParam
            ?: "00000000"

        // A string shorter than eight characters is read as all zeros. A longer one is kept whole,
        // but decoding and isParamChanged only look at its first eight characters.
        if (correctionParam.length < 8) {
            paramHex = "00000000"
        }
        if (correctionParam.length >= 8) {
            paramHex = correctionParam
        }
        // Each pair of hex digits is one byte read as two's complement, so "f6" (246) becomes -10.
        // Only the first eight digits are read; a parameter shorter than eight characters is
        // read as all zeros.
        try {
            // Each byte is a signed correction value
            paramHex.substring(0, 2).toInt(16).also {
                // For example, "80" is 128 and becomes -128, while "7f" stays 127.
                tempCorrection = if (it > 127) it - 256 else it
            }

            paramHex.substring(2, 4).toInt(16).also {
                humidityCorrection = if (it > 127) it - 256 else it
            }

            paramHex.substring(4, 6).toInt(16).also {
                airPressureCorrection = if (it > 127) it - 256 else it
            }

            // Backlight compensation is stored as a magnitude in [0, 36]
            paramHex.substring(6, 8).toInt(16).also {
                // The byte is capped at 36 and then negated. For example, "14" (20) gives -20 and
                // "ff" (255) gives -36, so this field ends at zero or below.
                backlightCorrection = (if (it in 0..36) it else if (it < 0) 0 else 36) * -1
            }

        } catch (e: NumberFormatException) {
            // A non-hex pair stops decoding there. Fields decoded before it keep their values and
            // the rest stay as they were, 0 on first creation.
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed and cleared only when it is showing.
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    override fun onResume() {
        super.onResume()
        // On return, the presenter's view is reattached and the device fields are refreshed from
        // Business. The correction values themselves are not decoded again.
        presenter.view = this
        loadDevices()
    }

    /**
     * The main device must be found before the sub-device is looked up. A failure in either lookup
     * finishes the host activity.
     */
    fun loadDevices() {
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mainDeviceId, subAddress)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
    }

    /**
     * The first eight characters of paramHex are compared with getParamData, ignoring case. For
     * example, "0A000000" with a temperature of 10 encodes to "0a000000" and counts as unchanged.
     */
    val isParamChanged: Boolean
        get() = (paramHex.take(8).uppercase(Locale.ENGLISH) != getParamData().uppercase(
            Locale.ENGLISH
        ))

    /**
     * Both labels are filled in initData and appended to values in refreshValues.
     */
    var temperatureUnitLabel: String = ""
    var airPressureUnitLabel: String = ""

    /** The save went through: the page closes, as it does when nothing changed. */
    override fun complete() {
        finishPage()
    }

    /**
     * Nothing is sent when no value changed. The new parameter is set on a copy rather than on
     * subDevice itself, and a missing home or main device sends empty ids. A null subDevice does
     * nothing and leaves the page open.
     */
    fun saveCorrection() {
        if (!isParamChanged) {
            finishPage()
            return
        }
        if (subDevice != null) {
            val subCopy = subDevice!!.copy()
            subCopy.setWeatherSensorCalibrationParam(getParamData())
            presenter.saveSubDevice(
                Business.mHome?.hid ?: "",
                mainDevice?.iotId ?: "",
                subCopy
            )
        }
    }

    /**
     * Concatenates four lowercase two-digit bytes; backlight is written as its magnitude. For
     * example, temperature -10, humidity 5, air pressure 0 and backlight -20 give "f6050014".
     */
    fun getParamData(): String {
        return toHexByte(tempCorrection) + toHexByte(humidityCorrection) + toHexByte(
            airPressureCorrection
        ) + toHexByte(
            abs(backlightCorrection)
        )
    }

    /**
     * Temperature is divided by 10, and for unit 0 also by 1.8, then rounded half-up to one
     * decimal. For example, 18 shows "+1.0" under unit 0 and "+1.8" under unit 1. Other unit
     * values leave the text untouched. Only positive values get "+"; negatives carry their own
     * minus sign.
     */
    fun refreshValues() {

        if (Business.mHome?.temperatureUnit == 0) {
            tvTempValue.text = BigDecimal(tempCorrection.toDouble().div(10.0).div(1.8))
                .setScale(1, RoundingMode.HALF_UP).toString().let {
                    if (tempCorrection > 0) {
                        "+" + it + temperatureUnitLabel
                    } else {
                        "${it}${temperatureUnitLabel}"
                    }
                }
        } else if (Business.mHome?.temperatureUnit == 1) {
            tvTempValue.text = BigDecimal(tempCorrection.toDouble().div(10.0))
                .setScale(1, RoundingMode.HALF_UP).toString().let {
                    if (tempCorrection > 0) {
                        "+" + it + temperatureUnitLabel
                    } else {
                        "${it}${temperatureUnitLabel}"
                    }
                }
        }

        // Humidity is shown raw as a percentage, for example 5 shows "+5%".
        tvHumidityValue.text = if (humidityCorrection > 0) {
            "+" + humidityCorrection + "%"
        } else {
            "${humidityCorrection}%"
        }

        when (Business.mHome?.airPressureUnit) {
            // The value is multiplied by 0.7500617, rounded to a whole number and clamped to ±37.
            // For example, 10 becomes 7.500617, which shows 8, and 127 becomes 95, which is capped
            // to 37.
            2 -> {
                BigDecimal(airPressureCorrection.toDouble().times(0.7500617))
                    .setScale(0, RoundingMode.HALF_UP).toInt().let {
                        if (it > 37) {
                            37
                        } else {
                            if (it < -37) -37 else it
                        }
                    }.let {
                        tvAirPressureValue.text = if (airPressureCorrection > 0) {
                            "+" + it + airPressureUnitLabel
                        } else {
                            "${it}${airPressureUnitLabel}"
                        }
                    }
            }
            1 -> {
                // The value is multiplied by 0.03, rounded to two decimals and clamped to ±1.44.
                // For example, 10 gives 0.3f, which shows "+0.3", and -100 gives -3.00, which is
                // capped to -1.44.
                BigDecimal(airPressureCorrection.toDouble().times(0.03))
                    .setScale(2, RoundingMode.HALF_UP).toFloat().let {
                        if (it > 1.44f) {
                            1.44f
                        } else {
                            if (it < -1.44f) -1.44f else it
                        }
                    }.let {
                        BigDecimal(it.toDouble()).setScale(2, RoundingMode.HALF_UP).toString()
                        tvAirPressureValue.text = if (airPressureCorrection > 0) {
                            "+" + it + airPressureUnitLabel
                        } else {
                            "${it}${airPressureUnitLabel}"
                        }
                    }
            }
            0 -> {
                // Pa shows the raw value, for example 10 shows "+10". A null or unknown unit
                // leaves the text unchanged.
                airPressureCorrection.toString().let {
                    if (airPressureCorrection > 0) {
                        // PLUS
                        tvAirPressureValue.text = "+" + it + airPressureUnitLabel
                    } else {
                        tvAirPressureValue.text = it + airPressureUnitLabel
                    }
                }
            }
        }

        // Scaled the same way as temperature but never gets a plus sign. For example, -20 shows
        // "-2.0" under unit 1 and -20 / 10 / 1.8 = -1.11, shown as "-1.1", under unit 0.
        if (Business.mHome?.temperatureUnit == 0) {
            BigDecimal(backlightCorrection.toDouble().div(10.0).div(1.8))
                .setScale(1, RoundingMode.HALF_UP).toString().let {
                    tvBacklightValue.text = "${it}${temperatureUnitLabel}"
                }
        } else if (Business.mHome?.temperatureUnit == 1) {
            BigDecimal(backlightCorrection.toDouble().div(10.0))
                .setScale(1, RoundingMode.HALF_UP).toString().let {
                    tvBacklightValue.text = "${it}${temperatureUnitLabel}"
                }
        }
    }

    companion object {
        @JvmField
        val ZERO = 0

        /**
         * Return string value of a corrected signed value in [-128, 127]
         *
         * @return a string of length 2 with zero padding, e.g. "0f", "a0"
         */
        @JvmStatic
        fun toHexByte(correction: Int): String {
            // Masking with 0xFF turns a negative value into its two's-complement byte, so -10
            // gives "f6". A single digit is padded, so 5 gives "05". Values outside one byte wrap,
            // so 256 gives "00".
            val correctionText = (correction and 0xFF).toString(16)
            return if (correctionText.length == 1) "0$correctionText" else correctionText
        }
    }
}
