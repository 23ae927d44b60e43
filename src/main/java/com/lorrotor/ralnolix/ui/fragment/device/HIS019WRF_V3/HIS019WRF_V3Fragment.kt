/*
 * Shows one sensor sub-device (address 1) of a main device: temperature with recorded highs and
 * lows, humidity, air pressure, a comfort index, threshold warnings, and water usage from a flow
 * device reached through a linked controller. refreshViews runs on resume and on "multi" event-bus
 * messages. It first calls loadDeviceData to reread devices and panels from Business, then
 * applyTextColors for the base tint and background, then fills each value, recoloring tripped
 * readings with the alarm color, and ends with updateWaterUsage. flowDeviceAddr, flushSubDevice
 * and flushEnabled carry state from loading to drawing, and a PollingThread runs only while the
 * flow device's water switch is on.
 */
package com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3

import app.action.ControllerTabTouchListener
import app.action.HistoryClickHandler
import org.greenrobot.eventbus.Subscribe
import app.gateway.ViewHelpers
import contract.ServiceClientView
import app.device2.EventTypes
import app.device2.ProductModels
import app.dialog.SubDeviceDialog
import app.dispatch.FragmentBackgroundTarget
import app.dispatch.PollingThread
import errors.ExceptionFormatter
import app.text2.ViewUtils.applyLevel5TitleFont
import app.device3.DispatchConsumer
import app.device3.RecordDataHandler
import app.device3.ServiceClientPresenterB
import app.android.ProviderFactory
import app.text.span.RatioSuperscriptSpan
import app.util2.AppUtils
import app.util2.DeviceUpgradeHelper
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.SharedState
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyColorFilter
import app.util2.applyFontStyle
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.FlushBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.WarningBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.WarningTextView
import com.lorrotor.ralnolix.ui.widget.WeatherIndexView
import com.bumptech.glide.Glide
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Views are lateinit and bound in initData; any method that reads them, including initView,
 * applyTextColors and refreshViews, throws UninitializedPropertyAccessException if it runs before
 * that binding.
 */
class HIS019WRF_V3Fragment : BaseMvpFragment<ServiceClientPresenterB>(), ServiceClientView {
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    /**
     * Controller sub-device taken from the sensor's linked controllers whose panel model code
     * matches thermostatHtv113FrfV4; while it is null, updateWaterUsage shows dashes and the
     * polling thread is not started.
     */
    var flushSubDevice: SubDevice? = null
    var mainDevicePanel: DevicePanel? = null
    var subDevicePanel: DevicePanel? = null
    lateinit var contentLayout: LinearLayout
    /**
     * Created the first time the main panel reports isTakeOn, so requestUpgrade runs at most once
     * per fragment instance.
     */
    var takeOnController: DeviceUpgradeHelper? = null
    lateinit var backButton: ImageButton
    lateinit var titleText: TextView
    lateinit var settingsButton: ImageButton
    lateinit var airPressureIcon: ImageView
    lateinit var nameText: TextView
    lateinit var devicesText: TextView
    lateinit var comfortIndexView: WeatherIndexView
    lateinit var historyText: TextView
    lateinit var bigTempText: TextView
    lateinit var tempTrendIcon: ImageView
    lateinit var tempUnitText: TextView
    lateinit var humidityTrendIcon: ImageView
    lateinit var smallTempText: TextView
    lateinit var highTempText: TextView
    lateinit var bigHumidityText: TextView
    lateinit var highTempTitleText: TextView
    lateinit var humidityUnitText: TextView
    lateinit var lowTempText: TextView
    lateinit var airPressureUnitText: TextView
    lateinit var lowTempTitleText: TextView
    lateinit var highHumidityText: TextView
    lateinit var highHumidityTitleText: TextView
    lateinit var lowHumidityText: TextView
    lateinit var lowHumidityTitleText: TextView
    lateinit var warningTextView: WarningTextView
    lateinit var nextFlushingText: TextView
    lateinit var nextFlushingValText: TextView
    lateinit var totalUsageText: TextView
    lateinit var totalUsageValText: TextView
    /**
     * Started in refreshViews while the flow device's water switch is on. It is interrupted and
     * cleared when the switch is off, when the main panel is not isTakeOn, and in onDestroy.
     */
    var flushThread: PollingThread? = null
    var lastRefreshTime: Long = 0L
    var progressDialog: SubDeviceDialog? = null
    /**
     * Baseline subtracted from the flow panel's totalWaterUsage; it starts at 0 and is set back to
     * 0 whenever it exceeds the current total.
     */
    var lastTotalWaterUsage: Float = 0f
    /**
     * Address of the flow device named by the controller's flush parameter, or 0 for none.
     * loadDeviceData compares a new address with this one to decide whether to request record
     * data, and the DELETE_HTV113FRF_V4 event zeroes it so the next load counts as a change.
     */
    var flowDeviceAddr: Int = 0
    /**
     * Copied from the controller's flush parameter; while it is true, the next-flush text shows
     * dashes.
     */
    var flushEnabled: Boolean = false
    lateinit var airPressureText: TextView
    var mainDeviceId: String = ""
    /**
     * Address of the sensor sub-device this screen shows, used for both the sub-device lookup and
     * its panel lookup.
     */
    val subDeviceAddr = 1
    /**
     * Hex color without '#'. It is replaced by the first part of mainDevice.style when that part
     * parses as a color, and it is used as the tint only while the main panel is isTakeOn.
     */
    var colorRgb: String = UiConfigHolder.getUiConfig().fontStyle.digital_highlighting_device.colorBean.rgbString
    var backgroundImageUrl: String = ""
    /**
     * Parsed as hex from the second part of mainDevice.style; for example, "64" gives 100.
     */
    var transparency: Int = 100
    /**
     * Hex tint, without '#', used whenever the main panel is not isTakeOn.
     */
    val defaultColor = "CCCCCC"
    /**
     * ARGB color that refreshViews places over the base tint on any reading that trips a warning.
     */
    val alarmColor = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon.colorBean.argb
    val lock = Any()

