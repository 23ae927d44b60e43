/*
 * Shows and edits the settings of one device, whose id comes from the "MID" fragment argument.
 * `loadDevices` fetches the main device and its sub-device at index 1 from `Business`. `refreshUi`
 * runs that fetch again and then fills the labels, so every refresh shows the stored state again
 * rather than values cached in the fragment. Refreshes happen on resume, on a matching EventBus
 * message and on several `DeviceActionCallbackB` callbacks. Row taps go to
 * `HWS388WRFSettingsClick` with a numeric code, and the views must be bound in `initData` before
 * `initView` or `onResume` touch them, or the lateinit fields throw.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7

import org.greenrobot.eventbus.Subscribe
import app.ui.devicestyle.HWS388WRFSettingsClick
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.DeviceActionCallbackB
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.bundle.BundleUtils
import app.sensor.actions.TouchFeedbackListener
import app.device3.SubDeviceParamPresenter
import app.text2.ViewUtils
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

/**
 * Acts as the view of a `SubDeviceParamPresenter` and as the receiver of device action callbacks,
 * which update single labels or trigger a full reload.
 */
class HWS388WRF_V7SettingsFragment : BaseMvpFragment<SubDeviceParamPresenter>(), DeviceActionCallbackB {

    companion object {
        const val NO_OPTION = 0
    }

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
    lateinit var cbTimingSwitch: CheckBox
    private lateinit var rlExternalSensor: RelativeLayout
    private lateinit var rlReciCH: RelativeLayout
    private lateinit var tvExternalSensorTitle: TextView
    private lateinit var tvReciCHTitle: TextView
    private lateinit var rlDisplacement: RelativeLayout

    private lateinit var tvReciCH: TextView
    private lateinit var tvDisplacement: TextView

    private lateinit var ivChevron1: ImageView
    private lateinit var rlManualTiming: RelativeLayout
    private lateinit var ivChevron2: ImageView
    private lateinit var tvManualTimingTitle: TextView
    private lateinit var ivChevron3: ImageView
    private lateinit var rlTimingSwitch: RelativeLayout
    private lateinit var ivChevron4: ImageView
    private lateinit var tvTimingSwitchTitle: TextView
    private lateinit var ivChevron5: ImageView
    private lateinit var ivChevron6: ImageView
    private lateinit var ivChevron7: ImageView
    private lateinit var ivChevron8: ImageView
    private lateinit var ivChevron9: ImageView
    private lateinit var ivReciCHTitleHelp: ImageView
    private lateinit var ivAutoTimingHelp: ImageView

    /**
     * Empty until `onCreate` reads the "MID" argument; an absent argument leaves it empty, and the
     * device lookup then finds nothing.
     */
    private var deviceId: String = ""
    /** The gateway mid under the name the click handlers read it by. */
    val mid: String get() = deviceId
    /**
     * The sub-device slot passed to `Business.getSubDevice`; this screen only ever reads slot 1.
     */
    private val subDeviceIndex = 1

    /**
     * Null until `loadDevices` runs, and replaced by a fresh lookup on every `refreshUi`. Edits
     * made by callbacks therefore only last as long as the object `Business` hands back.
     */
    var mainDevice: MainDevice? = null
    private var subDevice: SubDevice? = null

