package com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF

import app.device.hcs008frf.DispatchHandler
import app.device.hcs008frf.HomeFragmentClickListener
import app.device.hcs008frf.TimerThread
import app.device3.DeviceStatePresenter
import app.dispatch.FragmentBackgroundTarget
import app.sensor.actions.TouchFeedbackListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.view.DeviceStateView

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.bumptech.glide.Glide

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Water flow meter (HCS008FRF) page: flow, current and last watering, today's and total usage.
 * The same values and style ("colour,transparencyHex,backgroundPath") as the style preview.
 */
class HCS008FRFFragment : BaseMvpFragment<DeviceStatePresenter>(), DeviceStateView {

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

    var mainDeviceId: String = ""
    var subDeviceIndex: Int = 1
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null
    var mainPanel: DevicePanel? = null
    var subPanel: DevicePanel? = null

    /** Server time (ms) until which the realtime subscription runs; the timer renews it after. */
    var lastRefreshTime: Long = 0L
    val lock = Any()
    @JvmField
    var isActive = false
    @JvmField
    val uiHandler = DispatchHandler(this, 0)
    var timerThread: TimerThread? = null

    var textColor: String = "FFFFFF"
    var backgroundAlpha: Int = 100
    var backgroundUrl: String = ""
    val defaultColor = "CCCCCC"

    lateinit var llContent: LinearLayout
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var btnSettings: ImageButton
    lateinit var ivWaterState: ImageView
    lateinit var tvWaterFlow: TextView
    lateinit var tvWaterFlowValue: TextView
    lateinit var tvRealtimeWaterUsage: TextView
    lateinit var tvRealtimeWaterUsageValue: TextView
    lateinit var tvRealtimeWaterTime: TextView
    lateinit var tvRealtimeWaterTimeValue: TextView
    lateinit var tvLastWaterUsage: TextView
    lateinit var tvLastWaterUsageValue: TextView
    lateinit var tvLastWaterTime: TextView
    lateinit var tvLastWaterTimeValue: TextView
    lateinit var tvTodayWaterTitle: TextView
    lateinit var tvTodayWater: TextView
    lateinit var tvTotalWaterTitle: TextView
    lateinit var tvTotalWater: TextView
    lateinit var btnStatistics: Button
    lateinit var btnEvent: Button

