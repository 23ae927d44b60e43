/*
 * Shows a settings screen for one device, identified by the "MID" string in the fragment
 * arguments, and keeps it in step with the device records held by Business. onCreate looks up the
 * main device and its sub device at index subIndex. initView binds and styles the rows and hides
 * some rows based on the main device's model code and its gateway function JSON. initListener then
 * wires each row to a SettingsActionListener carrying an integer code. updateViews re-reads both
 * devices and refreshes the permission-dependent widgets and current values; it runs on resume, on
 * the connect and cancel callbacks, and on a matching EventBus message.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.DeviceActionCallback
import org.greenrobot.eventbus.Subscribe
import common.applyTitleFont
import app.bundle.BundleUtils
import app.device2.ProductModels
import app.device3.DeviceSettingPresenter
import app.dialog.InfoDialog
import app.sensor.actions.TouchFeedbackListener
import app.text2.applyDisplayRegular
import app.text2.applyIconTint
import app.util3.ViewUtils
import app.ui2.SettingsActionListener
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.applyCheckBoxDrawable
import app.util2.applyFontStyle
import app.util2.AppUtils
import app.util2.UiConfigHolder
import app.util2.showToast
import app.view.setOnClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * Acts as both the MVP view for DeviceSettingPresenter and the DeviceActionCallback that receives
 * results from the setting actions, so each callback below either patches the cached device or
 * re-runs updateViews.
 */
class HWS019WRF_V2SettingsFragment : BaseMvpFragment<DeviceSettingPresenter>(), DeviceActionCallback {

    /**
     * All lateinit view fields are assigned only in initView, so touching any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var tvTitle: TextView
    lateinit var btnBack: ImageButton

    lateinit var btnDelete: Button
    lateinit var rlName: RelativeLayout

    lateinit var tvNameTitle: TextView
    lateinit var tvName: TextView

    lateinit var rlCustomization: RelativeLayout
    lateinit var tvCustomization: TextView

    lateinit var rlInfo: RelativeLayout

    lateinit var tvInfo: TextView

    lateinit var rlLanguage: RelativeLayout
    lateinit var tvLanguageTitle: TextView
    lateinit var tvLanguage: TextView

    lateinit var rlBacklight: RelativeLayout
    lateinit var tvBacklightTitle: TextView
    lateinit var cbTimingSwitch: CheckBox

    lateinit var rlExternalSensor: RelativeLayout
    lateinit var rlRainfall: RelativeLayout
    lateinit var tvExternalSensorTitle: TextView
    lateinit var tvRainfallTitle: TextView
    lateinit var rlDisplacement: RelativeLayout

    lateinit var tvRainfall: TextView
    lateinit var tvDisplacement: TextView

    lateinit var rlWeatherDisplay: RelativeLayout
    lateinit var rlReciCH: RelativeLayout
    lateinit var tvWeatherDisplayTitle: TextView
    lateinit var tvReciCHTitle: TextView
    lateinit var tvWeatherDisplay: TextView
    lateinit var tvReciCH: TextView


    lateinit var rlExternalController: RelativeLayout
    lateinit var tvTimingSwitchTitle: TextView
    lateinit var tvExternalControllerTitle: TextView


    lateinit var rlWarning: RelativeLayout

    lateinit var tvWarning: TextView




    lateinit var rlManualTiming: RelativeLayout
    lateinit var tvManualTimingTitle: TextView

    lateinit var rlCorrection: RelativeLayout
    lateinit var tvCorrectionTitle: TextView
    lateinit var llExternal: LinearLayout


    lateinit var ivChevron1: ImageView
    lateinit var ivChevron2: ImageView
    lateinit var ivChevron3: ImageView
    lateinit var ivChevron4: ImageView
    lateinit var ivChevron5: ImageView
    lateinit var ivChevron6: ImageView
    lateinit var ivChevron7: ImageView
    lateinit var ivChevron8: ImageView
    lateinit var ivChevron9: ImageView
    lateinit var ivChevron10: ImageView
    lateinit var ivChevron11: ImageView
    lateinit var ivChevron12: ImageView
    lateinit var ivChevron13: ImageView
    lateinit var ivChevron14: ImageView
    lateinit var ivReciCHTitleHelp: ImageView
    lateinit var ivAutoTimingHelp: ImageView




    /**
     * Cached copies fetched from Business by loadDevices; both stay null-safe throughout, and a
     * null mainDevice makes updateViews fall back to defaults.
     */
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * Only dismissed and cleared in onDestroy; nothing in this class assigns it.
     */
    var dialog: InfoDialog? = null
    /**
     * Set from the "MID" argument in onCreate and used as the lookup key for both devices.
     */
    var deviceMid = ""
    /**
     * Fixed sub-device slot passed to Business.getSubDevice; this screen reads only sub device 1.
     */
    val subIndex: Int = 1