    /**
     * Handles event-bus messages whose mode is "multi"; the listed actions redraw the screen, and
     * all other actions and modes are ignored. DELETE_HTV113FRF_V4 zeroes flowDeviceAddr first, so
     * the reload inside refreshViews sees the flow address as changed and requests record data
     * again if a flow device is still linked.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if ("multi" == msg.mode) {
            when (msg.action) {
                Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE -> {
                    refreshViews()
                }

                Action.UPDATE_HOME_FRAGMENT -> {
                    refreshViews()
                }

                Action.DELETE_HTV113FRF_V4 -> {
                    flowDeviceAddr = 0
                    refreshViews()
                }

                else -> {
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.weather_station_hcs014arf_rf_fragment3

    /**
     * Binds one HistoryClickHandler per control, told apart by the indexes 0 to 3, plus touch
     * listeners on the two tab texts with indexes 0 and 1.
     */
    override fun initView() {
        ViewHelpers.setClickListener(backButton, HistoryClickHandler(this, 0))
        ViewHelpers.setClickListener(settingsButton, HistoryClickHandler(this, 1))
        ViewHelpers.setClickListener(devicesText, HistoryClickHandler(this, 2))
        ViewHelpers.setClickListener(historyText, HistoryClickHandler(this, 3))
        devicesText.setOnTouchListener(ControllerTabTouchListener(this, 0))
        historyText.setOnTouchListener(ControllerTabTouchListener(this, 1))
    }

    /**
     * Reads the main device id from the "MID" argument, defaulting to an empty string, and loads
     * device data at once; loadDeviceData touches no views, so it can run before the layout
     * exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainDeviceId = requireArguments().getString("MID", "")
        loadDeviceData()
    }

    /**
     * 当 Fragment 实例销毁时调用
     */
    override fun onDestroy() {
        super.onDestroy()
        // Polling is stopped and the dialog dropped before the view checks; the isInitialized
        // guards cover the case where initData never bound those views.
        flushThread?.interrupt()
        flushThread = null
        progressDialog?.dismiss()
        progressDialog = null
        try {
            if (::warningTextView.isInitialized) {
                warningTextView.resetHints()
            }
            if (::comfortIndexView.isInitialized) {
                comfortIndexView.stopSmoothing()
            }
        } catch (e: UninitializedPropertyAccessException) {
            Logger2.logError(TAG, ExceptionFormatter.format(e))
        }
    }

    override fun onPause() {
        super.onPause()
        synchronized(lock) {

        }
    }

    /**
     * 当 Fragment 可见且用户交互时调用
     */
    override fun onResume() {
        // Labels are reread from LocaleText on each resume, and then refreshViews redraws every
        // value.
        super.onResume()
        devicesText.text = LocaleText.getText(StringKey.SUB_DEVICE_MANAGE)
        historyText.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        highTempTitleText.text = LocaleText.getText(StringKey.COMMON_MAX)
        lowTempTitleText.text = LocaleText.getText(StringKey.COMMON_MIN)
        highHumidityTitleText.text = LocaleText.getText(StringKey.COMMON_MAX)
        lowHumidityTitleText.text = LocaleText.getText(StringKey.COMMON_MIN)
        refreshViews()
    }

    override fun initData() {
        // Binds every lateinit view. This must happen before initView, onResume or refreshViews,
        // because each of them reads these fields.
        contentLayout = requireView().findViewById(R.id.content_layout)
        backButton = requireView().findViewById(R.id.back_image_button)
        titleText = requireView().findViewById(R.id.title_text)
        settingsButton = requireView().findViewById(R.id.settings_image_button)
        nameText = requireView().findViewById(R.id.name_text)
        comfortIndexView = requireView().findViewById(R.id.comfort_index_view)
        bigTempText = requireView().findViewById(R.id.big_temp_text)
        tempUnitText = requireView().findViewById(R.id.temperature_unit_text)
        smallTempText = requireView().findViewById(R.id.small_temp_text)
        bigHumidityText = requireView().findViewById(R.id.big_humidity_text)
        humidityUnitText = requireView().findViewById(R.id.humidity_unit_text)
        airPressureUnitText = requireView().findViewById(R.id.airPressureUnitText)
        airPressureText = requireView().findViewById(R.id.airPressureText)
        airPressureIcon = requireView().findViewById(R.id.airPressureIcon)
        devicesText = requireView().findViewById(R.id.device_settings_text)
        historyText = requireView().findViewById(R.id.history_records_text)
        tempTrendIcon = requireView().findViewById(R.id.temperature_trend_icon)
        humidityTrendIcon = requireView().findViewById(R.id.humidity_trend_icon)
        highTempText = requireView().findViewById(R.id.high_temp_text)
        highTempTitleText = requireView().findViewById(R.id.high_temp_title_text)
        lowTempText = requireView().findViewById(R.id.low_temp_text)
        lowTempTitleText = requireView().findViewById(R.id.low_temp_title_text)
        highHumidityText = requireView().findViewById(R.id.high_humidity_text)
        highHumidityTitleText = requireView().findViewById(R.id.high_humidity_title_text)
        lowHumidityText = requireView().findViewById(R.id.low_humidity_text)
        lowHumidityTitleText = requireView().findViewById(R.id.low_humidity_title_text)
        warningTextView = requireView().findViewById(R.id.warning_text_view)
        nextFlushingText = requireView().findViewById(R.id.nextFlushingText)
        totalUsageText = requireView().findViewById(R.id.totalUsageText)
        nextFlushingValText = requireView().findViewById(R.id.nextFlushingValText)
        totalUsageValText = requireView().findViewById(R.id.totalUsageValText)

        // Applies the configured fonts and icon tints; the colors of the value texts are set later
        // by applyTextColors.
        titleText.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.navigation_title_device)
        backButton.applyColorFilter(UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device)
        settingsButton.applyColorFilter(UiConfigHolder.getUiConfig().imageStyle.img_important_icon_device)
        applyLevel5TitleFont(devicesText)
        applyLevel5TitleFont(historyText)

