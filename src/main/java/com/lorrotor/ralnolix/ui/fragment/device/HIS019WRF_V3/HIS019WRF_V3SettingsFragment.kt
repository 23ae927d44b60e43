/*
 * Shows and edits the settings of one gateway device and its sub-device at index 1. onCreate reads
 * the "MID" argument into deviceId and loads both devices from Business, so initView can already
 * use mainDevice to hide rows by model code and by the sensor and controller counts in the
 * gateway's JSON "function" field. initListener routes each row tap to a SettingsActionListener
 * carrying an integer action code. refreshUi reloads both devices, then fills the value labels and
 * the owner-only controls; onResume, onConnect, onCancel and UPDATE_HOME_FRAGMENT events all call
 * it. The name and channel callbacks patch the cached mainDevice and the label in place instead of
 * reloading.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.action.SettingsActionListener
import app.base.DeviceActionCallback
import org.greenrobot.eventbus.Subscribe
import app.bundle.BundleUtils
import app.device2.ProductModels
import app.device3.DeviceSettingPresenter
import app.dialog.InfoDialog
import app.sensor.actions.TouchFeedbackListener
import app.util2.StyleUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * Serves as the view of DeviceSettingPresenter, attached in initView and again in onResume. It is
 * also the DeviceActionCallback whose hooks update this screen or close the host activity.
 */