    /**
     * EventBus handler with the default thread mode, so it runs on whichever thread posts the
     * message. It refreshes only when BundleUtils.isTarget matches the "msg"/"multi" pair and the
     * action is UPDATE_HOME_FRAGMENT; every other message is ignored.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.isTarget(msg, "msg", "multi") && msg.action == Action.UPDATE_HOME_FRAGMENT) {
            updateViews()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.device_hws019wrf_v2_settings_fragment
    }
    /**
     * Cancel and connect both redraw from freshly loaded device data rather than trusting the
     * cached fields.
     */
    override fun onCancel() { updateViews() }

    override fun onConnect() {
        updateViews()
    }

    override fun onDisconnect() {
        showToast(LocaleText.getText(StringKey.MANUAL_TIMING_SUC_HINT))
    }

    /**
     * Keeps the cached recich in line with the label without reloading; the label format matches
     * updateViews, e.g. mode 3 gives the channel label followed by " 3".
     */
    override fun onModeChanged(mode: Int) {
        mainDevice?.let { it.recich = mode }
        tvReciCH.text= LocaleText.getText(StringKey.DEVICE_CHANNEL) + " $mode"
    }

    /**
     * Updates the cached name and the label directly, so the change shows before the next
     * updateViews reload.
     */
    override fun onNameChanged(name: String) {
        mainDevice?.let { it.name = name }
        tvName.text = name
    }

    /**
     * getBaseActivity may yield null, in which case the safe call does nothing and the fragment
     * stays open.
     */
    override fun onRetry() {
        AppUtils.getBaseActivity(this)?.finish()
    }

    /**
     * Requires initView to have run first, since every target is a lateinit field. Each row gets
     * its own listener with an integer code. The auto-timing help icon and the timing checkbox
     * share code 17 but go through different listener types (click versus touch).
     */
    override fun initListener() {
        btnBack.setOnClick(SettingsActionListener(this, 10))
        rlName.setOnClick(SettingsActionListener(this, 1))
        rlCustomization.setOnClick(SettingsActionListener(this, 2))
        rlInfo.setOnClick(SettingsActionListener(this, 3))
        rlLanguage.setOnClick(SettingsActionListener(this, 4))
        rlBacklight.setOnClick(SettingsActionListener(this, 5))

        rlRainfall.setOnClick(SettingsActionListener(this, 6))
        rlWeatherDisplay.setOnClick(SettingsActionListener(this, 7))
        rlWarning.setOnClick(SettingsActionListener(this, 8))

        rlExternalSensor.setOnClick(SettingsActionListener(this, 9))
        rlExternalController.setOnClick(SettingsActionListener(this, 16))
        ivAutoTimingHelp.setOnClick(SettingsActionListener(this, 17))
        cbTimingSwitch.setOnTouchListener(TouchFeedbackListener(this, 17))

        rlManualTiming.setOnClick(SettingsActionListener(this, 18))

        rlReciCH.setOnClick(SettingsActionListener(this, 19))
        ivReciCHTitleHelp.setOnClick(SettingsActionListener(this, 20))
        rlCorrection.setOnClick(SettingsActionListener(this, 21))
        rlDisplacement.setOnClick(SettingsActionListener(this, 22))
        btnDelete.setOnClick(SettingsActionListener(this, 0))
    }

