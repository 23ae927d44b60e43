/*
 * Shows one channel of a multi-channel sensor device: its CO2 reading with warning threshold and
 * min/max values, plus temperature and humidity. onCreate parses the "id" argument into deviceId
 * and channel and looks up the sub-device and both panels in Business. initData binds every view,
 * styles the header and starts the polling thread. refreshViews re-reads Business and repaints all
 * values, colours and the background; onResume and EventBus messages on the main thread lead into
 * it. The highlight colour is used only when both the sub panel and the main panel report
 * isTakeOn; otherwise everything falls back to defaultColor.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO

import org.greenrobot.eventbus.Subscribe
import contract.SubDeviceRequestView
import app.device.hcs0530tho.ThoFragmentClickHandler
import app.device.hcs0530tho.UiTask
import app.device3.SubDeviceRequestPresenter
import app.dispatch.FragmentBackgroundTarget
import app.dispatch.PollingThread
import app.device2.ProductModels
import app.gateway.ViewHelpers
import app.hash.DeviceViewHelper
import app.sensor.actions.TouchFeedbackListener
import app.text.span.ShrinkSuperscriptSpan
import app.util3.ViewUtils
import font.FontUtils
import color.ColorUtils
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.bundle.BundleUtils
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import com.bumptech.glide.Glide
import java.math.BigDecimal
import org.greenrobot.eventbus.ThreadMode

/**
 * Presenter-backed fragment. The sub-device being shown is identified by the pair deviceId and
 * channel, and refreshViews rebuilds all the UI state from Business on each call.
 */
class HCS0530THOFragment : BaseMvpFragment<SubDeviceRequestPresenter>(), SubDeviceRequestView {

    /**
     * Stays empty when the "id" argument is missing or empty. In that case the Business lookups in
     * onCreate find no main device and the activity is finished.
     */
    var deviceId: String = ""
    /**
     * Channel number parsed from the text after the first underscore of the "id" argument. It
     * defaults to 1 when no id is given.
     */
    var channel: Int = 1

    /**
     * Refreshed from Business in onCreate and on every refreshViews call. When it is null, the
     * host activity is finished.
     */
    var subDevice: SubDevice? = null
    /**
     * Panel for this channel, fetched with the fixed extra arguments 1 and 0. Its isTakeOn flag,
     * combined with mainPanel's, decides between the online and offline layouts.
     */
    var subPanel: DevicePanel? = null
    var mainPanel: DevicePanel? = null
    /**
     * Read from the "new_device" argument. It is only used in initData to decide whether to ask
     * the presenter to retry.
     */
    var newDevice = false

    lateinit var tvTitle: TextView
    lateinit var btnSettings: ImageButton
    lateinit var btnBack: ImageButton
    lateinit var tvTemperature: TextView
    lateinit var tvHumidity: TextView
    lateinit var tvDeviceStatus: TextView
    lateinit var tvEvent: TextView
    lateinit var tvWarningValue: TextView
    lateinit var tvValue: TextView
    lateinit var tvHistory: TextView
    lateinit var tvUnit: TextView
    lateinit var tvMaxValue: TextView
    lateinit var tvMinValue: TextView
    lateinit var llContent: LinearLayout
    lateinit var clStatus: ConstraintLayout
    lateinit var clOffline: ConstraintLayout
    lateinit var bgRing: ImageView
    lateinit var ivDevice: ImageView
    lateinit var ivWarningTitle: ImageView
    lateinit var warningTextView: WarningTextView
    lateinit var lineView: View
    lateinit var tvMaxValueTitle: TextView
    lateinit var tvMinValueTitle: TextView

    /**
     * Read in the min/max branches of refreshViews. When it is set and a reading is available,
     * both the min and the max show the current concentration.
     */
    var co2AlarmFlag = false // 告警标志
    /**
     * Held as six hex digits without '#'. refreshViews replaces it only when the first
     * comma-separated part of the sub-device style has exactly six characters and Color.parseColor
     * accepts it with a '#' in front.
     */
    var highlightColor = UiConfigHolder.getUiConfig().fontStyle.digital_highlighting_device.colorBean.rgbString // 默认样式
    /**
     * Parsed from the second style part as base 16, so a part of "80" gives 128.
     */
    var highlightAlpha = 100 // 默认百分比
    /**
     * Taken from the third style part. When it is non-empty and both panels are on, it is loaded
     * as the page background.
     */
    var backgroundImageUrl = ""
    /**
     * Fallback colour used whenever either panel is missing or off. It is stored without '#' like
     * highlightColor.
     */
    val defaultColor = "CCCCCC"