class HIS019WRF_V3SettingsFragment : BaseMvpFragment<DeviceSettingPresenter>(), DeviceActionCallback {
    /**
     * Null until loadDevices runs, and replaced on every refreshUi. initView reads modelCode and
     * function from it. The callbacks write name and recich into the cached instance, so those
     * edits last only until the next reload.
     */
    var mainDevice: MainDevice? = null
    /**
     * Fetched with subDeviceIndex and supplies the LCD language, the rainfall display parameter
     * and the weather display parameter. A null value makes each of those fall back to its default
     * label.
     */
    var subDevice: SubDevice? = null
    private lateinit var tvTitle: TextView
    private lateinit var btnBack: ImageButton
    private lateinit var btnDelete: Button
    private lateinit var rlName: RelativeLayout
    private lateinit var tvNameTitle: TextView
    private lateinit var tvName: TextView
    private lateinit var rlCustomization: RelativeLayout
    private lateinit var tvCustomization: TextView
    private lateinit var rlInfo: RelativeLayout
    private lateinit var tvInfo: TextView
    private lateinit var rlLanguage: RelativeLayout
    private lateinit var tvLanguageTitle: TextView
    private lateinit var tvLanguage: TextView
    private lateinit var rlBacklight: RelativeLayout
    private lateinit var tvBacklightTitle: TextView
    /**
     * Not private, unlike the other views. refreshUi enables it only for the home owner or a user
     * with rightCode 1. It receives touches through TouchFeedbackListener rather than a click
     * listener.
     */
    lateinit var cbTimingSwitch: CheckBox
    private lateinit var rlExternalSensor: RelativeLayout
    private lateinit var rlRainfall: RelativeLayout
    private lateinit var tvExternalSensorTitle: TextView
    private lateinit var tvRainfallTitle: TextView
    private lateinit var rlDisplacement: RelativeLayout
    private lateinit var tvRainfall: TextView
    private lateinit var tvDisplacement: TextView
    private lateinit var rlWeatherDisplay: RelativeLayout
    private lateinit var rlReciCH: RelativeLayout
    private lateinit var tvWeatherDisplayTitle: TextView
    private lateinit var tvReciCHTitle: TextView
    private lateinit var tvWeatherDisplay: TextView
    private lateinit var tvReciCH: TextView
    private lateinit var rlExternalController: RelativeLayout
    private lateinit var tvTimingSwitchTitle: TextView
    private lateinit var tvExternalControllerTitle: TextView
    private lateinit var rlWarning: RelativeLayout
    private lateinit var tvWarning: TextView
    private lateinit var rlManualTiming: RelativeLayout
    private lateinit var tvManualTimingTitle: TextView
    private lateinit var rlCorrection: RelativeLayout
    private lateinit var tvCorrectionTitle: TextView
    /**
     * Container of the external sensor and controller rows. initView hides all of it when both
     * counts are below 1.
     */
    private lateinit var llExternal: LinearLayout
    /**
     * refreshUi toggles chevrons 1, 2, 3 and 6 to 10 with the edit permission. Chevrons 4, 5 and
     * 11 to 14 are only styled in initView and keep their layout visibility.
     */
    private lateinit var ivChevron1: ImageView
    private lateinit var ivChevron2: ImageView
    private lateinit var ivChevron3: ImageView
    private lateinit var ivChevron4: ImageView
    private lateinit var ivChevron5: ImageView
    private lateinit var ivChevron6: ImageView
    private lateinit var ivChevron7: ImageView
    private lateinit var ivChevron8: ImageView
    private lateinit var ivChevron9: ImageView
    private lateinit var ivChevron10: ImageView
    private lateinit var ivChevron11: ImageView
    private lateinit var ivChevron12: ImageView
    private lateinit var ivChevron13: ImageView
    private lateinit var ivChevron14: ImageView
    private lateinit var ivReciCHTitleHelp: ImageView
    private lateinit var ivAutoTimingHelp: ImageView
    /**
     * Dismissed and set to null in onDestroy, so a dialog cannot outlive the fragment.
     */
    var dialog: InfoDialog? = null
    /**
     * Set in onCreate from the "MID" argument, falling back to an empty string. loadDevices uses
     * it as the key, so it must be assigned before the first loadDevices call.
     */
    var deviceId: String =
        ""
    /**
     * Fixed index passed with deviceId to Business.getSubDevice; this screen always edits that one
     * sub-device.
     */
    val subDeviceIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.navigation_bn
    }

    /**
     * Reads lateinit views, so it must run after initView has bound them; otherwise the access
     * throws UninitializedPropertyAccessException. The second argument of each
     * SettingsActionListener is the action code that tells the listener which row was tapped: 0
     * delete, 10 back, 1 to 9 and 16 to 22 for the other rows and help icons.
     */
    override fun initListener() {
        ViewUtils.setOnClick(btnBack, SettingsActionListener(this, 10))
        ViewUtils.setOnClick(rlName, SettingsActionListener(this, 1))
        ViewUtils.setOnClick(
            rlCustomization,
            SettingsActionListener(this, 2)
        )
        ViewUtils.setOnClick(rlInfo, SettingsActionListener(this, 3))
        ViewUtils.setOnClick(
            rlLanguage,
            SettingsActionListener(this, 4)
        )
        ViewUtils.setOnClick(
            rlBacklight,
            SettingsActionListener(this, 5)
        )
        ViewUtils.setOnClick(
            rlRainfall,
            SettingsActionListener(this, 6)
        )
        ViewUtils.setOnClick(
            rlWeatherDisplay,
            SettingsActionListener(this, 7)
        )
        ViewUtils.setOnClick(rlWarning, SettingsActionListener(this, 8))
        ViewUtils.setOnClick(
            rlExternalSensor,
            SettingsActionListener(this, 9)
        )
        ViewUtils.setOnClick(
            rlExternalController,
            SettingsActionListener(this, 16)
        )
        ViewUtils.setOnClick(
            ivAutoTimingHelp,
            SettingsActionListener(this, 17)
        )
        // The timing checkbox uses a touch listener with code 12 instead of a click handler. Its
        // checked state is set from mainDevice in refreshUi.
        cbTimingSwitch.setOnTouchListener(
            TouchFeedbackListener(
                this,
                12
            )
        )
        ViewUtils.setOnClick(
            rlManualTiming,
            SettingsActionListener(this, 18)
        )
        ViewUtils.setOnClick(rlReciCH, SettingsActionListener(this, 19))
        ViewUtils.setOnClick(
            ivReciCHTitleHelp,
            SettingsActionListener(this, 20)
        )
        ViewUtils.setOnClick(
            rlCorrection,
            SettingsActionListener(this, 21)
        )
        ViewUtils.setOnClick(
            rlDisplacement,
            SettingsActionListener(this, 22)
        )
        ViewUtils.setOnClick(btnDelete, SettingsActionListener(this, 0))
    }

    /**
     * Creates the presenter, binds views, applies fonts and icons, sets localized labels, and
     * hides rows that do not apply to the device. It depends on mainDevice having been loaded in
     * onCreate.
     */
    override fun initView() {
        // The presenter is created here, and the view is attached right away so presenter
        // callbacks can reach this fragment; onResume attaches it again.
        this.presenter = DeviceSettingPresenter()
        (presenter as DeviceSettingPresenter).setView(this)
        // requireView throws if the fragment view does not exist yet, so this method may only run
        // once the layout is inflated. Each cast assumes the id in the layout has that widget
        // type.
        tvTitle = requireView().findViewById<View>(R.id.home_page_fragment) as TextView
        btnBack = requireView().findViewById<View>(R.id.btn_control) as ImageButton
        btnDelete = requireView().findViewById<View>(R.id.btn_add_mood) as Button
        rlName = requireView().findViewById<View>(R.id.fragment_calendar_list) as RelativeLayout
        tvNameTitle = requireView().findViewById<View>(R.id.float_et_text_bn) as TextView
        tvName = requireView().findViewById<View>(R.id.float_ti_text_bn) as TextView
        rlCustomization =
            requireView().findViewById<View>(R.id.fab_menu_social_media) as RelativeLayout
        tvCustomization = requireView().findViewById<View>(R.id.et_button) as TextView
        rlInfo = requireView().findViewById<View>(R.id.fab_menu_policy_terms) as RelativeLayout
        tvInfo = requireView().findViewById<View>(R.id.float_ti_text2_bn) as TextView
        rlLanguage = requireView().findViewById<View>(R.id.lamp_rl_1) as RelativeLayout
        tvLanguageTitle = requireView().findViewById<View>(R.id.multicolor_seek_bar) as TextView
        tvLanguage = requireView().findViewById<View>(R.id.multicolor_rl) as TextView
        rlBacklight = requireView().findViewById<View>(R.id.fu_linearLayout) as RelativeLayout
        tvBacklightTitle =
            requireView().findViewById<View>(R.id.indicator_options) as TextView
        rlExternalSensor =
            requireView().findViewById<View>(R.id.fragment_control_color_view) as RelativeLayout
        tvExternalSensorTitle = requireView().findViewById<View>(R.id.layer_panel) as TextView
        rlDisplacement = requireView().findViewById<View>(R.id.map_search) as RelativeLayout
        tvDisplacement = requireView().findViewById<View>(R.id.inver) as TextView
        rlReciCH = requireView().findViewById<View>(R.id.rl_mode) as RelativeLayout
        tvReciCHTitle = requireView().findViewById<View>(R.id.on_off_status) as TextView
        tvReciCH = requireView().findViewById<View>(R.id.on_off_status_mode) as TextView
        val rl_timing_switch = requireView().findViewById<View>(R.id.rl_timing_switch) as RelativeLayout
        tvTimingSwitchTitle =
            requireView().findViewById<View>(R.id.tv_timing_switch_mode) as TextView
        ivAutoTimingHelp = requireView().findViewById<View>(R.id.on_off_status_help) as ImageView
        cbTimingSwitch = requireView().findViewById<View>(R.id.cb_timing_switch) as CheckBox
        rlRainfall = requireView().findViewById<View>(R.id.rl_rainfall) as RelativeLayout
        tvRainfallTitle = requireView().findViewById<View>(R.id.tv_rainfall_title) as TextView
        tvRainfall = requireView().findViewById<View>(R.id.tv_rainfall_mode) as TextView
        rlWeatherDisplay =
            requireView().findViewById<View>(R.id.rl_weather_display) as RelativeLayout
        tvWeatherDisplayTitle =
            requireView().findViewById<View>(R.id.tv_weather_display_title) as TextView
        tvWeatherDisplay =
            requireView().findViewById<View>(R.id.tv_weather_display_mode) as TextView
        rlExternalController =
            requireView().findViewById<View>(R.id.fragment_battery_layout) as RelativeLayout
        tvExternalControllerTitle =
            requireView().findViewById<View>(R.id.weekly_report_fragment) as TextView
        rlWarning = requireView().findViewById<View>(R.id.fragment_home_menu) as RelativeLayout
        tvWarning = requireView().findViewById<View>(R.id.ward_list_card_view) as TextView
        rlManualTiming =
            requireView().findViewById<View>(R.id.eff_fu_tones) as RelativeLayout
        tvManualTimingTitle =
            requireView().findViewById<View>(R.id.go_edit_street) as TextView
        rlCorrection = requireView().findViewById<View>(R.id.fu_indication) as RelativeLayout
        tvCorrectionTitle =
            requireView().findViewById<View>(R.id.indication_options) as TextView
        llExternal = requireView().findViewById<View>(R.id.auxiliaryTextureView) as LinearLayout
        ivChevron1 = requireView().findViewById<View>(R.id.iv_chevron_1) as ImageView
        ivChevron2 = requireView().findViewById<View>(R.id.iv_chevron_2) as ImageView
        ivChevron3 = requireView().findViewById<View>(R.id.iv_chevron_3) as ImageView
        ivChevron4 = requireView().findViewById<View>(R.id.iv_chevron_4) as ImageView
        ivChevron5 = requireView().findViewById<View>(R.id.iv_chevron_5) as ImageView
        ivChevron6 = requireView().findViewById<View>(R.id.iv_chevron_6) as ImageView
        ivChevron7 = requireView().findViewById<View>(R.id.iv_chevron_7) as ImageView
        ivChevron8 = requireView().findViewById<View>(R.id.iv_chevron_8) as ImageView
        ivChevron9 = requireView().findViewById<View>(R.id.iv_chevron_9) as ImageView
        ivChevron10 = requireView().findViewById<View>(R.id.arrow_3) as ImageView
        ivChevron11 = requireView().findViewById<View>(R.id.fab_enter_search_centre) as ImageView
        ivChevron12 = requireView().findViewById<View>(R.id.auto_text) as ImageView
        ivChevron13 = requireView().findViewById<View>(R.id.arrow_2) as ImageView
        ivChevron14 = requireView().findViewById<View>(R.id.arrow_1) as ImageView
        ivReciCHTitleHelp = requireView().findViewById<View>(R.id.fragment_carousel) as ImageView
        // Titles get the item-title font and value labels get the level-3 font. The chevrons and
        // help icons get the auxiliary icon style, and the delete button gets the level-2 alarm
        // font from the current UiConfig.
        StyleUtils.applyNavigationTitleFont(
            tvTitle
        )
        StyleUtils.applyImportantIcon(btnBack)
        BundleUtils.applyItemTitleFont(tvNameTitle)
        BundleUtils.applyItemTitleFont(tvCustomization)
        BundleUtils.applyItemTitleFont(tvInfo)
        BundleUtils.applyItemTitleFont(tvLanguageTitle)
        BundleUtils.applyItemTitleFont(tvBacklightTitle)
        BundleUtils.applyItemTitleFont(tvRainfallTitle)
        BundleUtils.applyItemTitleFont(tvWeatherDisplayTitle)
        BundleUtils.applyItemTitleFont(tvWarning)
        BundleUtils.applyItemTitleFont(tvExternalSensorTitle)
        BundleUtils.applyItemTitleFont(tvExternalControllerTitle)
        BundleUtils.applyItemTitleFont(tvTimingSwitchTitle)
        BundleUtils.applyItemTitleFont(tvManualTimingTitle)
        BundleUtils.applyItemTitleFont(tvReciCHTitle)
        BundleUtils.applyItemTitleFont(tvCorrectionTitle)
        StyleUtils.applyLevel3TitleFont(
            tvName
        )
        StyleUtils.applyLevel3TitleFont(
            tvLanguage
        )
        StyleUtils.applyLevel3TitleFont(
            tvRainfall
        )
        StyleUtils.applyLevel3TitleFont(
            tvWeatherDisplay
        )
        StyleUtils.applyLevel3TitleFont(
            tvReciCH
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron1
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron2
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron3
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron4
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron5
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron6
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron7
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron8
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron9
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron10
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron11
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron12
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron13
        )
        StyleUtils.applyAuxiliaryIcon(
            ivChevron14
        )
        StyleUtils.applyAuxiliaryIcon(ivReciCHTitleHelp)
        StyleUtils.applyAuxiliaryIcon(ivAutoTimingHelp)
        UiConfigUtils.applyCheckBoxDrawable(cbTimingSwitch)
        UiConfigUtils.applyFontStyle(
            btnDelete,
            UiConfigHolder.getUiConfig().fontStyle.level_2_content_alarm
        )
        // All fixed labels come from LocaleText by StringKey. The value labels (name, language,
        // rainfall, weather, channel) are filled later by refreshUi.
        tvTitle.setText(LocaleText.getText(StringKey.SETTINGS_TITLE))
        tvNameTitle.setText(LocaleText.getText(StringKey.DEVICE_NAME))
        tvCustomization.setText(LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION))
        tvInfo.setText(LocaleText.getText(StringKey.DEVICE_INFORMATION))
        tvLanguageTitle.setText(LocaleText.getText(StringKey.LCD_LANGUAGE))
        tvBacklightTitle.setText(LocaleText.getText(StringKey.DEVICE_BACKLIGHT_OPTIONS))
        tvWarning.setText(LocaleText.getText(StringKey.SENSOR_WARNING_SETTINGS))
        tvExternalSensorTitle.setText(LocaleText.getText(StringKey.DEVICE_EXTERNAL_SENSOR))
        tvReciCHTitle.setText(LocaleText.getText(StringKey.DEVICE_RECEIVE_CHANNEL))
        tvDisplacement.setText(LocaleText.getText(StringKey.DEVICE_DISPLACEMENT))
        tvRainfallTitle.setText(LocaleText.getText(StringKey.DEVICE_RAINFALL_DISPLAY))
        tvWeatherDisplayTitle.setText(LocaleText.getText(StringKey.DEVICE_WEATHER_DISPLAY))
        tvExternalControllerTitle.setText(LocaleText.getText(StringKey.DEVICE_EXTERNAL_CONTROLLER))
        tvTimingSwitchTitle.setText(LocaleText.getText(StringKey.DEVICE_TIMING_SWITCH))
        tvManualTimingTitle.setText(LocaleText.getText(StringKey.DEVICE_MANUAL_TIMING))
        tvCorrectionTitle.setText(LocaleText.getText(StringKey.DEVICE_CORRECTION))
        btnDelete.setText(LocaleText.getText(StringKey.BUTTON_DELETE_TEXT))
        // The weather display row is hidden for these two model codes. If mainDevice is null, both
        // comparisons are false as long as the model codes are non-null, so the row stays visible.
        if (mainDevice?.modelCode == ProductModels.switchHws388WrfV13.modelCode || mainDevice?.modelCode == ProductModels.switchHws397WrfV12.modelCode) {
            rlWeatherDisplay.setVisibility(View.GONE)
        }
        // The count-based hiding below applies only to model codes that ProductModels does not
        // recognize.
        if (!ProductModels.isKnownModelCode(mainDevice?.modelCode)) {
            // Hide the external sensor/controller entries when the gateway reports none
            val function: String? = mainDevice?.function
            // Both counts start at 9, which is at least 1. If function is null or empty, fails to
            // parse, or lacks a count, neither row is hidden.
            var sensorCount = 9
            var controllerCount = 9
            if (function != null && function.isNotEmpty()) {
                // function is parsed as JSON into MainDevice.GatewayProperty. sensorNum and
                // controllerNum are nullable, and a missing field leaves its default in place.
                try {
                    val property =
                        Gson().fromJson<MainDevice.GatewayProperty>(
                            function,
                            object : TypeToken<MainDevice.GatewayProperty>() {
                            }.getType()
                        )
                    val sensorNum = property.sensorNum
                    // A null sensorNum keeps the default of 9. For example, {"controllerNum":0}
                    // gives sensorCount 9 and controllerCount 0.
                    sensorCount = if (sensorNum != null) sensorNum else 9
                    val controllerNum = property.controllerNum
                    if (controllerNum != null) {
                        controllerCount = controllerNum
                    }
                } catch (e: JsonSyntaxException) {
                    // A JSON syntax error is only logged, and both counts keep their defaults of
                    // 9.
                    e.printStackTrace()
                }
            }
            // Worked case: sensorNum 0 and controllerNum 2 take the second branch and hide only
            // rlExternalSensor. Both 0 hides the whole llExternal container. Both at least 1 hides
            // nothing.
            if (sensorCount < 1 && controllerCount < 1) {
                llExternal.setVisibility(View.GONE)
            } else if (sensorCount < 1) {
                rlExternalSensor.setVisibility(View.GONE)
            } else if (controllerCount < 1) {
                rlExternalController.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Re-reads both devices from Business by deviceId. If no main device exists, the host activity
     * is finished and the method returns early, leaving subDevice at its previous value.
     */
    private fun loadDevices() {
        mainDevice = Business.getMainDevice(deviceId)
        if (mainDevice == null) {
            val baseActivity: Activity? = AppUtils.getBaseActivity(this)
            if (baseActivity != null) {
                baseActivity.finish()
            }
            return
        }
        // Only reached when mainDevice is non-null; the sub-device may still be null.
        subDevice = Business.getSubDevice(
            deviceId,
            subDeviceIndex
        )
    }

    /**
     * Reloads the devices, then applies edit permissions and fills every value label. It can be
     * called repeatedly and is the common refresh path for resume, reconnect, cancel and the
     * home-update event.
     */
    fun refreshUi() {
        loadDevices()
        // Editing is allowed when the current home has owner 1 or rightCode 1. If Business.mHome
        // is null, both comparisons are false and the restricted branch runs, hiding chevrons and
        // the delete button and disabling the timing switch.
        if (Business.mHome?.owner == 1 || Business.mHome
                ?.rightCode == 1
        ) {
            ivChevron1.setVisibility(View.VISIBLE)
            ivChevron2.setVisibility(View.VISIBLE)
            ivChevron3.setVisibility(View.VISIBLE)
            ivChevron6.setVisibility(View.VISIBLE)
            ivChevron7.setVisibility(View.VISIBLE)
            ivChevron8.setVisibility(View.VISIBLE)
            ivChevron9.setVisibility(View.VISIBLE)
            ivChevron10.setVisibility(View.VISIBLE)
            btnDelete.setVisibility(View.VISIBLE)
            cbTimingSwitch.setEnabled(true)
        } else {
            ivChevron1.setVisibility(View.GONE)
            ivChevron2.setVisibility(View.GONE)
            ivChevron3.setVisibility(View.GONE)
            ivChevron6.setVisibility(View.GONE)
            ivChevron7.setVisibility(View.GONE)
            ivChevron8.setVisibility(View.GONE)
            ivChevron9.setVisibility(View.GONE)
            ivChevron10.setVisibility(View.GONE)
            btnDelete.setVisibility(View.GONE)
            cbTimingSwitch.setEnabled(false)
        }
        // Only an empty name falls through to the model: a null name is shown as null. For
        // example, name "" with displayModel "" and model "M1" shows "M1"; name "" with
        // displayModel null shows null.
        val nm: String? = mainDevice?.name
        val displayModel: String?
        if (nm != null && nm.isEmpty()) {
            val model: String? = mainDevice?.displayModel
            if (model == null) {
                displayModel = null
            } else if (model.isEmpty()) {
                displayModel = mainDevice?.model ?: ""
            } else {
                displayModel = model
            }
        } else {
            displayModel = nm
        }
        tvName.setText(displayModel)
        val language: Int?
        language = subDevice?.weatherSensorLanguage
        // Language indexes 0 to 14 map to fixed native-language names. A null sub-device, a null
        // value or any other index shows "English", the same as 0.
        when (language) {
            0 -> tvLanguage.setText("English")
            1 -> tvLanguage.setText("Français")
            2 -> tvLanguage.setText("Deutsche")
            3 -> tvLanguage.setText("Italiano")
            4 -> tvLanguage.setText("Español")
            5 -> tvLanguage.setText("Dansk")
            6 -> tvLanguage.setText("Nederlands")
            7 -> tvLanguage.setText("Português")
            8 -> tvLanguage.setText("Norge")
            9 -> tvLanguage.setText("Svenska")
            10 -> tvLanguage.setText("Polski")
            11 -> tvLanguage.setText("Suomi")
            12 -> tvLanguage.setText("Čeština")
            13 -> tvLanguage.setText("Magyar")
            14 -> tvLanguage.setText("Русский язык")
            else -> tvLanguage.setText("English")
        }
        val type: Int?
        type =
            subDevice?.v2WeatherStationRainfallDisplayParam
        // Values 0, 1 and 2 map to DEVICE_RAINFALL_1, DEVICE_RAINFALL_0 and DEVICE_RAINFALL_2.
        // Null or any other value shows the same text as 0.
        when (type) {
            0 -> tvRainfall.setText(LocaleText.getText(StringKey.DEVICE_RAINFALL_1))
            1 -> tvRainfall.setText(LocaleText.getText(StringKey.DEVICE_RAINFALL_0))
            2 -> tvRainfall.setText(LocaleText.getText(StringKey.DEVICE_RAINFALL_2))
            else -> tvRainfall.setText(LocaleText.getText(StringKey.DEVICE_RAINFALL_1))
        }
        val displayParam: Int?
        displayParam = subDevice?.v2WeatherStationWeatherDisplayParam
        // Only a value of exactly 1 selects DEVICE_WEATHER_1. Null and every other value show
        // DEVICE_WEATHER_0.
        if (displayParam == 1) {
            tvWeatherDisplay.setText(LocaleText.getText(StringKey.DEVICE_WEATHER_1))
        } else {
            tvWeatherDisplay.setText(LocaleText.getText(StringKey.DEVICE_WEATHER_0))
        }
        // A null device is shown as unchecked.
        cbTimingSwitch.setChecked(mainDevice?.getTimingSwitch() ?: false)
        // The channel number is appended after a space. With a null mainDevice, Kotlin string
        // concatenation appends the text "null".
        tvReciCH.setText(LocaleText.getText(StringKey.DEVICE_CHANNEL) + " " + mainDevice?.recich)
    }

    /**
     * The presenter view is attached again before refreshing, so changes made on other screens
     * show up when this one returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        (presenter as DeviceSettingPresenter).setView(this)
        refreshUi()
    }

    /**
     * deviceId must be read before loadDevices, because loadDevices looks the device up by it. If
     * loading fails here, the host activity is finished before initView runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.deviceId = requireArguments().getString("MID", "")
        loadDevices()
    }

    /**
     * Dismisses any open InfoDialog and drops the reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dialog != null) {
            dialog!!.dismiss()
        }
        dialog = null
    }

    /**
     * Updates the cached device and the label without a reload. The next refreshUi shows whatever
     * Business then returns for the device.
     */
    override fun onNameChanged(name: String) {
        if (mainDevice != null) {
            mainDevice!!.name = name
        }
        tvName.setText(name)
    }

    /**
     * The new mode is stored as the receive channel (recich) and shown with the same "channel N"
     * format that refreshUi uses.
     */
    override fun onModeChanged(mode: Int) {
        if (mainDevice != null) {
            mainDevice!!.recich = mode
        }
        tvReciCH.setText(LocaleText.getText(StringKey.DEVICE_CHANNEL) + " " + mode)
    }

    /**
     * Refreshes every field from Business when the connect callback fires.
     */
    override fun onConnect() {
        refreshUi()
    }

    /**
     * Only shows a toast with the MANUAL_TIMING_SUC_HINT text; nothing on screen is changed.
     */
    override fun onDisconnect() {
        AppUtils.showToast(LocaleText.getText(StringKey.MANUAL_TIMING_SUC_HINT))
    }

    /**
     * Refreshes so the UI shows the stored state again when the cancel callback fires.
     */
    override fun onCancel() {
        refreshUi()
    }

    /**
     * Closes the host activity if there is one, in the same way as loadDevices when the device is
     * missing.
     */
    override fun onRetry() {
        val baseActivity: Activity? = AppUtils.getBaseActivity(this)
        if (baseActivity != null) {
            baseActivity.finish()
        }
    }

    /**
     * EventBus handler. It refreshes only for messages that BundleUtils.matchesTarget accepts for
     * "msg" and "multi" and whose action is the same reference as Action.UPDATE_HOME_FRAGMENT,
     * since === compares identity.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.matchesTarget(msg, "msg", "multi")) {
            if (msg.action === Action.UPDATE_HOME_FRAGMENT) {
                refreshUi()
            }
        }
    }

    companion object {
        /**
         * Compile-time constant 0 on the companion object.
         */
        const val DEFAULT_VALUE: Int = 0
    }
}