    /**
     * Must run after the view exists, because requireView() throws IllegalStateException
     * otherwise; by then onCreate has already tried to load mainDevice. Creating the presenter
     * here and setting its view means presenter calls made before initView would hit an
     * uninitialised presenter.
     */
    override fun initView() {
        presenter = DeviceSettingPresenter()
        presenter.view = this
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.iv_return)
        btnDelete = requireView().findViewById(R.id.btn_delete)
        rlName = requireView().findViewById(R.id.rl_name)
        tvNameTitle = requireView().findViewById(R.id.tv_name)
        tvName = requireView().findViewById(R.id.tv_device_name)
        rlCustomization = requireView().findViewById(R.id.rl_theme)
        tvCustomization = requireView().findViewById(R.id.tv_theme)
        rlInfo = requireView().findViewById(R.id.rl_feedback)
        tvInfo = requireView().findViewById(R.id.tv_feedback)
        rlLanguage = requireView().findViewById(R.id.rl_language)
        tvLanguageTitle = requireView().findViewById(R.id.tv_language)
        tvLanguage = requireView().findViewById(R.id.tv_language_1)
        rlBacklight = requireView().findViewById(R.id.rl_backlight)
        tvBacklightTitle = requireView().findViewById(R.id.tv_backlight_setting)


        rlExternalSensor = requireView().findViewById(R.id.rl_external_sensor)
        tvExternalSensorTitle = requireView().findViewById(R.id.tv_external_sensor)
        rlDisplacement = requireView().findViewById(R.id.rl_displacement)
        tvDisplacement = requireView().findViewById(R.id.tv_displacement)
        rlReciCH= requireView().findViewById(R.id.rl_reci_ch)


        tvReciCHTitle = requireView().findViewById(R.id.tv_reci_ch)
        tvReciCH = requireView().findViewById(R.id.tv_reci_ch_text)

        // Looked up only as a local; the row itself gets no listener, and the checkbox inside it
        // carries the touch handling.
        val rlTimingSwitch: RelativeLayout = requireView().findViewById(R.id.rl_switch_setting)
        tvTimingSwitchTitle = requireView().findViewById(R.id.tv_switch_setting)
        ivAutoTimingHelp= requireView().findViewById(R.id.iv_question_auto_timing)
        cbTimingSwitch = requireView().findViewById(R.id.cb_accumulate)

        rlRainfall = requireView().findViewById(R.id.rl_rainfall)
        tvRainfallTitle = requireView().findViewById(R.id.tv_rainfall_title)
        tvRainfall= requireView().findViewById(R.id.tv_rainfall)

        rlWeatherDisplay = requireView().findViewById(R.id.rl_weather_display)
        tvWeatherDisplayTitle = requireView().findViewById(R.id.tv_weather_display_title)
        tvWeatherDisplay = requireView().findViewById(R.id.tv_weather_display)


        rlExternalController = requireView().findViewById(R.id.rl_external_controller)
        tvExternalControllerTitle = requireView().findViewById(R.id.tv_external_controller)

        rlWarning = requireView().findViewById(R.id.rl_sensor_warning)
        tvWarning = requireView().findViewById(R.id.tv_sensor_warning)

        rlManualTiming = requireView().findViewById(R.id.rl_manual_timing)
        tvManualTimingTitle = requireView().findViewById(R.id.tv_manual_timing)

        rlCorrection = requireView().findViewById(R.id.rl_correction)
        tvCorrectionTitle = requireView().findViewById(R.id.tv_correction)

        llExternal = requireView().findViewById(R.id.ll_external)