    /**
     * Only messages that `BundleUtils.matches` accepts for "msg"/"multi" are looked at, and of
     * those only `UPDATE_HOME_FRAGMENT` triggers a reload.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if (BundleUtils.matches(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_HOME_FRAGMENT -> refreshUi()
                else -> {}
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.f_settings_hws388wrf_v7
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `requireArguments` throws if the fragment was created without arguments; with arguments
        // but no "MID" key the id becomes "".
        this.deviceId = requireArguments().getString("MID", "")

        // Loading here means `mainDevice` is already set, or the host activity is asked to finish,
        // before any view lifecycle method runs.
        loadDevices()
    }

    override fun onResume() {
        super.onResume()

        // Set again on each resume so the presenter points at this fragment even after it was
        // given another view.
        presenter.view = this

        // Owner or right code 1 sees the edit chevrons and the delete button. When
        // `Business.mHome` is null both comparisons are false, so everything is hidden. Chevrons
        // 4, 5 and 9 are left as the layout sets them.
        if (Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1) {
            // Show
            ivChevron1.visibility = View.VISIBLE
            ivChevron2.visibility = View.VISIBLE
            ivChevron3.visibility = View.VISIBLE
            ivChevron6.visibility = View.VISIBLE
            ivChevron7.visibility = View.VISIBLE
            ivChevron8.visibility = View.VISIBLE
            btnDelete.visibility = View.VISIBLE
        } else {
            // Hide
            ivChevron1.visibility = View.GONE
            ivChevron2.visibility = View.GONE
            ivChevron3.visibility = View.GONE
            ivChevron6.visibility = View.GONE
            ivChevron7.visibility = View.GONE
            ivChevron8.visibility = View.GONE
            btnDelete.visibility = View.GONE
        }

        // Runs after the permission check so the labels reflect the latest stored device each time
        // the screen returns to the front.
        refreshUi()
    }

    override fun initView() {
        // Each view gets its own code, and the click handler uses that code to choose what to do;
        // the handler receives this fragment so it can read `mid`, `mainDevice` and
        // `cbTimingSwitch`.
        ClickUtils.setOnClick(btnBack, HWS388WRFSettingsClick(this, 7))
        ClickUtils.setOnClick(rlName, HWS388WRFSettingsClick(this, 12))
        ClickUtils.setOnClick(rlCustomization, HWS388WRFSettingsClick(this, 13))
        ClickUtils.setOnClick(rlInfo, HWS388WRFSettingsClick(this, 14))
        ClickUtils.setOnClick(rlLanguage, HWS388WRFSettingsClick(this, 15))
        ClickUtils.setOnClick(rlBacklight, HWS388WRFSettingsClick(this, 0))
        ClickUtils.setOnClick(rlExternalSensor, HWS388WRFSettingsClick(this, 1))
        ClickUtils.setOnClick(ivAutoTimingHelp, HWS388WRFSettingsClick(this, 2))
        // The checkbox uses a touch listener with code 18 instead of a click handler, so the
        // toggle is handled on touch rather than through `ClickUtils`.
        cbTimingSwitch.setOnTouchListener(TouchFeedbackListener(this, 18))
        ClickUtils.setOnClick(rlManualTiming, HWS388WRFSettingsClick(this, 3))
        ClickUtils.setOnClick(rlReciCH, HWS388WRFSettingsClick(this, 8))
        ClickUtils.setOnClick(ivReciCHTitleHelp, HWS388WRFSettingsClick(this, 9))
        ClickUtils.setOnClick(rlDisplacement, HWS388WRFSettingsClick(this, 10))
        ClickUtils.setOnClick(btnDelete, HWS388WRFSettingsClick(this, 11))
    }

    override fun initData() {
        // A new presenter is created each time views are bound, and its view is set at once so
        // callbacks reach this fragment.
        presenter = SubDeviceParamPresenter()
        presenter.view = this

        // `requireView` throws if the fragment view does not exist yet, so this method must run
        // after the view is created.
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnDelete = requireView().findViewById(R.id.btn_delete)

        rlName = requireView().findViewById(R.id.rl_name)
        tvNameTitle = requireView().findViewById(R.id.tv_name_title)
        tvName = requireView().findViewById(R.id.tv_name)
        rlCustomization = requireView().findViewById(R.id.rl_customization)
        tvCustomization = requireView().findViewById(R.id.tv_customization)
        rlInfo = requireView().findViewById(R.id.rl_info)
        tvInfo = requireView().findViewById(R.id.tv_info)

        rlLanguage = requireView().findViewById(R.id.rl_language)
        tvLanguageTitle = requireView().findViewById(R.id.tv_language_title)
        tvLanguage = requireView().findViewById(R.id.tv_language)

        rlBacklight = requireView().findViewById(R.id.rl_backlight)
        tvBacklightTitle = requireView().findViewById(R.id.tv_backlight_title)
        rlExternalSensor = requireView().findViewById(R.id.rl_external_sensor)
        tvExternalSensorTitle = requireView().findViewById(R.id.tv_external_sensor_title)
        rlDisplacement = requireView().findViewById(R.id.rl_displacement)
        tvDisplacement = requireView().findViewById(R.id.tv_displacement)
        rlReciCH = requireView().findViewById(R.id.rl_reciCH)
        tvReciCHTitle = requireView().findViewById(R.id.tv_reciCH_title)
        tvReciCH = requireView().findViewById(R.id.tv_reciCH)
        rlManualTiming = requireView().findViewById(R.id.rl_manual_timing)
        tvManualTimingTitle = requireView().findViewById(R.id.tv_manual_timing_title)
        rlTimingSwitch = requireView().findViewById(R.id.rl_timing_switch)
        tvTimingSwitchTitle = requireView().findViewById(R.id.tv_timing_switch_title)
        ivAutoTimingHelp = requireView().findViewById(R.id.iv_auto_timing_help)
        cbTimingSwitch = requireView().findViewById(R.id.cb_timing_switch)

        ivChevron1 = requireView().findViewById(R.id.iv_chevron1)
        ivChevron2 = requireView().findViewById(R.id.iv_chevron2)
        ivChevron3 = requireView().findViewById(R.id.iv_chevron3)
        ivChevron4 = requireView().findViewById(R.id.iv_chevron4)
        ivChevron5 = requireView().findViewById(R.id.iv_chevron5)
        ivChevron6 = requireView().findViewById(R.id.iv_chevron6)
        ivChevron7 = requireView().findViewById(R.id.iv_chevron7)
        ivChevron8 = requireView().findViewById(R.id.iv_chevron8)
        ivChevron9 = requireView().findViewById(R.id.iv_chevron9)
        ivReciCHTitleHelp = requireView().findViewById(R.id.iv_reciCH_title_help)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        BundleUtils.applyTitleFont(tvNameTitle)
        BundleUtils.applyTitleFont(tvCustomization)
        BundleUtils.applyTitleFont(tvInfo)
        BundleUtils.applyTitleFont(tvLanguageTitle)
        BundleUtils.applyTitleFont(tvBacklightTitle)
        BundleUtils.applyTitleFont(tvExternalSensorTitle)
        BundleUtils.applyTitleFont(tvTimingSwitchTitle)
        BundleUtils.applyTitleFont(tvManualTimingTitle)
        BundleUtils.applyTitleFont(tvReciCHTitle)

        ViewUtils.applyLevel3TitleFont(tvName)
        ViewUtils.applyLevel3TitleFont(tvLanguage)
        ViewUtils.applyLevel3TitleFont(tvReciCH)

        ViewUtils.applyAuxiliaryIcon(ivChevron1)
        ViewUtils.applyAuxiliaryIcon(ivChevron2)
        ViewUtils.applyAuxiliaryIcon(ivChevron3)
        ViewUtils.applyAuxiliaryIcon(ivChevron4)
        ViewUtils.applyAuxiliaryIcon(ivChevron5)
        ViewUtils.applyAuxiliaryIcon(ivChevron6)
        ViewUtils.applyAuxiliaryIcon(ivChevron7)
        ViewUtils.applyAuxiliaryIcon(ivChevron8)
        ViewUtils.applyAuxiliaryIcon(ivChevron9)
        ViewUtils.applyAuxiliaryIcon(ivReciCHTitleHelp)
        ViewUtils.applyAuxiliaryIcon(ivAutoTimingHelp)

        UiConfigUtils.applyCheckBoxDrawable(cbTimingSwitch)
        // The delete button uses the alarm level-2 content style from the current UI config,
        // unlike the other rows.
        UiConfigUtils.applyFontStyle(btnDelete, UiConfigHolder.getUiConfig().fontStyle.level_2_content_alarm)

        // String
        tvTitle.text = StringResolver.getText(StringKey.SETTINGS_TITLE)
        // Texts come from `StringResolver` keys rather than Android resources, so they follow
        // whatever language that resolver uses.
        tvNameTitle.text = StringResolver.getText(StringKey.DEVICE_NAME)
        tvCustomization.text = StringResolver.getText(StringKey.DEVICE_INTERFACE_CUSTOMIZATION)
        tvInfo.text = StringResolver.getText(StringKey.DEVICE_INFORMATION)
        tvLanguageTitle.text = StringResolver.getText(StringKey.LCD_LANGUAGE)
        tvBacklightTitle.text = StringResolver.getText(StringKey.DEVICE_BACKLIGHT_OPTIONS)
        tvExternalSensorTitle.text = StringResolver.getText(StringKey.DEVICE_EXTERNAL_SENSOR)
        tvTimingSwitchTitle.text = StringResolver.getText(StringKey.DEVICE_TIMING_SWITCH)
        tvManualTimingTitle.text = StringResolver.getText(StringKey.DEVICE_MANUAL_TIMING)
        tvReciCHTitle.text = StringResolver.getText(StringKey.DEVICE_RECEIVE_CHANNEL)
        tvDisplacement.text = StringResolver.getText(StringKey.DEVICE_DISPLACEMENT)
        btnDelete.text = StringResolver.getText(StringKey.BUTTON_DELETE_TEXT)
    }

    /**
     * A cancelled edit reloads from `Business`, throwing away anything shown but not stored.
     */
    override fun onCancel() {
        refreshUi()
    }