    override fun getLayoutId() = R.layout.activity_device_hcs0530_tho

    /**
     * Reads btnBack, btnSettings, tvHistory and tvEvent, which are lateinit and assigned in
     * initData. Those views must therefore be bound before this runs. Each handler gets its own
     * index, 0 to 3, so that one handler type can tell the buttons apart.
     */
    override fun initView() {
        ViewUtils.setClickListener(btnBack, ThoFragmentClickHandler(this, 0))
        ViewUtils.setClickListener(btnSettings, ThoFragmentClickHandler(this, 1))
        ViewUtils.setClickListener(tvHistory, ThoFragmentClickHandler(this, 2))
        tvHistory.setOnTouchListener(TouchFeedbackListener(this, 7))
        ViewUtils.setClickListener(tvEvent, ThoFragmentClickHandler(this, 3))
    }

    /**
     * An id such as "abc_2" yields deviceId "abc" and channel 2. Both the main device and the
     * sub-device must exist in Business. Otherwise the host activity is finished and the method
     * returns before the panels are fetched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val idString = requireArguments().getString("id")
        if (idString != null && idString.isNotEmpty()) {
            deviceId = idString.split("_")[0]
            channel = idString.split("_")[1].toInt()
        }
        newDevice = requireArguments().getBoolean("new_device")

        if (Business.getMainDevice(deviceId) == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(deviceId, channel)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        } else {
            subPanel = Business.getSubDevicePanel(Business.deviceList, deviceId, channel, 1, 0)
            mainPanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
        }
    }

    /**
     * Interrupts the polling thread started in initData, so that it does not keep running after
     * the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        refreshThread.interrupt()
    }

    /**
     * Repaints every time the fragment becomes visible. Data that changed while the fragment was
     * paused therefore appears without waiting for an event.
     */
    override fun onResume() {
        super.onResume()
        refreshViews()
    }