        // Chevrons 1 to 14 are all tinted here, but updateViews toggles only 1, 2, 3 and 6 to 10;
        // the rest keep the visibility set by the layout.
        ivChevron1 = requireView().findViewById(R.id.iv_arrow_1)
        ivChevron2 = requireView().findViewById(R.id.iv_arrow_2)
        ivChevron3 = requireView().findViewById(R.id.iv_arrow_3)
        ivChevron4 = requireView().findViewById(R.id.iv_arrow_4)
        ivChevron5 = requireView().findViewById(R.id.iv_arrow_5)
        ivChevron6 = requireView().findViewById(R.id.iv_arrow_6)
        ivChevron7 = requireView().findViewById(R.id.iv_arrow_7)
        ivChevron8 = requireView().findViewById(R.id.iv_arrow_8)
        ivChevron9 = requireView().findViewById(R.id.iv_arrow_9)
        ivChevron10 = requireView().findViewById(R.id.iv_arrow_10)
        ivChevron11 = requireView().findViewById(R.id.iv_arrow_11)
        ivChevron12 = requireView().findViewById(R.id.iv_arrow_12)
        ivChevron13 = requireView().findViewById(R.id.iv_arrow_13)
        ivChevron14 = requireView().findViewById(R.id.iv_arrow_14)
        ivReciCHTitleHelp = requireView().findViewById(R.id.iv_reci_ch)


        ViewUtils.applyTitleStyle(tvTitle)

        ViewUtils.applyBackButtonStyle(btnBack)
        tvNameTitle.applyTitleFont()
        tvCustomization.applyTitleFont()
        tvInfo.applyTitleFont()

        tvLanguageTitle.applyTitleFont()
        tvBacklightTitle.applyTitleFont()

        tvRainfallTitle.applyTitleFont()
        tvWarning.applyTitleFont()

        tvExternalSensorTitle.applyTitleFont()
        tvExternalControllerTitle.applyTitleFont()

        tvTimingSwitchTitle.applyTitleFont()
        tvManualTimingTitle.applyTitleFont()
        tvReciCHTitle.applyTitleFont()

        tvCorrectionTitle.applyTitleFont()

        tvName.applyDisplayRegular()
        tvLanguage.applyDisplayRegular()
        tvRainfall.applyDisplayRegular()
        tvReciCH.applyDisplayRegular()
        tvWeatherDisplay.applyDisplayRegular()


        ivChevron1.applyIconTint()
        ivChevron2.applyIconTint()
        ivChevron3.applyIconTint()
        ivChevron4.applyIconTint()
        ivChevron5.applyIconTint()
        ivChevron6.applyIconTint()
        ivChevron7.applyIconTint()
        ivChevron8.applyIconTint()
        ivChevron9.applyIconTint()
        ivChevron10.applyIconTint()
        ivChevron11.applyIconTint()
        ivChevron12.applyIconTint()
        ivChevron13.applyIconTint()
        ivChevron14.applyIconTint()
        ivReciCHTitleHelp.applyIconTint()
        ivAutoTimingHelp.applyIconTint()