        nextFlushingValText.text = LocaleText.getText(StringKey.DEVICE_FLUSHING_NEXT)
        totalUsageValText.text = LocaleText.getText(StringKey.DEVICE_FLUSHING_TOTAL)
        // Loading draws nothing, so these values appear on screen only at the next refreshViews.
        loadDeviceData()
        val mHome = Business.mHome
        // A home with coordinates other than 0,0 has a location; otherwise hint the user
        if (mHome?.lon != null && mHome.lat != null) {
            if (mHome.lat != 0 || mHome.lon != 0) {
                return
            }
        }
        // This line is reached when there is no home, when a coordinate is missing, or when the
        // home sits at exactly 0,0. The hint shows only when SharedState.instance.count is not 0.
        if (SharedState.instance.count != 0) {
            AppUtils.showToast(LocaleText.getText(StringKey.NO_LOCATION_HINT))
        }
    }

    /**
     * Replaces the presenter and binds it to this fragment. It then rereads the main device, the
     * sensor sub-device and both panels from Business, and scans the sensor's linked controllers
     * for flush settings.
     */
    fun loadDeviceData() {
        presenter = ServiceClientPresenterB()
        presenter.view = this
        mainDevice = Business.getMainDevice(mainDeviceId)
        // Without a main device the host activity is finished and nothing below runs, so the other
        // fields keep their values from the previous load.
        if (mainDevice == null) {
            Logger2.logError(TAG, "mainDevice == null")
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mainDeviceId, subDeviceAddr)
        mainDevicePanel = Business.getMainDevicePanel(Business.deviceList, mainDeviceId)
        subDevicePanel = Business.getSubDevicePanel(Business.deviceList, mainDeviceId, subDeviceAddr, 1, 0)
        if (mainDevicePanel?.isTakeOn == true) {
            if (takeOnController == null) {
                takeOnController = DeviceUpgradeHelper()
                takeOnController?.requestUpgrade(mainDeviceId, 0, activity as RalnoLixBaseActivity, ProviderFactory(2))
            }
        }
        // Local wall-clock time in the default time zone, sent as the request date.
        val currentDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

        // A null sub-device gives an empty list, which skips the scan.
        val linkFlusherList = subDevice?.getV2WeatherStationLinkedControllers(true) ?: arrayListOf()

        for (index in linkFlusherList.indices) {
            val module = linkFlusherList[index]
            val modulePanel = module.panel
            // Only controllers whose panel model code matches thermostatHtv113FrfV4 count. When
            // several match, the last one in the list decides flushSubDevice, flushEnabled and
            // flowDeviceAddr.
            if (modulePanel?.modelCode == ProductModels.thermostatHtv113FrfV4.modelCode) {
                flushSubDevice = Business.getSubDevice(mainDeviceId, module.addr)
                flushSubDevice?.let {
                    // Reads the flush parameter of port 1; a default FlushBean is used when
                    // parsing yields null.
                    val flushParam = FlushBean.getFlushParam(it.getWaterFlushParamByPort(1)) ?: FlushBean()
                    flushEnabled = flushParam.enable
                    var needRequest = false
                    // A non-zero flowDevice names the flow device address. If Business has no such
                    // sub-device, the old flowDeviceAddr is kept and no request is made; a zero
                    // clears the address.
                    if (flushParam.flowDevice != 0) {
                        val flowDevice = Business.getSubDevice(mainDeviceId, flushParam.flowDevice)
                        if (flowDevice != null) {
                            needRequest = (flowDeviceAddr != flowDevice.addr)
                            flowDeviceAddr = flowDevice.addr
                        }
                    } else {
                        flowDeviceAddr = 0
                    }

                    // Requests the record data of the flow device when its address changed
                    if (needRequest) {
                        // Builds a JSON body holding MID, the current date and one "sub" entry
                        // whose "a" is the flow device address, with the field list [14] and the
                        // port list [1]. It is sent through the presenter's client.
                        val recordPresenter = presenter
                        val fieldArray = JSONArray()
                        fieldArray.put(14)
                        val portArray = JSONArray()
                        portArray.put(1)
                        val rangeArray = JSONArray()
                        val subObject = JSONObject()
                        subObject.put("a", flowDeviceAddr)
                        subObject.put("d", 0)
                        subObject.put("f", fieldArray)
                        subObject.put("h", 0)
                        subObject.put("m", 1)
                        subObject.put("p", portArray)
                        subObject.put("r", rangeArray)
                        subObject.put("y", 0)
                        val subArray = JSONArray()
                        subArray.put(subObject)
                        val requestObject = JSONObject()
                        requestObject.put("MID", mainDeviceId)
                        requestObject.put("date", currentDateTime)
                        requestObject.put("sub", subArray)
                        val body: RequestBody = requestObject.toString()
                            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                        // Subscribed with two DispatchConsumers wrapping RecordDataHandlers for
                        // the presenter; RxJava passes results to the first and errors to the
                        // second. view was set to this fragment earlier in this method, so the !!
                        // and the cast hold.
                        recordPresenter.client.getRecordData(body)
                            .compose(RxScheduler.Obs_local_io_main())
                            .`as`((recordPresenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                            .subscribe(
                                DispatchConsumer(4, RecordDataHandler(recordPresenter, 0)),
                                DispatchConsumer(5, RecordDataHandler(recordPresenter, 2))
                            )
                    }
                }
            }
        }
    }

    /**
     * Parses mainDevice.style as comma-separated parts: color, transparency, background URL. For
     * example, "FF8800,64,x" gives colorRgb FF8800, transparency 100 and backgroundImageUrl x. A
     * bad color part is logged and the previous colorRgb stays, and parts that are missing leave
     * their fields unchanged. The method then tints every value text and icon and picks the
     * background.
     */
    fun applyTextColors() {
        val style = mainDevice?.style ?: ""
        if (style.isNotEmpty()) {
            val styleArr = style.split(",")
            try {
                Color.parseColor("#" + styleArr[0])
                colorRgb = styleArr[0]
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }
            try {
                if (styleArr.size > 1) transparency = styleArr[1].toInt(16)
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            if (styleArr.size > 2) {
                backgroundImageUrl = styleArr[2]
            }
        }
        var tintColorPor: PorterDuffColorFilter? = null

        // The tint is colorRgb while the main panel is isTakeOn and defaultColor otherwise.
        val tintColor = Color.parseColor(
            "#" + if (mainDevicePanel?.isTakeOn == true) {
                colorRgb
            } else {
                defaultColor
            }
        )
        bigTempText.setTextColor(tintColor)
        smallTempText.setTextColor(tintColor)
        tempUnitText.setTextColor(tintColor)
        bigHumidityText.setTextColor(tintColor)
        humidityUnitText.setTextColor(tintColor)
        airPressureText.setTextColor(tintColor)
        airPressureUnitText.setTextColor(tintColor)
        highTempText.setTextColor(tintColor)
        highTempTitleText.setTextColor(tintColor)
        lowTempText.setTextColor(tintColor)
        lowTempTitleText.setTextColor(tintColor)
        highHumidityText.setTextColor(tintColor)
        highHumidityTitleText.setTextColor(tintColor)
        lowHumidityText.setTextColor(tintColor)
        lowHumidityTitleText.setTextColor(tintColor)
        nextFlushingText.setTextColor(tintColor)
        totalUsageText.setTextColor(tintColor)
        nextFlushingValText.setTextColor(tintColor)
        totalUsageValText.setTextColor(tintColor)
        // SRC_IN keeps each icon's shape and replaces its colors with the tint; refreshViews may
        // later swap some icons to alarmColor.
        tintColorPor = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        airPressureIcon.colorFilter = tintColorPor
        tempTrendIcon.colorFilter = tintColorPor
        humidityTrendIcon.colorFilter = tintColorPor
        if (mainDevicePanel?.isTakeOn == true && mainDevicePanel?.isTakeOn == true) {
            if (backgroundImageUrl.isNotEmpty()) {
                // A style URL is loaded as a bitmap into FragmentBackgroundTarget; without one,
                // the configured device background color fills the layout.
                Glide.with(this).asBitmap().checkLoad(backgroundImageUrl)
                    .into(FragmentBackgroundTarget(this, 10))
            } else {
                contentLayout.setBackgroundColor(
                    UiConfigHolder.getUiConfig().imageStyle.img_device_background.colorBean.argb
                )
            }
        } else {
            // When the main panel is not isTakeOn, the fixed bg_device drawable is used whatever
            // the style says.
            contentLayout.setBackgroundResource(R.drawable.bg_device)
        }
    }

    /**
     * Fills total usage and next flush from the flow device panel at flowDeviceAddr. Both show
     * "--" when there is no linked controller, when no panel exists at that address, or when the
     * main or flow panel is not isTakeOn.
     */
    fun updateWaterUsage() {
        if (flushSubDevice == null) {
            nextFlushingText.text = "--"
            totalUsageText.text = "--"
        } else {
            val panel = Business.getSubDevicePanel(
                Business.deviceList,
                mainDeviceId,
                flowDeviceAddr,
                1, 0
            )
            if (panel == null) {
                nextFlushingText.text = "--"
                totalUsageText.text = "--"
            } else {
                // The unit is the UNIT_CAPACITY_L text when the home's volumeUnit is 0, and the
                // gallon text otherwise or when there is no home. It is placed before the number,
                // as in "L12.35".
                val volumeUnit = Business.mHome?.let {
                    if (it.volumeUnit == 0) LocaleText.getText(StringKey.UNIT_CAPACITY_L)
                    else LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)
                } ?: LocaleText.getText(StringKey.UNIT_CAPACITY_GAL)

                val pump = Business.getSubDevicePanel(Business.deviceList, mainDeviceId, flowDeviceAddr, 1, 0)
                val totalUsageDesc = if (mainDevicePanel?.isTakeOn == true && pump?.isTakeOn == true) {
                    // A value of -1 in either the total or the baseline yields "--". Usage is
                    // total minus baseline, rounded half up, with scale 2 while (baseline / 10) *
                    // 0.2642 is below 10 and scale 1 otherwise. Example: a total of 12.345 with
                    // baseline 0 gives 0 < 10, so scale 2 and the text 12.35. A baseline of 400
                    // gives 10.568, so scale 1.
                    if (panel.totalWaterUsage != -1f
                        && lastTotalWaterUsage != -1f
                    ) {
                        // A total below the baseline resets the baseline, so the shown usage
                        // becomes the whole total instead of a negative number.
                        if (lastTotalWaterUsage > panel.totalWaterUsage) {
                            lastTotalWaterUsage = 0f
                        }
                        val scale = if ((lastTotalWaterUsage / 10f) * 0.2642f < 10f) 2 else 1
                        "${volumeUnit}${BigDecimal((panel.totalWaterUsage - lastTotalWaterUsage).toString()).setScale(scale, BigDecimal.ROUND_HALF_UP).toFloat()}"
                    } else {
                        "--"
                    }
                } else "--"
                totalUsageText.text = totalUsageDesc
                // Next flush shows the panel's totalResetUsage only while flushing is not enabled
                // and the value is not -1; any other negative value is shown as 0.
                nextFlushingText.text = if (mainDevicePanel?.isTakeOn == true && pump?.isTakeOn == true
                    && panel.totalResetUsage != -1f && !flushEnabled
                ) {
                    val totalResetUsage = if (panel.totalResetUsage < 0f) { 0f } else panel.totalResetUsage
                    "${volumeUnit}${totalResetUsage}"
                } else "--"
            }
        }
        (bigHumidityText.parent as? ViewGroup)?.requestLayout()
        (totalUsageText.parent as? ViewGroup)?.requestLayout()
        (nextFlushingText.parent as? ViewGroup)?.requestLayout()
    }

    /**
     * Reloads data, resets the base colors, and then draws each reading. Order matters:
     * applyTextColors must run before the alarm branches, which set alarmColor on top of it.
     * updateWaterUsage runs last, so its texts replace the dashes set in the branch where the main
     * panel is not isTakeOn.
     */
    fun refreshViews() {
        loadDeviceData()
        applyTextColors()
        // Only an explicit false hides the pressure views; a missing sub-device leaves them
        // visible.
        if (subDevice?.sensorAirPressureFunc == false) {
            airPressureIcon.visibility = View.GONE
            airPressureText.visibility = View.GONE
            airPressureUnitText.visibility = View.GONE
        } else {
            airPressureIcon.visibility = View.VISIBLE
            airPressureText.visibility = View.VISIBLE
            airPressureUnitText.visibility = View.VISIBLE
        }
        // The title is the main device name. An empty name falls back to displayModel, and an
        // empty displayModel falls back to model. A null name or a null displayModel leaves the
        // title empty.
        titleText.text = mainDevice?.name?.let { name ->
            if (name.isEmpty()) {
                mainDevice?.displayModel?.let { displayModel ->
                    if (displayModel.isEmpty()) mainDevice?.model ?: "" else displayModel
                }
            } else name
        }
        nameText.text = subDevice?.displayName
        // Celsius text when temperatureUnit is 0; Fahrenheit text otherwise or when there is no
        // home.
        val tempUnitStr = Business.mHome?.let {
            if (it.temperatureUnit == 0) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
            else LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        } ?: LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        val panel = subDevicePanel
        // Without a sensor panel, every value shows dashes in the else branch near the end.
        if (panel != null) {
            val warningParam = subDevice?.getWeatherSensorWarningParam() ?: ""
            val param = WarningBean.getWarningBeanByParam(warningParam)
            // Hints are cleared before the warning texts and flags are set again, so warnings from
            // an earlier refresh do not linger.
            warningTextView.resetHints()
            val highTempWarning = subDevice?.getWarningTextByCode(EventTypes.highTemperatureWarning.code) ?: ""
            warningTextView.DEVICE_TEXT_HIGH_TEMP = highTempWarning
            val lowTempWarning = subDevice?.getWarningTextByCode(EventTypes.lowTemperatureWarning.code) ?: ""
            warningTextView.DEVICE_TEXT_LOW_TEMP = lowTempWarning
            val freezeTempWarning = subDevice?.getWarningTextByCode(EventTypes.freeze.code) ?: ""
            warningTextView.DEVICE_TEXT_FREEZE_TEMP = freezeTempWarning
            val highHumidityWarning = subDevice?.getWarningTextByCode(EventTypes.highHumidity.code) ?: ""
            warningTextView.DEVICE_TEXT_HIGH_HUMIDITY = highHumidityWarning
            val lowHumidityWarning = subDevice?.getWarningTextByCode(EventTypes.lowHumidity.code) ?: ""
            warningTextView.DEVICE_TEXT_LOW_HUMIDITY = lowHumidityWarning
            tempUnitText.text = tempUnitStr

            // True only while a numeric temperature is on screen. The max and min texts use it to
            // decide whether the live reading may replace or stand in for the recorded value.
            var temperatureD = false
            if (mainDevicePanel?.isTakeOn == true) {
                val pump = Business.getSubDevicePanel(Business.deviceList, mainDeviceId, flowDeviceAddr, 1, 0)
                // Polling needs the flow panel's water switch on, a linked controller, and a
                // non-zero flow address.
                if (pump?.getWaterSwitch() == true && flushSubDevice != null && flowDeviceAddr != 0) {
                    // A new PollingThread is made only when none exists or the old one has ended,
                    // so repeated refreshes keep a single thread running.
                    if (flushThread == null || flushThread?.isAlive != true) {
                        flushThread?.interrupt()
                        flushThread = null
                        flushThread = PollingThread(this, 6)
                        flushThread?.start()
                    }
                } else {
                    flushThread?.interrupt()
                    flushThread = null
                }
                // Trend 2 shows ic_development_24_dp, trend 3 shows ic_decline_24_dp, and any
                // other value hides the icon.
                when (subDevicePanel?.temperatureTrend) {
                    2 -> {
                        tempTrendIcon.visibility = View.VISIBLE
                        tempTrendIcon.setImageResource(R.drawable.ic_development_24_dp)
                    }

                    3 -> {
                        tempTrendIcon.visibility = View.VISIBLE
                        tempTrendIcon.setImageResource(R.drawable.ic_decline_24_dp)
                    }

                    else -> tempTrendIcon.visibility = View.GONE
                }
                // A reading of 32767 shows "HH" and can raise the high warning. A reading of
                // -32768 shows "LL" and can raise the low and freeze warnings. Neither counts as a
                // numeric reading.
                when (panel.displayTemperature) {
                    32767f -> {
                        bigTempText.text = "HH"
                        smallTempText.text = ""
                        if (param.isHighTempOn) {
                            warningTextView.setHighTempWarningOn(true)
                            bigTempText.setTextColor(alarmColor)
                            smallTempText.setTextColor(alarmColor)
                            tempTrendIcon.setColorFilter(alarmColor)
                            tempUnitText.setTextColor(alarmColor)
                        }
                        temperatureD = false
                    }

                    -32768f -> {
                        bigTempText.text = "LL"
                        smallTempText.text = ""
                        if (param.isLowTempOn) {
                            warningTextView.setLowTempWarningOn(true)
                            bigTempText.setTextColor(alarmColor)
                            smallTempText.setTextColor(alarmColor)
                            tempTrendIcon.setColorFilter(alarmColor)
                            tempUnitText.setTextColor(alarmColor)
                        }
                        if (param.isFreezeOn) {
                            warningTextView.setFreezeWarningOn(true)
                            bigTempText.setTextColor(alarmColor)
                            smallTempText.setTextColor(alarmColor)
                            tempTrendIcon.setColorFilter(alarmColor)
                            tempUnitText.setTextColor(alarmColor)
                        }
                        temperatureD = false
                    }

                    else -> {
                        // The reading and all thresholds are rounded half up to one decimal before
                        // they are compared. Example: 35.04 becomes 35.0, so a high threshold of
                        // 35.0 fires the high warning. A reading of -3.5 splits into "-3" and
                        // ".5".
                        val displayTemp = panel.displayTemperature.formatFloat().toFloat()
                        val highTemp = param.displayHighTemp.formatFloat().toFloat()
                        val lowTemp = param.displayLowTemp.formatFloat().toFloat()
                        val freezeTemp = param.displayFreezeTemp.formatFloat().toFloat()
                        val displayTempStr = displayTemp.toString()
                        // Integer part in the big text, the last decimal with its point in the small text
                        bigTempText.text = displayTempStr.substring(0, displayTempStr.length - 2)
                        smallTempText.text = displayTempStr.substring(displayTempStr.length - 2, displayTempStr.length)
                        // All three comparisons are inclusive, and each tripped warning recolors
                        // the same four views.
                        if (param.isHighTempOn && displayTemp >= highTemp) {
                            warningTextView.setHighTempWarningOn(true)
                            bigTempText.setTextColor(alarmColor)
                            smallTempText.setTextColor(alarmColor)
                            tempTrendIcon.setColorFilter(alarmColor)
                            tempUnitText.setTextColor(alarmColor)
                        }
                        if (param.isLowTempOn && displayTemp <= lowTemp) {
                            warningTextView.setLowTempWarningOn(true)
                            bigTempText.setTextColor(alarmColor)
                            smallTempText.setTextColor(alarmColor)
                            tempTrendIcon.setColorFilter(alarmColor)
                            tempUnitText.setTextColor(alarmColor)
                        }
                        if (param.isFreezeOn && displayTemp <= freezeTemp) {
                            warningTextView.setFreezeWarningOn(true)
                            bigTempText.setTextColor(alarmColor)
                            smallTempText.setTextColor(alarmColor)
                            tempTrendIcon.setColorFilter(alarmColor)
                            tempUnitText.setTextColor(alarmColor)
                        }
                        temperatureD = true
                    }
                }
            } else {
                // When the main panel is not isTakeOn: dashes, all temperature warnings off, and
                // polling stopped.
                bigTempText.text = "--"
                smallTempText.text = ""
                nextFlushingText.text = "--"
                totalUsageText.text = "--"
                warningTextView.setHighTempWarningOn(false)
                warningTextView.setLowTempWarningOn(false)
                warningTextView.setFreezeWarningOn(false)
                flushThread?.interrupt()
                flushThread = null
                temperatureD = false
            }
            // For the recorded max, 32767 and -32768 show "HH" and "LL". A live reading above the
            // stored max is shown instead, so the max never shows below it. With maxTemperature
            // 5000 the branch below applies, and it can show the reading only while isTakeOn,
            // because temperatureD is set only there. Example: a max of 28.0 with a reading of
            // 29.3 shows 29.3 followed by the unit.
            val highTempValue = if (this.mainDevicePanel?.isTakeOn == true && panel.maxTemperature != 5000f) {
                if (panel.maxTemperature == 32767f) {
                    "HH"
                } else if (panel.maxTemperature == -32768f) {
                    "LL"
                } else if (temperatureD && panel.displayTemperature > panel.maxTemperature) {
                    "${BigDecimal(panel.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnitStr"
                } else {
                    "${BigDecimal(panel.maxTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnitStr"
                }
            } else if (temperatureD && panel.displayTemperature != 5000f) {
                "${BigDecimal(panel.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnitStr"
            } else {
                "--$tempUnitStr"
            }
            // Only values that carry the unit get spans, so "HH" and "LL" stay plain text.
            if (highTempValue.contains(tempUnitStr)) {
                highTempText.setText(buildDigitSpans(highTempValue), TextView.BufferType.SPANNABLE)
            } else {
                highTempText.text = highTempValue
            }

            // Same rules as the max, mirrored: a live reading below the stored min replaces it.
            val lowTempValue = if (this.mainDevicePanel?.isTakeOn == true && panel.minTemperature != 5000f) {
                if (panel.minTemperature == 32767f) {
                    "HH"
                } else if (panel.minTemperature == -32768f) {
                    "LL"
                } else if (temperatureD && panel.displayTemperature < panel.minTemperature) {
                    "${BigDecimal(panel.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnitStr"
                } else {
                    "${BigDecimal(panel.minTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnitStr"
                }
            } else if (temperatureD && panel.displayTemperature != 5000f) {
                "${BigDecimal(panel.displayTemperature.toString()).setScale(1, BigDecimal.ROUND_HALF_UP)}$tempUnitStr"
            } else {
                "--$tempUnitStr"
            }
            if (lowTempValue.contains(tempUnitStr)) {
                lowTempText.setText(buildDigitSpans(lowTempValue), TextView.BufferType.SPANNABLE)
            } else {
                lowTempText.text = lowTempValue
            }

            var humidityD = false
            // A humidity of -1, or a main panel that is not isTakeOn, gives dashes and clears both
            // humidity warnings.
            if (this.mainDevicePanel?.isTakeOn == true && panel.humidity != -1) {
                bigHumidityText.text = panel.humidity.toString()
                when (this.subDevicePanel?.humidityTrend) {
                    2 -> {
                        humidityTrendIcon.visibility = View.VISIBLE
                        humidityTrendIcon.setImageResource(R.drawable.ic_development_24_dp)
                    }
                    3 -> {
                        humidityTrendIcon.visibility = View.VISIBLE
                        humidityTrendIcon.setImageResource(R.drawable.ic_decline_24_dp)
                    }
                    else -> {
                        humidityTrendIcon.visibility = View.GONE
                    }
                }
                // Thresholds are converted with toInt and compared inclusively; for example, a
                // threshold of 70 fires at a humidity of 70.
                if (param.isHighHumidityOn && panel.humidity >= param.highHumidity.toInt()) {
                    warningTextView.setHighHumidityWarningOn(true)
                    bigHumidityText.setTextColor(alarmColor)
                    humidityUnitText.setTextColor(alarmColor)
                    humidityTrendIcon.setColorFilter(alarmColor)
                }
                if (param.isLowHumidityOn && panel.humidity <= param.lowHumidity.toInt()) {
                    warningTextView.setLowHumidityWarningOn(true)
                    bigHumidityText.setTextColor(alarmColor)
                    humidityUnitText.setTextColor(alarmColor)
                    humidityTrendIcon.setColorFilter(alarmColor)
                }
                humidityD = true
            } else {
                bigHumidityText.text = "--"
                if (this.mainDevicePanel?.isTakeOn != true) {
                    bigTempText.text = "--"
                    smallTempText.text = ""
                }
                warningTextView.setHighHumidityWarningOn(false)
                warningTextView.setLowHumidityWarningOn(false)
                humidityD = false
            }
            // A higher live reading replaces the max humidity. With maxHumidity -1 the live
            // reading itself is shown, and with no reading the text is "--%".
            val highHumidityValue = if (this.mainDevicePanel?.isTakeOn == true && panel.maxHumidity != -1) {
                if (humidityD && panel.humidity > panel.maxHumidity) {
                    "${panel.humidity}%"
                } else {
                    "${panel.maxHumidity}%"
                }
            } else if (humidityD) {
                "${panel.humidity}%"
            } else {
                "--%"
            }
            // Every branch above ends with "%", so the spans always apply here.
            if (highHumidityValue.contains("%")) {
                highHumidityText.setText(buildDigitSpans(highHumidityValue), TextView.BufferType.SPANNABLE)
            } else {
                highHumidityText.text = highHumidityValue
            }
            // Mirror of the max: a lower live reading replaces minHumidity.
            val lowHumidityValue = if (this.mainDevicePanel?.isTakeOn == true && panel.minHumidity != -1) {
                if (humidityD && panel.humidity < panel.minHumidity) {
                    "${panel.humidity}%"
                } else {
                    "${panel.minHumidity}%"
                }
            } else if (humidityD) {
                "${panel.humidity}%"
            } else {
                "--%"
            }
            if (lowHumidityValue.contains("%")) {
                lowHumidityText.setText(buildDigitSpans(lowHumidityValue), TextView.BufferType.SPANNABLE)
            } else {
                lowHumidityText.text = lowHumidityValue
            }
            // Pressure is drawn only while the main panel is isTakeOn and the value is non-zero.
            // Unit 1 uses INHG with two decimals. Any other value except 0, including null when
            // there is no home, uses MMHG rounded to a whole number with no HH/LL check. Unit 0
            // uses the PA text before its first "/". Example: 1013.25 with unit 0 shows 1013.
            if (this.mainDevicePanel?.isTakeOn == true && panel.displayAirPressure != 0f) {
                val airPressureUnit = Business.mHome?.airPressureUnit
                if (airPressureUnit == 1) {
                    if (panel.displayAirPressure == 32767.0f) {
                        airPressureText.text = "HH"
                    } else if (panel.displayAirPressure == 32768.0f) {
                        airPressureText.text = "LL"
                    } else {
                        airPressureText.text = BigDecimal(panel.displayAirPressure.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    }
                    airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
                } else if (airPressureUnit != 0) {
                    airPressureText.text = BigDecimal(panel.displayAirPressure.toString()).setScale(0, BigDecimal.ROUND_HALF_UP).toString()
                    airPressureUnitText.text = ""
                    airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
                } else if (panel.displayAirPressure == 32767.0f) {
                    airPressureText.text = "HH"
                    airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")[0]
                } else if (panel.displayAirPressure == 32768.0f) {
                    airPressureText.text = "LL"
                    airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")[0]
                } else {
                    airPressureText.text = BigDecimal(panel.displayAirPressure.toString()).setScale(0, BigDecimal.ROUND_HALF_UP).toString()
                    airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")[0]
                }
            } else {
                airPressureText.text = "--"
                // Dashes keep the same unit choice as the branch above.
                val airPressureUnit = Business.mHome?.airPressureUnit
                if (airPressureUnit == 1) {
                    airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
                } else if (airPressureUnit != 0) {
                    airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
                } else {
                    airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")[0]
                }
            }
            // The comfort index needs a Fahrenheit temperature other than 5000, 32767 and -32768,
            // and a humidity other than -1; otherwise setComfortIndexSmooth receives 21.0.
            if (this.mainDevicePanel?.isTakeOn == true && panel.temperatureF != 5000f
                && panel.temperatureF != 32767f && panel.temperatureF != -32768f
                && panel.humidity != -1
            ) {
                // sqrt(0.0) is 0, so the first product adds nothing, and the result is T minus (T
                // − 58) × (1 − H/100) × 0.55. Example: T 80 and H 50 give 22 × 0.275 = 6.05, so
                // the index is 73.95.
                val temperatureF = panel.temperatureF.toDouble()
                val humidity = panel.humidity
                val humidityValue = if (humidity != -1) humidity else 0
                // Comfort index from the Fahrenheit temperature and the relative humidity
                val comfortIndex = Math.sqrt(0.0) * ((temperatureF - 91) * 0.2) +
                        (temperatureF - (temperatureF - 58) * ((1 - humidityValue / 100.0f) * 0.55))
                comfortIndexView.setComfortIndexSmooth(comfortIndex)
            } else {
                comfortIndexView.setComfortIndexSmooth(21.0)
            }
        } else {
            // No sensor panel: every value and record shows dashes with spans on the unit, the
            // pressure unit follows the same rule as above, and the comfort index receives 21.0.
            warningTextView.resetHints()
            tempUnitText.text = tempUnitStr
            bigTempText.text = "--"
            smallTempText.text = ""
            bigHumidityText.text = "--"
            airPressureText.text = "--"
            highTempText.setText(buildDigitSpans("--$tempUnitStr"), TextView.BufferType.SPANNABLE)
            lowTempText.setText(buildDigitSpans("--$tempUnitStr"), TextView.BufferType.SPANNABLE)
            highHumidityText.setText(buildDigitSpans("--%"), TextView.BufferType.SPANNABLE)
            lowHumidityText.setText(buildDigitSpans("--%"), TextView.BufferType.SPANNABLE)
            val airPressureUnit2 = Business.mHome?.airPressureUnit
            if (airPressureUnit2 == 1) {
                airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_INHG)
            } else if (airPressureUnit2 != 0) {
                airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_MMHG)
            } else {
                airPressureUnitText.text = LocaleText.getText(StringKey.UNIT_SETTINGS_UNIT_PA).split("/")[0]
            }
            comfortIndexView.setComfortIndexSmooth(21.0)
        }
        // Runs in every case, after all the temperature branches, so the water texts are settled
        // last.
        updateWaterUsage()
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Applies [RatioSuperscriptSpan] to every run of characters that are not digits, '.' or '-'.
         */
        fun buildDigitSpans(input: String): SpannableStringBuilder {
            // Works on a copy in which each digit, '.' and '-' is replaced by a single '@', so
            // positions stay equal to the original text held in ssb. It then spans each maximal
            // run of other characters. Example: "23.5°C" masks to "@@@@°C", giving a span over
            // indices 4 to 6, and "--%" spans only the "%". An '@' already present in the input is
            // treated like a digit.
            var masked = input
            val ssb = SpannableStringBuilder()
            val NUM_STR = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "-")
            ssb.append(masked)
            NUM_STR.forEach {
                var replaceStr = ""
                for (i in 0 until it.length) {
                    replaceStr += "@"
                }
                masked = masked.replace(it, replaceStr)
            }
            var index = 0
            while (index < masked.length) {
                if (masked[index] == '@') {
                    index++
                } else {
                    val start = index
                    index++
                    while (index < masked.length && masked[index] != '@') {
                        index++
                    }
                    ssb.setSpan(
                        RatioSuperscriptSpan(), start, index,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            return ssb
        }

        /**
         * Rounds through the float's shortest decimal string, so half-up rounding works on the
         * printed digits: 23.45f gives "23.45" and then "23.5".
         */
        fun Float.formatFloat(): String {
            return BigDecimal(this.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
        }
    }
}
