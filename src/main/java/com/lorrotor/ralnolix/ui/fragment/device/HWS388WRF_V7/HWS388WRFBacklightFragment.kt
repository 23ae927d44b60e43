/*
 * Lets the user edit the backlight settings of sub-device 1 of the main device whose id comes in
 * the "MID" argument, then sends them through SubDeviceParamPresenter. onCreate loads the devices
 * and keeps two BacklightBean values: originalBacklight as the baseline and backlight as the
 * working copy. Each control listener replaces backlight with an edited copy and calls
 * refreshViews, which redraws every control from backlight. Save and the back key compare the two
 * values through getParam to decide whether anything needs sending. Editing is allowed only when
 * the home grants control, which is worked out in onCreate before initData enables the controls.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7

import app.view.setOnClick as setOnDebouncedClickListener
import app.dialog.TimePickerDialog
import app.home.IndexCallback
import app.base.DeviceActionCallbackB
import app.device3.SubDeviceParamPresenter
import theme.applyImportantIcon
import style.applyLevel1TitleFont
import theme.applyNavigationTitleFont
import common.applyTitleFont
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyBackgroundDrawableColor
import app.util2.applyCheckBoxDrawable
import app.util2.applyFontStyle

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BacklightBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.BackLightSlideView
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class HWS388WRFBacklightFragment : BaseMvpFragment<SubDeviceParamPresenter>(), DeviceActionCallbackB {
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnSave: ImageButton
    lateinit var tvBacklightTitle: TextView
    lateinit var cbBacklight: CheckBox
    lateinit var tvNightTitle: TextView
    lateinit var tvNightStartTime: TextView
    lateinit var tvNightEndTime: TextView
    lateinit var bsvDaytime: BackLightSlideView
    lateinit var tvDaytimeTitle: TextView
    lateinit var tvDaytimeStartTime: TextView
    lateinit var tvDaytimeEndTime: TextView
    lateinit var tvDaytimeSubtitle: TextView
    lateinit var tvNightSubtitle: TextView
    lateinit var bsvNight: BackLightSlideView
    /**
     * Set once in onCreate and read by initData and the time pickers; while false the pickers do
     * not open and the save button is hidden.
     */
    var hasControl = false

    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null


    /**
     * Fixed index passed to Business.getSubDevice, so this screen always edits sub-device 1 of the
     * main device.
     */
    val subIndex = 1
    /**
     * Baseline for change detection; edits only ever replace backlight with copies, so this value
     * stays as loaded.
     */
    var originalBacklight = BacklightBean()
    /**
     * Points at the same object as originalBacklight only until onCreate replaces it with a copy.
     */
    var backlight = originalBacklight
    var mid = ""
    /**
     * Read once when the fragment is constructed, so refreshViews formats times by the home's
     * timeUnit at that moment, while the pickers re-read timeUnit each time they open.
     */
    val timeUnitFlag: Boolean = Business.mHome?.timeUnit == 1

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun getLayoutId(): Int = R.layout.hws388_backlight_fragment

    /**
     * Attaches listeners to views bound in initData; the lateinit fields would throw if initData
     * had not run first.
     */
    override fun initView() {
        btnBack.setOnDebouncedClickListener { popBackStack() }
        btnSave.setOnDebouncedClickListener { saveBacklight() }
        // setChecked from refreshViews fires this only when the state really changes, and the copy
        // then matches, so the loop stops after one extra refresh.
        cbBacklight.setOnCheckedChangeListener { _, isChecked ->
            backlight = backlight.copy(isTakeOn = isChecked)
            refreshViews()
        }

        tvNightStartTime.setOnDebouncedClickListener {
            if (hasControl) {
                TimePickerDialog(hostContext, backlight.nightHour, backlight.nightMinute, Business.mHome?.timeUnit == 1, "").showWithConfirm { hour, minute ->
                    backlight = backlight.copy(nightHour = hour, nightMinute = minute)
                    refreshViews()
                }
            }
        }
        // The night end time is stored in dayHour/dayMinute, so picking it also moves the daytime
        // start shown by refreshViews.
        tvNightEndTime.setOnDebouncedClickListener {
            if (hasControl) {
                TimePickerDialog(hostContext, backlight.dayHour, backlight.dayMinute, Business.mHome?.timeUnit == 1, "").showWithConfirm { hour, minute ->
                    backlight = backlight.copy(dayHour = hour, dayMinute = minute)
                    refreshViews()
                }
            }
        }
        // The slider's value arrives as an index that is stored directly as dayLevel; nightLevel
        // is handled the same way below.
        bsvDaytime.onValueChangeListener = IndexCallback {
            backlight = backlight.copy(dayLevel = it)
            refreshViews()
        }
        bsvNight.onValueChangeListener = IndexCallback {
            backlight = backlight.copy(nightLevel = it)
            refreshViews()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        loadDevices()
        // If no sub-device is found, a default BacklightBean is edited instead.
        originalBacklight = subDevice?.weatherSensorBacklight ?: BacklightBean()
        backlight = originalBacklight.copy()
        // Owner or manager of the current home may edit the settings
        hasControl = if (Business.mHome != null) {
            Business.mHome?.owner == 1 || Business.mHome?.rightCode == 1
        } else {
            false
        }
    }

    /**
     * Rebinds the presenter view and redraws, so edits held in backlight survive a pause and
     * resume.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        refreshViews()
    }

    /**
     * Creates the presenter, binds every view and applies the theme; the enabling at the end
     * depends on hasControl already being set in onCreate.
     */
    override fun initData() {
        presenter = SubDeviceParamPresenter()
        presenter.view = this


        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSave = requireView().findViewById(R.id.btn_save)
        tvBacklightTitle = requireView().findViewById(R.id.tv_backlight_title)
        cbBacklight = requireView().findViewById(R.id.cb_backlight)
        tvNightTitle = requireView().findViewById(R.id.tv_night_title)
        tvNightStartTime = requireView().findViewById(R.id.tv_night_start_time)
        tvNightEndTime = requireView().findViewById(R.id.tv_night_end_time)
        bsvDaytime = requireView().findViewById(R.id.bsv_daytime)
        tvDaytimeTitle = requireView().findViewById(R.id.tv_daytime_title)
        tvDaytimeStartTime = requireView().findViewById(R.id.tv_daytime_start_time)
        tvDaytimeEndTime = requireView().findViewById(R.id.tv_daytime_end_time)
        bsvNight = requireView().findViewById(R.id.bsv_night)
        tvDaytimeSubtitle = requireView().findViewById(R.id.tv_daytime_subtitle)
        tvNightSubtitle = requireView().findViewById(R.id.tv_night_subtitle)

        tvTitle.applyNavigationTitleFont()
        btnBack.applyImportantIcon()
        btnSave.applyImportantIcon()

        tvBacklightTitle.applyTitleFont()

        tvDaytimeStartTime.applyBackgroundDrawableColor(UiConfigHolder.getConfig().imageStyle.img_theme)
        tvDaytimeEndTime.applyBackgroundDrawableColor(UiConfigHolder.getConfig().imageStyle.img_theme)
        tvNightStartTime.applyBackgroundDrawableColor(UiConfigHolder.getConfig().imageStyle.img_theme)
        tvNightEndTime.applyBackgroundDrawableColor(UiConfigHolder.getConfig().imageStyle.img_theme)

        tvDaytimeStartTime.applyFontStyle(UiConfigHolder.getConfig().fontStyle.level_1_sub_information)
        tvDaytimeEndTime.applyFontStyle(UiConfigHolder.getConfig().fontStyle.level_1_sub_information)
        tvNightStartTime.applyFontStyle(UiConfigHolder.getConfig().fontStyle.level_1_sub_information)
        tvNightEndTime.applyFontStyle(UiConfigHolder.getConfig().fontStyle.level_1_sub_information)

        tvDaytimeTitle.applyLevel1TitleFont()
        tvNightTitle.applyLevel1TitleFont()


        cbBacklight.applyCheckBoxDrawable()

        tvTitle.text = LocaleText.getText(StringKey.DEVICE_BACKLIGHT_OPTIONS)
        tvBacklightTitle.text = LocaleText.getText(StringKey.TITLE_SWITCH)
        tvNightTitle.text = LocaleText.getText(StringKey.DEVICE_BACKLIGHT_NIGHT_TIME)
        tvDaytimeTitle.text = LocaleText.getText(StringKey.DEVICE_BACKLIGHT_DAY_TIME)

        if (!hasControl) {
            btnSave.visibility = View.INVISIBLE
        } else {
            btnSave.visibility = View.VISIBLE
        }

        // Only the night time fields are click-enabled; the daytime times are shown as a mirror of
        // them and have no pickers.
        cbBacklight.isEnabled = hasControl
        tvNightStartTime.isEnabled = hasControl
        tvNightEndTime.isEnabled = hasControl
        bsvNight.setEnable(hasControl)
        bsvDaytime.setEnable(hasControl)

    }


    override fun onRetry() {}

    /**
     * If the main device is missing, the host activity is finished and subDevice keeps its
     * previous value. Because refreshViews calls this, removing the device while the screen is
     * open closes it on the next refresh.
     */
    fun loadDevices() {
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mid, subIndex)
    }

    // 亮度改变/ 开始结束时间改变
    fun isBacklightChanged(): Boolean {
        // Only fields included in getParam count, so two beans that differ elsewhere are treated
        // as unchanged.
        return originalBacklight.getParam() != backlight.getParam()
    }

    /**
     * Unchanged settings just close the screen; changed ones are validated and sent, and the
     * screen stays open meanwhile.
     */
    fun saveBacklight() {
        if (isBacklightChanged()) {
            //保存前判断 开启时间和关闭时间一样 提示
            if (backlight.dayHour == backlight.nightHour && backlight.dayMinute == backlight.nightMinute
            ) {
                AppUtils.showToast(LocaleText.getText(StringKey.BACKLIGHT_TIME_ERR))
                return
            }
            // With no sub-device nothing is sent and the screen stays open. The edited copy's
            // param is sent together with the current subDevice, and a missing hid or iotId is
            // sent as an empty string.
            subDevice?.let { subDevice ->
                val newParam = subDevice.copy()
                newParam.setWeatherSensorBacklightParam(backlight.getParam())
                presenter.sendSubDeviceParam(
                    Business.mHome?.hid ?: "", mainDevice?.iotId ?: "",
                    newParam.param, subDevice
                )
            }
        } else {
            popBackStack()
        }
    }


    override fun onConnect() {}
    override fun onDisconnect() {}
    override fun onCancel() {}

    /**
     * Consumes every back press. If there are changes, a non-cancelable dialog forces a choice
     * between discarding and saving, and saving can still stop at the equal-times check. Any other
     * key returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBacklightChanged()) {
                DialogBuilder(getHostContext()).apply {
                    setContent(LocaleText.getText(StringKey.SAVE_HINT))
                    setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)
                    ) { popBackStack() }
                    setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)
                    ) { saveBacklight() }
                }.setCancelable(false)
                    .show()
                return true
            } else {
                popBackStack()
                return true
            }
        }
        return false
    }

    override fun onModeChanged(mode: Int) {

    }

    override fun onNameChanged(name: String) {}

    /**
     * Redraws every control from backlight only; originalBacklight is never shown.
     */
    fun refreshViews() {
        loadDevices()
        cbBacklight.isChecked = backlight.isTakeOn
        bsvDaytime.value = backlight.dayLevel
        bsvNight.value = backlight.nightLevel
        // dayStart and dayEnd actually hold the night start and end times.
        val dayStart = backlight.getNightStartTime(timeUnitFlag)
        val dayEnd = backlight.getNightEndTime(timeUnitFlag)
        tvNightStartTime.text = dayStart
        tvNightEndTime.text = dayEnd
        // The daytime window is the complement of the night window, so its start is the night end
        // and its end is the night start; for example, night 22:00 to 06:00 gives day 06:00 to
        // 22:00.
        tvDaytimeStartTime.text = dayEnd
        tvDaytimeEndTime.text = dayStart
    }
}
