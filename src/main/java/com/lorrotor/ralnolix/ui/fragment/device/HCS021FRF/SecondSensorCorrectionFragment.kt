/*
 * Lets a user view and edit two correction offsets of one sub device, an illumination percentage
 * and a temperature, and send them through the SubDeviceSetter presenter. onCreate reads the MID
 * and addr arguments, looks up the main and sub device in Business and snapshots the stored
 * corrections. initData binds the views and wheel pickers, and initView wires the clicks. Picker
 * changes and reset buttons write the working fields, and refreshValues redraws the labels from
 * them. Saving, or pressing back, compares the working values with the snapshot and either leaves
 * or sends a changed copy of the sub device.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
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
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

import app.device3.SubDeviceSetter

import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

import app.base.ExitCallback

import adapter.PercentWheelAdapter
import adapter.TemperatureWheelAdapter

import ext.onSingleClick

import theme.ThemeResolver

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.math.roundToInt

class SecondSensorCorrectionFragment : BaseMvpFragment<SubDeviceSetter>(), ExitCallback {
    lateinit var backButton: ImageButton
    lateinit var titleView: TextView
    lateinit var saveButton: ImageButton

    lateinit var temperatureLayout: RelativeLayout
    lateinit var temperatureLabel: TextView
    lateinit var temperatureChevron: ImageView
    lateinit var temperatureValue: TextView
    lateinit var temperatureRowLayout: RelativeLayout
    lateinit var temperaturePicker: WheelPicker
    lateinit var temperatureUnitView: TextView
    lateinit var temperatureResetButton: ImageButton

    lateinit var illuminationLayout: RelativeLayout
    lateinit var illuminationLabel: TextView
    lateinit var illuminationChevron: ImageView
    lateinit var illuminationValue: TextView
    lateinit var illuminationRowLayout: RelativeLayout
    lateinit var illuminationPicker: WheelPicker
    lateinit var illuminationUnitView: TextView
    lateinit var illuminationResetButton: ImageButton

    lateinit var hintView: TextView

    /**
     * Key of the main device and address of the sub device, read from the MID and addr arguments
     * in onCreate; address stays 1 only until then.
     */
    var deviceMid: String = ""
    var address: Int = 1
    /**
     * Set once in onCreate from the owner or rightCode test. It gates only the expand toggles,
     * while refreshValues repeats the same test for the save button.
     */
    var canEdit: Boolean = false
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null

    /**
     * Stored values read once in onCreate. hasChanges compares the working fields against them,
     * and onResume does not reread them.
     */
    var originalIllumination: Int = DEFAULT_ZERO
    var originalTemperature: Int = DEFAULT_ZERO
    /**
     * Working illumination correction in whole, signed percent.
     */
    var illumination: Int = DEFAULT_ZERO

    // Temperature correction is kept in tenths of a Fahrenheit degree
    var temperature: Int = DEFAULT_ZERO
    /**
     * Localized Celsius or Fahrenheit suffix chosen in initData and appended to the temperature
     * label.
     */
    var temperatureUnit: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_second_sensor_correction

    /**
     * Every view field used here is lateinit, so initData must have assigned them first; reading
     * one earlier throws.
     */
    override fun initView() {
        backButton.onSingleClick { popBackStack() }
        saveButton.onSingleClick { saveCorrection() }

        // Tapping a header shows or hides its picker row, and does nothing for users without edit
        // rights.
        temperatureLayout.setOnClickListener {
            if (!canEdit) return@setOnClickListener
            temperatureRowLayout.visibility =
                if (temperatureRowLayout.visibility == View.GONE) View.VISIBLE else View.GONE
        }
        illuminationLayout.setOnClickListener {
            if (!canEdit) return@setOnClickListener
            illuminationRowLayout.visibility =
                if (illuminationRowLayout.visibility == View.GONE) View.VISIBLE else View.GONE
        }

        // Converts the picked display value into tenths of a Fahrenheit degree. In Celsius mode
        // (unit 0) a pick of 1.5 gives 1.5 × 1.8 × 10 = 27; in any other mode a pick of 2.7 gives
        // 27. Passing true keeps refreshValues from pushing a value back into the picker being
        // turned.
        temperaturePicker.setOnValueChangedListener { picker: WheelPicker, _: String, newVal: String ->
            val value = newVal.toDouble()
            temperature = if (Business.mHome?.temperatureUnit == 0) {
                (value * 1.8 * 10).roundToInt()
            } else {
                (value * 10).roundToInt()
            }
            refreshValues(true)
        }
        illuminationPicker.setOnValueChangedListener { picker: WheelPicker, _: String, newVal: String ->
            val value = newVal
            // Strips the percent sign so "-3%" becomes -3; text that still fails to parse falls
            // back to 0.
            illumination = try {
                value.replace("%", "").toInt()
            } catch (e: Exception) {
                0
            }
            refreshValues(true)
        }
        // Resets pass false so the picker wheel is also moved back to zero.
        illuminationResetButton.onSingleClick {
            illumination = DEFAULT_ZERO
            refreshValues(false)
        }
        temperatureResetButton.onSingleClick {
            temperature = DEFAULT_ZERO
            refreshValues(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing MID argument becomes an empty string; requireArguments throws if the fragment
        // has no arguments at all.
        deviceMid = requireArguments().getString("MID", "")
        address = requireArguments().getInt("addr")
        // Devices are loaded before the snapshot, so the originals fall back to zero when the sub
        // device is missing and the activity is finishing.
        loadDevices()
        canEdit = Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1
        originalIllumination = subDevice?.soilAttentionCorrectionValue ?: DEFAULT_ZERO
        illumination = originalIllumination
        originalTemperature = subDevice?.soilTemperatureCorrectionValue ?: DEFAULT_ZERO
        temperature = originalTemperature
    }

    override fun onResume() {
        super.onResume()
        // Reattaches the view to the presenter and refetches both devices, closing the activity if
        // either has disappeared. The original and working values are kept.
        getPresenter().view = this
        loadDevices()
    }

    /** Leaves the page (also once the presenter has saved the correction). */
    override fun onExit() {
        popBackStack()
    }

    /**
     * Consumes only the back key. With unsaved edits it shows a dialog that cannot be dismissed,
     * offering to discard and leave or to save; in the save case saveCorrection sends the changes
     * instead of popping the page.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasChanges()) {
                popBackStack()
            } else {
                val builder = DialogBuilder(hostContext)
                builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)
                ) {
                    popBackStack()
                }
                builder.setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)
                ) {
                    saveCorrection()
                }
                builder.setCancelable(false).show()
            }
            return true
        }
        return false
    }

    override fun initData() {
        // Creates the presenter and attaches this fragment as its view; onResume attaches it
        // again.
        presenter = SubDeviceSetter()
        getPresenter().view = this

        backButton = requireView().findViewById(R.id.buttonBack)
        titleView = requireView().findViewById(R.id.tvTitle)
        saveButton = requireView().findViewById(R.id.buttonHeader)
        val temperatureSection = requireView().findViewById<LinearLayout>(R.id.llTemperature)

        temperatureLayout = requireView().findViewById(R.id.layTemperature)
        temperatureLabel = requireView().findViewById(R.id.temperature)
        temperatureChevron = requireView().findViewById(R.id.ivTemperatureIcon)
        temperatureValue = requireView().findViewById(R.id.tvTemperature)
        temperatureRowLayout = requireView().findViewById(R.id.layRowTemperature)
        temperaturePicker = requireView().findViewById(R.id.numTemperature)
        temperatureUnitView = requireView().findViewById(R.id.temperatureUnit)
        val illuminationSection = requireView().findViewById<LinearLayout>(R.id.llIllumination)

        illuminationLayout = requireView().findViewById(R.id.layIllumination)
        illuminationLabel = requireView().findViewById(R.id.soilIllumination)
        illuminationChevron = requireView().findViewById(R.id.ivIlluminationIcon)
        illuminationValue = requireView().findViewById(R.id.tvIllumination)
        illuminationRowLayout = requireView().findViewById(R.id.layRowIllumination)
        illuminationPicker = requireView().findViewById(R.id.numIllumination)
        illuminationUnitView = requireView().findViewById(R.id.illuminationUnit)
        temperatureResetButton = requireView().findViewById(R.id.temperatureResetButton)
        illuminationResetButton = requireView().findViewById(R.id.illuminationResetButton)

        hintView = requireView().findViewById(R.id.second_sensor_correction_hint)
        // APP_BACKGROUND_COLOR of the current theme
        val typedValue = TypedValue()
        // Resolves the theme attribute into typedValue, then reads the color from its resource id.
        // SRC_IN paints the icon's opaque pixels in that color.
        val themeColor = ThemeResolver.resolveAttribute(hostContext, R.attr.colorAppBackground, typedValue, true)
            .getColor(typedValue.resourceId)
        val colorFilter = PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN)
        temperatureResetButton.colorFilter = colorFilter
        illuminationResetButton.colorFilter = colorFilter

        titleView.text = LocaleText.getText(StringKey.DEVICE_CORRECTION)
        temperatureLabel.text = LocaleText.getText(StringKey.DEVICE_TEMPERATURE_CORRECTION)
        illuminationLabel.text = LocaleText.getText(StringKey.DEVICE_ILLUMINATION_CORRECTION)
        hintView.text = LocaleText.getText(StringKey.CORRECTION_SETTINGS_HINT)

        // Unit 0 builds the temperature wheel with 112, and any other unit builds it with 200.
        val temperatureRange = if (Business.mHome?.temperatureUnit == 0) 112 else 200
        WheelPicker.setAdapter(temperaturePicker, TemperatureWheelAdapter(temperatureRange, 4))
        WheelPicker.setAdapter(illuminationPicker, PercentWheelAdapter(6))

        temperatureUnit = if (Business.mHome?.temperatureUnit == 0) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        }
        temperatureUnitView.text = temperatureUnit
        illuminationUnitView.text = "%"
        // Draws the stored values and, because it passes false, moves both pickers to them.
        refreshValues(false)
    }

    /**
     * Finishes the hosting activity when either device is missing. Each device field is then left
     * null, and later code reaches both only through safe calls.
     */
    fun loadDevices() {
        mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        subDevice = Business.getSubDevice(deviceMid, address)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
        }
    }

    /**
     * True when either working value differs from the onCreate snapshot. A value changed and then
     * set back counts as no change.
     */
    fun hasChanges(): Boolean =
        originalIllumination != illumination || originalTemperature != temperature

    /**
     * Leaves without a request when nothing has changed. Otherwise it writes the new values onto
     * device.copy() rather than onto the subDevice field, and passes that object's param and the
     * object itself to setSubDeviceParam. A missing home id or iotId returns from the whole method
     * without sending or leaving.
     */
    fun saveCorrection() {
        if (!hasChanges()) {
            popBackStack()
            return
        }
        subDevice?.let { device ->
            val newDevice = device.copy().apply {
                setSoilAttentionCorrectionValue(illumination)
                setSoilTemperatureCorrectionValue(temperature)
            }
            getPresenter().setSubDeviceParam(
                Business.mHome?.hid ?: return,
                mainDevice?.iotId ?: return,
                newDevice.param,
                newDevice
            )
        }
    }

    // forced: the change came from a picker, so the pickers are left as they are
    fun refreshValues(forced: Boolean) {
        // Repeats the rights test behind canEdit. Other users see no save button, and the chevrons
        // become INVISIBLE, so they still take up their space in the row.
        if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
            saveButton.visibility = View.VISIBLE
            temperatureChevron.visibility = View.VISIBLE
            illuminationChevron.visibility = View.VISIBLE
        } else {
            saveButton.visibility = View.GONE
            temperatureChevron.visibility = View.INVISIBLE
            illuminationChevron.visibility = View.INVISIBLE
        }

        // Zero and positive values get an explicit plus, so 5 shows "+5%" and 0 shows "+0%";
        // negative values carry their own minus sign.
        illuminationValue.text = if (illumination >= 0) "+$illumination%" else "$illumination%"
        if (!forced) {
            illuminationPicker.setValue(illumination.toString())
        }

        // Only a plus is added, since negative numbers already format with their own minus sign.
        val signedTemperature = if (temperature >= 0) "+" else ""
        when (Business.mHome?.temperatureUnit) {
            0 -> {
                // Converts tenths of a Fahrenheit degree back to Celsius at one decimal, rounding
                // half up: 27 becomes 27 / 10 / 1.8 = 1.5, shown as "+1.5" with the unit. The
                // BigDecimal holds the double's exact binary value before rounding.
                val celsius = BigDecimal(temperature / 10.0 / 1.8).setScale(1, RoundingMode.HALF_UP).toString()
                temperatureValue.text = signedTemperature + celsius + temperatureUnit
                if (!forced) {
                    temperaturePicker.setValue(celsius)
                }
            }
            1 -> {
                // Fahrenheit only divides by ten, so 27 becomes "2.7". A null or any other unit
                // leaves the temperature label and picker unchanged.
                val fahrenheit = BigDecimal(temperature / 10.0).setScale(1, RoundingMode.HALF_UP).toString()
                temperatureValue.text = signedTemperature + fahrenheit + temperatureUnit
                if (!forced) {
                    temperaturePicker.setValue(fahrenheit)
                }
            }
        }
    }

    companion object {
        /**
         * Start value and reset value for both corrections.
         */
        private const val DEFAULT_ZERO = 0
    }
}