    /**
     * Updates the in-memory device and the label without a reload; the next `refreshUi` shows
     * whatever `Business` then returns.
     */
    override fun onNameChanged(name: String) {
        mainDevice?.name = name
        tvName.text = name
    }

    override fun onConnect() {
        refreshUi()
    }

    override fun onDisconnect() {
        AppUtils.showToast(StringResolver.getText(StringKey.MANUAL_TIMING_SUC_HINT))
    }

    /**
     * Stores the channel and shows it after the channel label, e.g. channel 3 becomes the
     * `DEVICE_CHANNEL` text, a space, then "3".
     */
    override fun onModeChanged(channel: Int) {
        mainDevice?.recich = channel
        tvReciCH.text = StringResolver.getText(StringKey.DEVICE_CHANNEL) + " " + channel
    }

    /**
     * Closes the whole host activity, not only this fragment.
     */
    override fun onRetry() {
        AppUtils.getBaseActivity(this)?.finish()
    }

    /**
     * When no main device exists for the id, the host activity is asked to finish and `subDevice`
     * keeps whatever value it had before.
     */
    private fun loadDevices() {
        mainDevice = Business.getMainDevice(deviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }

        subDevice = Business.getSubDevice(deviceId, subDeviceIndex)
    }

    private fun refreshUi() {
        // Reloads first so all values below come from the current `Business` state.
        loadDevices()

        // An empty name falls back to the display model, an empty display model to the model
        var name = mainDevice?.name
        // The fallback only applies to an empty string; a null name stays null. For example, name
        // "" with display model "" and model "M1" shows "M1".
        if (name != null && name.isEmpty()) {
            name = mainDevice?.displayModel
            if (name != null && name.isEmpty()) {
                name = mainDevice?.model ?: ""
            }
        }
        tvName.text = name

        // The two timing rows appear only when `softVer` parses to a number above 30: "31" shows
        // them, while "30", null or "" hide them. A non-numeric `softVer` makes `toInt` throw.
        if (subDevice?.softVer.isNullOrEmpty() || (subDevice?.softVer?.toInt() ?: 0) <= 30) {
            rlManualTiming.visibility = View.GONE
            rlTimingSwitch.visibility = View.GONE
        } else {
            rlManualTiming.visibility = View.VISIBLE
            rlTimingSwitch.visibility = View.VISIBLE
        }

        // Indexes 0–14 pick a fixed native-language label; null or any other value shows
        // "English".
        tvLanguage.text = when (subDevice?.weatherSensorLanguage) {
            0 -> "English"
            1 -> "Français"
            2 -> "Deutsche"
            3 -> "Italiano"
            4 -> "Español"
            5 -> "Dansk"
            6 -> "Nederlands"
            7 -> "Português"
            8 -> "Norge"
            9 -> "Svenska"
            10 -> "Polski"
            11 -> "Suomi"
            12 -> "Čeština"
            13 -> "Magyar"
            14 -> "Русский язык"
            else -> "English"
        }

        // A missing main device leaves the switch unchecked.
        cbTimingSwitch.isChecked = mainDevice?.getTimingSwitch() ?: false
        // String concatenation turns a null `mainDevice` into the literal text "null" after the
        // channel label.
        tvReciCH.text = StringResolver.getText(StringKey.DEVICE_CHANNEL) + " " + mainDevice?.recich
    }
}