        cbTimingSwitch.applyCheckBoxDrawable()
        btnDelete.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_2_content_alarm)




        tvTitle.text = LocaleText.getText(StringKey.SETTINGS_TITLE)
        tvNameTitle.text = LocaleText.getText(StringKey.DEVICE_NAME)
        tvCustomization.text = LocaleText.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvInfo.text = LocaleText.getText(StringKey.DEVICE_INFORMATION)
        tvLanguageTitle.text = LocaleText.getText(StringKey.LCD_LANGUAGE)
        tvBacklightTitle.text = LocaleText.getText(StringKey.DEVICE_BACKLIGHT_OPTIONS)
        tvWarning.text = LocaleText.getText(StringKey.SENSOR_WARNING_SETTINGS)
        tvExternalSensorTitle.text = LocaleText.getText(StringKey.DEVICE_EXTERNAL_SENSOR)

        tvReciCHTitle.text = LocaleText.getText(StringKey.DEVICE_RECEIVE_CHANNEL)
        tvDisplacement.text =  LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)

        tvRainfallTitle.text = LocaleText.getText(StringKey.DEVICE_RAINFALL_DISPLAY)
        tvWeatherDisplayTitle.text =  LocaleText.getText(StringKey.DEVICE_WEATHER_DISPLAY)




        tvExternalControllerTitle.text = LocaleText.getText(StringKey.DEVICE_EXTERNAL_CONTROLLER)
        tvTimingSwitchTitle.text = LocaleText.getText(StringKey.DEVICE_TIMING_SWITCH)
        tvManualTimingTitle.text =  LocaleText.getText(StringKey.DEVICE_MANUAL_TIMING)
        tvCorrectionTitle.text =  LocaleText.getText(StringKey.DEVICE_CORRECTION)
        btnDelete.text = LocaleText.getText(StringKey.BUTTON_DELETE_TEXT)

        // Kotlin binds && tighter than ||, so this reads mainDevice == null || (not model A && not
        // model B). A device whose modelCode equals switchHws388WrfV13 or switchHws397WrfV12 makes
        // the value false and hides the weather display row. A null device keeps the row.
        val showWeatherStation = mainDevice == null || mainDevice?.modelCode != ProductModels.switchHws388WrfV13.modelCode && mainDevice?.modelCode != ProductModels.switchHws397WrfV12.modelCode
        if (!showWeatherStation) {
            rlWeatherDisplay.visibility = View.GONE
        }

        // Hide the external sensor/controller rows when the gateway reports fewer than one of them
        val gatewayDevice: DeviceModel = ProductModels.gatewayHwg007Wrf260
        // The parse runs only for model codes that ProductModels does not recognise; known models
        // always show both external rows.
        if (!ProductModels.isKnownModelCode(mainDevice?.modelCode)) {
            val function = mainDevice?.function
            // The default of 9 means a missing or empty function string, a malformed one that
            // throws JsonSyntaxException, or null counts in the parsed property all leave every
            // row visible.
            var sensorNum = 9
            var controllerNum = 9
            if (!function.isNullOrEmpty()) {
                try {
                    val property: MainDevice.GatewayProperty =
                        Gson().fromJson(function, object : TypeToken<MainDevice.GatewayProperty>() {}.type)
                    sensorNum = property.sensorNum ?: 9
                    controllerNum = property.controllerNum ?: 9
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
            }
            // Worked cases: sensorNum 0 and controllerNum 0 hide the whole llExternal block;
            // sensorNum 0 and controllerNum 2 hide only the external sensor row; sensorNum 3 and
            // controllerNum 0 hide only the external controller row.
            if (sensorNum < 1 && controllerNum < 1) {
                llExternal.visibility = View.GONE
            } else if (sensorNum < 1) {
                rlExternalSensor.visibility = View.GONE
            } else if (controllerNum < 1) {
                rlExternalController.visibility = View.GONE
            }
        }


    }

    /**
     * requireArguments() throws if the fragment was created without arguments; a bundle lacking
     * "MID" gives an empty key, which Business then has to resolve.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceMid = requireArguments().getString("MID", "")
        loadDevices()
    }


    /**
     * Clears the reference after dismissing so the destroyed fragment no longer holds a dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Re-attaches this fragment as the presenter's view on every resume before refreshing, so
     * presenter results after a pause land on this instance.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        updateViews()
    }

    /**
     * When no main device exists for deviceMid, the host activity is asked to finish and the
     * sub-device lookup is skipped. subDevice then keeps whatever value it held before.
     */
    fun loadDevices() {
        mainDevice = Business.getMainDevice(deviceMid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(deviceMid, subIndex)
    }


    /**
     * Reloads both devices first, so every refresh reflects the current Business state. A missing
     * main device starts finishing the activity, but the method still goes on and fills the views
     * with the null-safe defaults below.
     */
    fun updateViews() {
        loadDevices()
        val home = Business.mHome
        val owner = home?.owner
        // Owner == 1 or rightCode == 1 on the current home grants edit rights: the chevrons, the
        // delete button and an enabled timing checkbox. Any other value, or no home at all, hides
        // them and disables the checkbox.
        if (owner == 1 || Business.mHome?.rightCode == 1) {
            ivChevron1.visibility = View.VISIBLE
            ivChevron2.visibility = View.VISIBLE
            ivChevron3.visibility = View.VISIBLE
            ivChevron6.visibility = View.VISIBLE
            ivChevron7.visibility = View.VISIBLE
            ivChevron8.visibility = View.VISIBLE
            ivChevron9.visibility = View.VISIBLE
            ivChevron10.visibility = View.VISIBLE
            btnDelete.visibility = View.VISIBLE
            cbTimingSwitch.isEnabled = true
        } else {
            ivChevron1.visibility = View.GONE
            ivChevron2.visibility = View.GONE
            ivChevron3.visibility = View.GONE
            ivChevron6.visibility = View.GONE
            ivChevron7.visibility = View.GONE
            ivChevron8.visibility = View.GONE
            ivChevron9.visibility = View.GONE
            ivChevron10.visibility = View.GONE
            btnDelete.visibility = View.GONE
            cbTimingSwitch.isEnabled = false
        }
        // Fallback chain for the title: an empty name uses displayModel, and an empty displayModel
        // uses model or "". A null name skips the chain because null?.isEmpty() == true is false,
        // so the label gets null.
        var name = mainDevice?.name
        if (name?.isEmpty() == true) {
            name = mainDevice?.displayModel
            if (name?.isEmpty() == true) {
                name = mainDevice?.model ?: ""
            }
        }
        tvName.text = name
        // Maps the sub device's language index 0 to 14 to that language's own name; a null sub
        // device, a null index or any other number shows English.
        when(subDevice?.weatherSensorLanguage) {
            0 -> tvLanguage.text = "English"
            1 -> tvLanguage.text = "Français"
            2 -> tvLanguage.text = "Deutsche"
            3 -> tvLanguage.text = "Italiano"
            4 -> tvLanguage.text = "Español"
            5 -> tvLanguage.text = "Dansk"
            6 -> tvLanguage.text = "Nederlands"
            7 -> tvLanguage.text = "Português"
            8 -> tvLanguage.text = "Norge"
            9 -> tvLanguage.text = "Svenska"
            10 -> tvLanguage.text = "Polski"
            11 -> tvLanguage.text = "Suomi"
            12 -> tvLanguage.text = "Čeština"
            13 -> tvLanguage.text = "Magyar"
            14 -> tvLanguage.text = "Русский язык"
            else -> tvLanguage.text = "English"
        }
        // Parameter 0 maps to DEVICE_RAINFALL_1 and 1 to DEVICE_RAINFALL_0. A null or unknown
        // value shows the same text as 0.
        when (subDevice?.v2WeatherStationRainfallDisplayParam) {
            0 -> tvRainfall.text = LocaleText.getText(StringKey.DEVICE_RAINFALL_1)
            1 -> tvRainfall.text = LocaleText.getText(StringKey.DEVICE_RAINFALL_0)
            2 -> tvRainfall.text = LocaleText.getText(StringKey.DEVICE_RAINFALL_2)
            else -> tvRainfall.text = LocaleText.getText(StringKey.DEVICE_RAINFALL_1)
        }
        // Only the value 1 selects DEVICE_WEATHER_1; 0, null and every other value show
        // DEVICE_WEATHER_0.
        when (subDevice?.v2WeatherStationWeatherDisplayParam) {
            1 -> tvWeatherDisplay.text = LocaleText.getText(StringKey.DEVICE_WEATHER_1)
            else -> tvWeatherDisplay.text = LocaleText.getText(StringKey.DEVICE_WEATHER_0)
        }
        // A null main device leaves the switch unchecked.
        cbTimingSwitch.isChecked = mainDevice?.getTimingSwitch() ?: false

        // The string template renders a null recich, or a null main device, as the literal text
        // "null" after the channel label.
        tvReciCH.text= LocaleText.getText(StringKey.DEVICE_CHANNEL) + " ${mainDevice?.recich}"
    }

    companion object {
        const val defaultZero: Int = 0
    }
}