    /**
     * The presenter is created and given this view before anything else. All lateinit views are
     * assigned here, and refreshViews and initView both dereference them.
     */
    override fun initData() {
        presenter = SubDeviceRequestPresenter()
        presenter.view = this@HCS0530THOFragment
        llContent = DeviceViewHelper.findHcs0530View(this, R.id.ll_content, "findViewById(...)")
        btnBack = DeviceViewHelper.findHcs0530View(this, R.id.btn_back, "findViewById(...)")
        tvTitle = DeviceViewHelper.findHcs0530View(this, R.id.tv_title, "findViewById(...)")
        btnSettings = DeviceViewHelper.findHcs0530View(this, R.id.btn_settings, "findViewById(...)")
        tvValue = DeviceViewHelper.findHcs0530View(this, R.id.tv_value, "findViewById(...)")
        tvUnit = DeviceViewHelper.findHcs0530View(this, R.id.tv_unit, "findViewById(...)")
        tvMinValue = DeviceViewHelper.findHcs0530View(this, R.id.tv_min_value, "findViewById(...)")
        tvMaxValue = DeviceViewHelper.findHcs0530View(this, R.id.tv_max_value, "findViewById(...)")
        DeviceViewHelper.findHcs0530View<ImageView>(this, R.id.iv_device, "findViewById(...)")
        bgRing = DeviceViewHelper.findHcs0530View(this, R.id.bg_ring, "findViewById(...)")
        clStatus = DeviceViewHelper.findHcs0530View(this, R.id.cl_status, "findViewById(...)")
        tvHistory = DeviceViewHelper.findHcs0530View(this, R.id.tv_history, "findViewById(...)")
        tvEvent = DeviceViewHelper.findHcs0530View(this, R.id.tv_event, "findViewById(...)")
        clOffline = DeviceViewHelper.findHcs0530View(this, R.id.cl_offline, "findViewById(...)")
        ivDevice = DeviceViewHelper.findHcs0530View(this, R.id.img_device, "findViewById(...)")
        tvDeviceStatus = DeviceViewHelper.findHcs0530View(this, R.id.tv_device_status, "findViewById(...)")
        tvMinValueTitle = DeviceViewHelper.findHcs0530View(this, R.id.tv_min_value_title, "findViewById(...)")
        tvMaxValueTitle = DeviceViewHelper.findHcs0530View(this, R.id.tv_max_value_title, "findViewById(...)")
        ivWarningTitle = DeviceViewHelper.findHcs0530View(this, R.id.iv_warning_title, "findViewById(...)")
        tvWarningValue = DeviceViewHelper.findHcs0530View(this, R.id.tv_warning_value, "findViewById(...)")
        warningTextView = DeviceViewHelper.findHcs0530View(this, R.id.warning_textview, "findViewById(...)")
        lineView = DeviceViewHelper.findHcs0530View(this, R.id.line_view, "findViewById(...)")
        tvTemperature = DeviceViewHelper.findHcs0530View(this, R.id.tv_temperature, "findViewById(...)")
        tvHumidity = DeviceViewHelper.findHcs0530View(this, R.id.tv_humidity, "findViewById(...)")
        UiConfigUtils.applyFontStyle(
            tvTitle, UiConfigHolder.getUiConfig().fontStyle.navigation_title_device
        )
        UiConfigUtils.applyColorFilter(
            btnBack, UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device
        )
        UiConfigUtils.applyColorFilter(
            btnSettings, UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device
        )
        FontUtils.applyLevel5TitleFont(tvHistory)
        FontUtils.applyLevel5TitleFont(tvEvent)
        tvHistory.setText(LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD))
        tvEvent.setText(LocaleText.getText(StringKey.EVENT_TITLE))
        tvDeviceStatus.setText(LocaleText.getText(StringKey.STATUS_OFFLINE))
        // A null sub-device falls back to model code 0. The bg_ring drawable is shown as a
        // placeholder until the model's small image loads.
        val model = GlobalModelUtils.findAndBindModelCode(subDevice?.modelCode ?: 0)
        Glide.with(this).checkLoad(model?.smallImage).centerCrop().placeholder(R.drawable.bg_ring)
            .into(ivDevice)
        // This local shadows the field and always looks at channel 1, whatever the channel being
        // shown. Retry is requested only when that sub-device has the sensorHws019WrfV2 product
        // code and the fragment was opened as a new device.
        val subDevice = Business.getSubDevice(deviceId, 1)
        if (subDevice != null && subDevice.pcode == ProductModels.sensorHws019WrfV2.pCode && newDevice) {
            presenter.retryLater(channel, this.deviceId)
        }
        // Started once here and stopped in onDestroy. The thread object itself is created when the
        // fragment is constructed, by the property initializer further down.
        refreshThread.start()
    }


    /**
     * Runs in three stages: re-fetch the device and panels, parse the style string, then paint
     * colours, background and values. The finish calls do not return, so painting still runs with
     * whatever subDevice and panels were last known.
     */
    fun refreshViews() {
        // 从Business获取最新的设备信息
        if (Business.getMainDevice(deviceId) == null) {
            AppUtils.getBaseActivity(this@HCS0530THOFragment)?.finish()
        } else {
            subDevice = Business.getSubDevice(deviceId, channel)
            if (subDevice == null) {
                AppUtils.getBaseActivity(this@HCS0530THOFragment)?.finish()
            } else {
                subPanel = Business.getSubDevicePanel(Business.deviceList, deviceId, channel, 1, 0)
                mainPanel = Business.getMainDevicePanel(Business.deviceList, deviceId)
            }
        }

        val args = subDevice?.style
        if (args != null && args.isNotEmpty()) {
            val argsSplit = args.split(",")
            val tag = logTag
            // A first part that is not six characters long is skipped silently. One that has six
            // characters but is not valid hex is logged and ignored.
            if (argsSplit[0].length == 6) {
                try {
                    Color.parseColor("#" + argsSplit[0])
                    highlightColor = argsSplit[0]
                } catch (ignore: IllegalArgumentException) {
                    Logger2.logError(tag, "字体颜色错误")
                }
            }
            try {
                if (argsSplit.size > 1) {
                    highlightAlpha = argsSplit[1].toInt(16)
                }
            } catch (ignore: NumberFormatException) {
                Logger2.logError(tag, "透明度值错误")
            }
            if (argsSplit.size > 2) {
                backgroundImageUrl = argsSplit[2]
            }
        }
        // Every colour below follows the same rule: highlightColor only when both panels exist and
        // both are on, and defaultColor otherwise. The CO2 warning branch further down may then
        // override the value and unit colours with orange_yellow.
        tvMaxValue.setTextColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        tvMinValue.setTextColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        tvMaxValueTitle.setTextColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        tvMinValueTitle.setTextColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        tvWarningValue.setTextColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        lineView.setBackgroundColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        tvValue.setTextColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        tvUnit.setTextColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        tvTemperature.setTextColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        tvHumidity.setTextColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        tvDeviceStatus.setTextColor(
            ColorUtils.parseColorString(
                "#",
                if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
                    if (mainPanel!!.isTakeOn) highlightColor else defaultColor
                } else defaultColor
            )
        )
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // users of the same resource. setBounds is needed because setCompoundDrawables uses the
        // bounds exactly as set.
        val dr7: Drawable = hostContext.resources
            .getDrawable(R.drawable.home_icon_device_temp).mutate()
        if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
            if (mainPanel!!.isTakeOn) {
                dr7.colorFilter = PorterDuffColorFilter(
                    ColorUtils.parseColorString(
                        "#", highlightColor
                    ), PorterDuff.Mode.SRC_IN
                )
            } else dr7.colorFilter = PorterDuffColorFilter(
                ColorUtils.parseColorString(
                    "#", defaultColor
                ), PorterDuff.Mode.SRC_IN
            )
        } else dr7.colorFilter = PorterDuffColorFilter(
            ColorUtils.parseColorString(
                "#", defaultColor
            ), PorterDuff.Mode.SRC_IN
        )
        dr7.setBounds(0, 0, dr7.minimumWidth, dr7.minimumHeight)
        tvTemperature.setCompoundDrawables(dr7, null, null, null)
        // Same tinting as the temperature icon, applied to the humidity icon next to tvHumidity.
        val dr8: Drawable = hostContext.resources
            .getDrawable(R.drawable.home_icon_device_humidity).mutate()
        if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
            if (mainPanel!!.isTakeOn) {
                dr8.colorFilter = PorterDuffColorFilter(
                    ColorUtils.parseColorString(
                        "#", highlightColor
                    ), PorterDuff.Mode.SRC_IN
                )
            } else dr8.colorFilter = PorterDuffColorFilter(
                ColorUtils.parseColorString(
                    "#", defaultColor
                ), PorterDuff.Mode.SRC_IN
            )
        } else dr8.colorFilter = PorterDuffColorFilter(
            ColorUtils.parseColorString(
                "#", defaultColor
            ), PorterDuff.Mode.SRC_IN
        )
        dr8.setBounds(0, 0, dr8.minimumWidth, dr8.minimumHeight)
        tvHumidity.setCompoundDrawables(dr8, null, null, null)
        if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
            if (mainPanel!!.isTakeOn) ivWarningTitle.setColorFilter(
                ColorUtils.parseColorString(
                    "#", highlightColor
                ), PorterDuff.Mode.SRC_IN
            ) else ivWarningTitle.setColorFilter(
                ColorUtils.parseColorString(
                    "#", defaultColor
                ), PorterDuff.Mode.SRC_IN
            )
        } else ivWarningTitle.setColorFilter(
            ColorUtils.parseColorString(
                "#", defaultColor
            ), PorterDuff.Mode.SRC_IN
        )
        if (subPanel != null && mainPanel != null && subPanel!!.isTakeOn) {
            if (mainPanel!!.isTakeOn) bgRing.setColorFilter(
                ColorUtils.parseColorString(
                    "#", highlightColor
                ), PorterDuff.Mode.SRC_IN
            ) else bgRing.setColorFilter(
                ColorUtils.parseColorString(
                    "#", defaultColor
                ), PorterDuff.Mode.SRC_IN
            )
        } else bgRing.setColorFilter(
            ColorUtils.parseColorString(
                "#", defaultColor
            ), PorterDuff.Mode.SRC_IN
        )
        // With both panels on, a non-empty backgroundImageUrl is loaded as a bitmap into
        // FragmentBackgroundTarget with index 6. An empty URL falls back to the configured device
        // background colour. If either panel is off or missing, the bg_home drawable is used.
        if (subPanel != null && mainPanel != null) {
            if (subPanel!!.isTakeOn && mainPanel!!.isTakeOn) {
                if (backgroundImageUrl.isNotEmpty()) Glide.with(this)
                    .asBitmap()
                    .checkLoad(backgroundImageUrl)
                    .into(
                        FragmentBackgroundTarget(this, 6)
                    ) else llContent.setBackgroundColor(UiConfigHolder.getUiConfig().imageStyle.img_device_background.colorBean.argb)
            } else llContent.setBackgroundResource(R.drawable.bg_home)
        } else llContent.setBackgroundResource(R.drawable.bg_home)
        // Reset on every refresh so that the warning shows only when this pass finds the
        // concentration at or above the threshold.
        warningTextView.setHighCo2WarningOn(false)
        // Celsius only when a home is loaded and its temperatureUnit is 0. A null home gives
        // Fahrenheit.
        var temperatureUnitString =
            if (Business.mHome != null && Business.mHome!!.temperatureUnit == 0) LocaleText.getText(
                StringKey.UNIT_TEMPERATURE_CELSIUS
            ) else LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        // Nothing below is repainted when subPanel is null, so the title and values keep their
        // previous text.
        if (subPanel != null) {
            val resultValue = mainPanel
            tvTitle.setText(subPanel!!.name)
            var valueAvailable = false
            val value: String
            val middleValue: String
            val minValue: String
            val maxValue: String
            // The online layout needs both the sub panel and the main panel to be on. Otherwise
            // the offline container is shown and the temperature and humidity fall back to dashes.
            if (subPanel!!.isTakeOn && resultValue != null && resultValue.isTakeOn) {
                clStatus.setVisibility(View.VISIBLE)
                clOffline.setVisibility(View.GONE)
                bgRing.setVisibility(View.VISIBLE)
                // A warning value of -1 means none is set, and the localized "none" text is shown
                // instead. The span shrinks the last three characters of the string.
                if (subPanel!!.co2WarningValue != -1) {
                    value = ViewHelpers.concatInt(subPanel!!.co2WarningValue, "PPM")
                    val ssb = SpannableString(value)
                    ssb.setSpan(
                        ShrinkSuperscriptSpan(2.0f),
                        value.length - 3,
                        value.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvWarningValue.setText(ssb)
                } else tvWarningValue.setText(LocaleText.getText(StringKey.DEVICE_BAT_NONE))
                if (subPanel!!.co2Concentration != -1) {
                    // Both values must be set. For example, a concentration of 1200 with a warning
                    // value of 1000 turns the value and unit orange_yellow and switches
                    // warningTextView on.
                    if (subPanel!!.co2WarningValue != -1 && subPanel!!.co2Concentration >= subPanel!!.co2WarningValue) {
                        val color = resources.getColor(R.color.orange_yellow)
                        tvValue.setTextColor(color)
                        tvUnit.setTextColor(color)
                        warningTextView.setHighCo2WarningOn(true)
                    }
                    tvValue.setText(subPanel!!.co2Concentration.toString())
                    // Marks that a live concentration exists. The min/max logic below uses this to
                    // choose between the current reading and "--PPM".
                    valueAvailable = true
                } else {
                    tvValue.setText("--")
                }
                // A temperature exactly equal to 32767.0f is shown as "HH" before the unit, and
                // one equal to -32768.0f as "LL". The comparisons are exact float equality.
                if (subPanel!!.displayTemperature == 32767.0f) {
                    temperatureUnitString = "HH" + temperatureUnitString
                } else if (subPanel!!.displayTemperature == -32768.0f) {
                    temperatureUnitString = "LL" + temperatureUnitString
                } else {
                    // Going through the float's string form keeps the decimal digits as printed.
                    // 23.45f becomes "23.45", which HALF_UP at one decimal rounds to 23.5.
                    var decForm =
                        BigDecimal(subPanel!!.displayTemperature.toString())
                    decForm = decForm.setScale(1, BigDecimal.ROUND_HALF_UP)
                    temperatureUnitString = decForm.toString() + temperatureUnitString
                }
                tvTemperature.setText(temperatureUnitString)

                // Humidity is printed as it is stored, with a percent sign appended.
                tvHumidity.setText(subPanel!!.humidity.toString() + "%")
            } else {
                clStatus.setVisibility(View.GONE)
                clOffline.setVisibility(View.VISIBLE)
                bgRing.setVisibility(View.VISIBLE)
                tvTemperature.setText("--$temperatureUnitString")
                tvHumidity.setText("--%")
                valueAvailable = false
            }
            // Online with a stored maximum: shows the current reading if it exceeds the stored
            // maximum, otherwise the stored maximum. A current 1500 against a stored 1200 shows
            // 1500. When offline or with no stored maximum, the current reading is shown if there
            // is one, else "--PPM".
            if (resultValue!!.isTakeOn && subPanel!!.isTakeOn && subPanel!!.maxCo2Concentration != -1) {
                if (co2AlarmFlag && valueAvailable) maxValue =
                    ViewHelpers.concatInt(subPanel!!.co2Concentration, "PPM") else {
                    maxValue = if (valueAvailable && subPanel!!.co2Concentration > subPanel!!.maxCo2Concentration) {
                        ViewHelpers.concatInt(subPanel!!.co2Concentration, "PPM")
                    } else ViewHelpers.concatInt(subPanel!!.maxCo2Concentration, "PPM")
                }
            } else maxValue = if (co2AlarmFlag && valueAvailable) {
                ViewHelpers.concatInt(subPanel!!.co2Concentration, "PPM")
            } else if (valueAvailable) {
                ViewHelpers.concatInt(subPanel!!.co2Concentration, "PPM")
            } else "--PPM"
            // The span shrinks the last three characters, which for the literal "--PPM" is the
            // unit. INCLUSIVE_EXCLUSIVE lets text inserted at the span's start take the same
            // style.
            val maxSsb = SpannableString(maxValue)
            maxSsb.setSpan(
                ShrinkSuperscriptSpan(2.0f),
                maxValue.length - 3,
                maxValue.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvMaxValue.setText(maxSsb)
            // Mirrors the maximum logic. The current reading replaces the stored minimum only when
            // it is lower; for example, 380 against a stored 400 shows 380.
            if (resultValue!!.isTakeOn && subPanel!!.isTakeOn && subPanel!!.minCo2Concentration != -1) {
                if (co2AlarmFlag && valueAvailable) minValue =
                    ViewHelpers.concatInt(subPanel!!.co2Concentration, "PPM") else {
                    minValue = if (valueAvailable && subPanel!!.co2Concentration < subPanel!!.minCo2Concentration) {
                        ViewHelpers.concatInt(subPanel!!.co2Concentration, "PPM")
                    } else {
                        ViewHelpers.concatInt(subPanel!!.minCo2Concentration, "PPM")
                    }
                }
            } else {
                minValue = if (co2AlarmFlag && valueAvailable) {
                    ViewHelpers.concatInt(subPanel!!.co2Concentration, "PPM")
                } else if (valueAvailable) {
                    ViewHelpers.concatInt(subPanel!!.co2Concentration, "PPM")
                } else "--PPM"
            }
            val minSsb = SpannableString(minValue)
            minSsb.setSpan(
                ShrinkSuperscriptSpan(2.0f),
                minValue.length - 3,
                minValue.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvMinValue.setText(minSsb)
            // Runs whether the panels are online or offline. It overwrites the warning text set in
            // the online branch, using the same value but with an INCLUSIVE_EXCLUSIVE span.
            if (subPanel!!.co2WarningValue != -1) {
                middleValue = ViewHelpers.concatInt(subPanel!!.co2WarningValue, "PPM")
                val ssb = SpannableString(middleValue)
                ssb.setSpan(
                    ShrinkSuperscriptSpan(2.0f),
                    middleValue.length - 3,
                    middleValue.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvWarningValue.setText(ssb)
            } else tvWarningValue.setText(LocaleText.getText(StringKey.DEVICE_BAT_NONE))
        }
    }

    /**
     * Delivered on the main thread. Only messages that BundleUtils.checkTarget matches with the
     * keys "msg" and "multi" are handled. Both status-update actions post UiTask index 0, the
     * home-fragment update posts index 1, and every other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        if (BundleUtils.checkTarget(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> runOnUi(
                    UiTask(this@HCS0530THOFragment, 0)
                )

                Action.UPDATE_HOME_FRAGMENT -> runOnUi(UiTask(this@HCS0530THOFragment, 1))

                else -> {}
            }
        }
    }

    /**
     * Built when the fragment is constructed, using index 2 of PollingThread. It is started in
     * initData and interrupted in onDestroy.
     */
    val refreshThread = PollingThread(this@HCS0530THOFragment, 2)

    companion object {
        const val defaultIndex = 0
    }
}