    override fun getLayoutId(): Int = R.layout.fragment_hcs008frf

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page is opened with "id" = "<mid>_<addr>[_port]" (or "MID"/"addr").
        val id = arguments?.getString("id")
        if (!id.isNullOrEmpty()) {
            val parts = id.split("_")
            mainDeviceId = parts[0]
            subDeviceIndex = parts[1].toInt()
        } else {
            mainDeviceId = arguments?.getString("MID", "") ?: ""
            subDeviceIndex = arguments?.getInt("addr", 1) ?: 1
        }
        readDevices()
    }

    override fun initData() {
        presenter = DeviceStatePresenter()
        presenter.view = this
        llContent = requireView().findViewById(R.id.ll_content)
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSettings = requireView().findViewById(R.id.btn_settings)
        ivWaterState = requireView().findViewById(R.id.water_state)
        tvWaterFlow = requireView().findViewById(R.id.water_flow)
        tvWaterFlowValue = requireView().findViewById(R.id.water_flow_value)
        tvRealtimeWaterUsage = requireView().findViewById(R.id.realtime_water_usage)
        tvRealtimeWaterUsageValue = requireView().findViewById(R.id.realtime_water_usage_value)
        tvRealtimeWaterTime = requireView().findViewById(R.id.realtime_water_time)
        tvRealtimeWaterTimeValue = requireView().findViewById(R.id.realtime_water_time_value)
        tvLastWaterUsage = requireView().findViewById(R.id.last_water_usage)
        tvLastWaterUsageValue = requireView().findViewById(R.id.last_water_usage_value)
        tvLastWaterTime = requireView().findViewById(R.id.last_water_time)
        tvLastWaterTimeValue = requireView().findViewById(R.id.last_water_time_value)
        tvTodayWaterTitle = requireView().findViewById(R.id.today_water_title)
        tvTodayWater = requireView().findViewById(R.id.today_water)
        tvTotalWaterTitle = requireView().findViewById(R.id.total_water_title)
        tvTotalWater = requireView().findViewById(R.id.total_water)
        btnStatistics = requireView().findViewById(R.id.statisticsButton)
        btnEvent = requireView().findViewById(R.id.eventButton)

        tvTotalWaterTitle.text = LocaleText.getText(StringKey.COMMON_TOTAL)
        tvTodayWaterTitle.text = LocaleText.getText(StringKey.DEVICE_TODAY_WATER_USAGE)
        tvWaterFlow.text = LocaleText.getText(StringKey.DEVICE_REALTIME_WATER_FLOW)
        tvRealtimeWaterUsage.text = LocaleText.getText(StringKey.DEVICE_REALTIME_WATER_USAGE)
        tvRealtimeWaterTime.text = LocaleText.getText(StringKey.DEVICE_CURRENT_WATER_TIME)
        tvLastWaterUsage.text = LocaleText.getText(StringKey.DEVICE_LAST_WATER_USAGE)
        tvLastWaterTime.text = LocaleText.getText(StringKey.DEVICE_LAST_WATER_TIME)
        btnStatistics.text = LocaleText.getText(StringKey.SENSOR_HISTORY_RECORD)
        btnEvent.text = LocaleText.getText(StringKey.EVENT_TITLE)
        refreshUi()
    }

    override fun initView() {
        btnBack.setOnClickListener(HomeFragmentClickListener(this, 0))
        btnSettings.setOnClickListener(HomeFragmentClickListener(this, 1))
        btnStatistics.setOnClickListener(HomeFragmentClickListener(this, 2))
        btnStatistics.setOnTouchListener(TouchFeedbackListener(this, 1))
        btnEvent.setOnClickListener(HomeFragmentClickListener(this, 3))
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        isActive = true
        readDevices()
        refreshUi()
        // The timer renews the realtime subscription and redraws every 3 s while the page shows.
        if (timerThread == null) {
            timerThread = TimerThread(this, 0).also { it.start() }
        }
    }

    override fun onPause() {
        isActive = false
        super.onPause()
    }

    override fun onDestroy() {
        timerThread?.let {
            it.stopRequested = true
            it.interrupt()
        }
        timerThread = null
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEventMsg(msg: EventMsg) {
        when (msg.action) {
            Action.UPDATE_STATUS_CHANGE, Action.UPDATE_STATUS_COMPLETE, Action.UPDATE_HOME_FRAGMENT -> {
                readDevices()
                refreshUi()
            }
            else -> {}
        }
    }

    fun readDevices() {
        mainDevice = Business.getMainDevice(mainDeviceId)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mainDeviceId, subDeviceIndex)
        if (subDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subPanel = Business.getSubDevicePanel(Business.deviceList, mainDeviceId, subDeviceIndex, 1, 0)
        mainPanel = Business.getMainDevicePanel(Business.deviceList, mainDeviceId)
    }

    fun isOnline(): Boolean =
        mainPanel != null && subPanel != null && mainPanel!!.isTakeOn && subPanel!!.isTakeOn

    fun applyStyle() {
        val style = subDevice?.style
        if (!style.isNullOrEmpty()) {
            val parts = style.split(",")
            try {
                if (parts[0].length == 6) {
                    Color.parseColor("#" + parts[0])
                    textColor = parts[0]
                }
            } catch (e: IllegalArgumentException) {
                Logger2.logError(TAG, "字体颜色错误")
            }
            try {
                if (parts.size > 1) {
                    backgroundAlpha = parts[1].toInt(16)
                }
            } catch (e: NumberFormatException) {
                Logger2.logError(TAG, "透明度值错误")
            }
            if (parts.size > 2) {
                backgroundUrl = parts[2]
            }
        }
        val color = Color.parseColor("#" + if (isOnline()) textColor else defaultColor)
        for (view in listOf(tvWaterFlow, tvWaterFlowValue, tvRealtimeWaterUsage, tvRealtimeWaterUsageValue,
            tvRealtimeWaterTime, tvRealtimeWaterTimeValue, tvLastWaterUsage, tvLastWaterUsageValue,
            tvLastWaterTime, tvLastWaterTimeValue, tvTodayWaterTitle, tvTodayWater, tvTotalWaterTitle, tvTotalWater)) {
            view.setTextColor(color)
        }
        if (!isOnline()) {
            llContent.setBackgroundResource(R.drawable.bg_gradient_offline)
        } else if (backgroundUrl.isNotEmpty()) {
            Glide.with(this).asBitmap().checkLoad(backgroundUrl).into(FragmentBackgroundTarget(this, 2))
        } else {
            llContent.setBackgroundResource(R.drawable.bg_gradient_devicedetail)
        }
    }

    /** Redraws the page from the panels; offline values show "--". */
    fun refreshUi() {
        if (!this::tvTitle.isInitialized) {
            return
        }
        applyStyle()
        val panel = subPanel ?: return
        tvTitle.text = subDevice?.displayName ?: panel.name
        val litres = Business.mHome?.volumeUnit == 0
        val volumeUnit = LocaleText.getText(if (litres) StringKey.UNIT_CAPACITY_L else StringKey.UNIT_CAPACITY_GAL)
        val flowUnit = LocaleText.getText(if (litres) StringKey.UNIT_WATER_FLOW_L else StringKey.UNIT_WATER_FLOW_GAL)
        if (isOnline()) {
            val speed = panel.getWaterRealSpeed()
            tvWaterFlowValue.text = speed.toString() + flowUnit
            tvRealtimeWaterUsageValue.text = panel.currentWaterUsage.toString() + volumeUnit
            tvRealtimeWaterTimeValue.text = formatDuration(panel.currentWaterDuration)
            tvLastWaterUsageValue.text = panel.lastWaterUsage.toString() + volumeUnit
            tvLastWaterTimeValue.text = formatDuration(panel.getLastWaterDuration())
            tvTodayWater.text = panel.todayWaterUsage.toString() + volumeUnit
            tvTotalWater.text = panel.totalWaterUsage.toString() + volumeUnit
            ivWaterState.setImageResource(if (speed > 0f) R.mipmap.pic_water_state_anim else R.mipmap.pic_water_heater_off_local)
        } else {
            for (view in listOf(tvWaterFlowValue, tvRealtimeWaterUsageValue, tvRealtimeWaterTimeValue,
                tvLastWaterUsageValue, tvLastWaterTimeValue, tvTodayWater, tvTotalWater)) {
                view.text = "--"
            }
            ivWaterState.setImageResource(R.mipmap.pic_water_heater_off_local)
        }
        btnEvent.visibility = View.VISIBLE
    }

    /** Hours, minutes and seconds with zero parts left out, as on the style page. */
    fun formatDuration(seconds: Long): String {
        val hours = seconds / 3600
        val minutes = seconds / 60 % 60
        val rest = seconds % 60
        var result = ""
        if (hours > 0) result += hours.toString() + LocaleText.getText(StringKey.TIME_HOUR_S)
        if (minutes > 0) result += minutes.toString() + LocaleText.getText(StringKey.TIME_MINUTE_S)
        if (rest > 0) result += rest.toString() + LocaleText.getText(StringKey.TIME_SECOND_S)
        return result.ifEmpty { "0" + LocaleText.getText(StringKey.TIME_HOUR_S) }
    }
}
