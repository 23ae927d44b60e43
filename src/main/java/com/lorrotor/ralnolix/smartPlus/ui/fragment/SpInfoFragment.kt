/*
 * Shows a home-page card with current weather, a horizontal day-forecast list and a vertical list
 * of info panels for the current home. initData finds views, builds both adapters, binds the
 * scroll bar and starts a polling thread. initView then attaches listeners to those views, so it
 * needs initData to have run first. updateWeatherViews runs from onResume and from runnables
 * posted by dealMsg; it loads cached forecasts and either asks WeatherPresenter for missing or
 * stale data or renders through updateForecastViews. Presenter callbacks store results in
 * hourlyWeatherInfo and dailyWeatherInfo, which updateForecastViews reads.
 */
package com.lorrotor.ralnolix.smartPlus.ui.fragment

import app.hash.DeviceViewHelper
import app.dispatch.PollingThread
import app.sensor.actions.TouchFeedbackListener
import app.device.hcs008frf.DispatchHandler
import app.ui.layout.LayoutCallback
import org.greenrobot.eventbus.Subscribe
import app.gateway.ViewHelpers
import app.base.WeatherCallback
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.QueryDay
import com.lorrotor.ralnolix.bean.QueryHour
import com.lorrotor.ralnolix.bean.QueryWeatherInfo
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.smartPlus.ui.widget.smartScrollBar.SmartScrollBar
import app.device3.WeatherPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import app.util2.WeatherCache
import app.bundle.BundleUtils
import java.math.RoundingMode
import java.util.ArrayList
import app.plan.DevicePanelAdapter
import app.plan.WeatherDayAdapter
import app.text2.FragmentRefreshRunnable
import app.text2.SpInfoClickHandler
import app.text2.SpInfoHolder
import app.text2.ViewUtils
import click.ClickUtils

/**
 * Acts as the WeatherCallback of its own WeatherPresenter, which is created in initData and gets
 * its view set again on every onResume.
 */
class SpInfoFragment : BaseMvpFragment<WeatherPresenter>(), WeatherCallback {

    // 天气 UI 变量
    lateinit var rvDayForecast: RecyclerView
    lateinit var smartScrollBar: SmartScrollBar
    lateinit var llNoLocation: LinearLayout
    lateinit var forecastAdapter: WeatherDayAdapter

    lateinit var rvData: RecyclerView
    lateinit var llNoInfo: LinearLayout
    lateinit var infoAdapter: DevicePanelAdapter
    /**
     * Holds the current home's panels, filtered by infoParamIds and ordered by the saved sort.
     * updateWeatherViews replaces the whole list rather than only mutating it, then passes it to
     * infoAdapter.dataList.
     */
    var infoPanels = ArrayList<DevicePanel>()

    /**
     * Filled either from WeatherCache in updateWeatherViews or by the presenter callbacks. Its
     * isNetData flag picks which windowing path updateForecastViews takes.
     */
    var dailyWeatherInfo: QueryWeatherInfo? = null
    var hourlyWeatherInfo: QueryWeatherInfo? = null

    lateinit var tvTemp: TextView
    lateinit var tvDesc: TextView
    lateinit var tvTempRange: TextView
    lateinit var tvHumidityTitle: TextView
    lateinit var tvHumidityValue: TextView
    lateinit var tvRainTitle: TextView
    lateinit var tvRainValue: TextView
    lateinit var tvWindTitle: TextView
    lateinit var tvWindValue: TextView
    lateinit var tvVelocityTitle: TextView
    lateinit var tvVelocityValue: TextView
    lateinit var tvHint: TextView
    lateinit var tvNoLocateHint: TextView
    
    /**
     * Set by the error and refresh callbacks. When true, updateWeatherViews no longer scrolls the
     * day list back to the start after starting a fetch.
     */
    var hintPending = false

    val mainHandler = DispatchHandler(this, Looper.getMainLooper(), 12)

    /**
     * Started at the end of initData and interrupted in onDestroy only if it is still alive.
     */
    var refreshThread: PollingThread? = null
    lateinit var btnSettings: ImageButton
    lateinit var clWeather: ConstraintLayout
    var touchOffset: Float = 0f
    var savedScrollOffset: Float = 0f

    override fun getLayoutId(): Int {
        return R.layout.sp_fragment_common_page
    }

    override fun initView() {
        // Uses btnSettings, clWeather, rvDayForecast, llNoLocation and infoAdapter. These are
        // lateinit and assigned in initData, so calling this before initData throws
        // UninitializedPropertyAccessException.
        ClickUtils.setOnClick(btnSettings, SpInfoClickHandler(this, 0))
        ClickUtils.setOnClick(clWeather, SpInfoClickHandler(this, 1))

        rvDayForecast.setOnTouchListener(TouchFeedbackListener(this, 22))
        rvDayForecast.viewTreeObserver.addOnGlobalLayoutListener(LayoutCallback(this, 6))

        ClickUtils.setOnClick(llNoLocation, SpInfoClickHandler(this, 2))
        infoAdapter.listener = SpInfoHolder(this)
    }

    override fun initData() {
        // The presenter is created and given this view before anything can call fetchWeather, so
        // its results come back to this fragment.
        presenter = WeatherPresenter()
        presenter.view = this

        tvTemp = ViewUtils.findView(this, R.id.tv_temp, "findViewById(...)") as TextView
        tvDesc = ViewUtils.findView(this, R.id.tv_desc, "findViewById(...)") as TextView
        tvTempRange = ViewUtils.findView(this, R.id.tv_temp_range, "findViewById(...)") as TextView
        btnSettings = ViewUtils.findView(this, R.id.btn_sp_fragment_common_page_settings, "findViewById(...)") as ImageButton
        
        // 天气详情区域
        clWeather = ViewUtils.findView(this, R.id.cl_weather, "findViewById(...)") as ConstraintLayout
        // Container and icon views found here are kept only as locals and are not used again in
        // this class.
        val rlHumidity = ViewUtils.findView(this, R.id.rl_humidity, "findViewById(...)") as RelativeLayout
        tvHumidityTitle = ViewUtils.findView(this, R.id.tv_humidity_title, "findViewById(...)") as TextView
        tvHumidityValue = ViewUtils.findView(this, R.id.tv_humidity_value, "findViewById(...)") as TextView
        val ivHumidity = ViewUtils.findView(this, R.id.iv_humidity, "findViewById(...)") as ImageView
        val rlRain = ViewUtils.findView(this, R.id.rl_rain, "findViewById(...)") as RelativeLayout
        tvRainTitle = ViewUtils.findView(this, R.id.tv_rain_title, "findViewById(...)") as TextView
        tvRainValue = ViewUtils.findView(this, R.id.tv_rain_value, "findViewById(...)") as TextView
        val ivRain = ViewUtils.findView(this, R.id.iv_rain, "findViewById(...)") as ImageView
        val rlWind = ViewUtils.findView(this, R.id.rl_wind, "findViewById(...)") as RelativeLayout
        tvWindTitle = ViewUtils.findView(this, R.id.tv_wind_title, "findViewById(...)") as TextView
        tvWindValue = ViewUtils.findView(this, R.id.tv_wind_value, "findViewById(...)") as TextView
        val ivWind = ViewUtils.findView(this, R.id.iv_wind, "findViewById(...)") as ImageView
        val rlVelocity = ViewUtils.findView(this, R.id.rl_velocity, "findViewById(...)") as RelativeLayout
        tvVelocityTitle = ViewUtils.findView(this, R.id.tv_velocity_title, "findViewById(...)") as TextView
        tvVelocityValue = ViewUtils.findView(this, R.id.tv_velocity_value, "findViewById(...)") as TextView
        val ivVelocity = ViewUtils.findView(this, R.id.iv_velocity, "findViewById(...)") as ImageView

        llNoLocation = ViewUtils.findView(this, R.id.ll_no_location, "findViewById(...)") as LinearLayout
        val ivNoLocateHint = ViewUtils.findView(this, R.id.iv_no_locate_hint, "findViewById(...)") as ImageView
        tvNoLocateHint = ViewUtils.findView(this, R.id.tv_no_locate_hint, "findViewById(...)") as TextView

        rvDayForecast = ViewUtils.findView(this, R.id.rv_day_forecast, "findViewById(...)") as RecyclerView
        smartScrollBar = ViewUtils.findView(this, R.id.smart_scroll_bar, "findViewById(...)") as SmartScrollBar

        rvData = ViewUtils.findView(this, R.id.rv_data, "findViewById(...)") as RecyclerView
        llNoInfo = ViewUtils.findView(this, R.id.ll_no_info, "findViewById(...)") as LinearLayout
        tvHint = ViewUtils.findView(this, R.id.tv_hint, "findViewById(...)") as TextView

        // 初始化天气列表
        forecastAdapter = WeatherDayAdapter(getHostContext(), this, ArrayList())
        // Horizontal list, so the forecast days scroll sideways under the custom scroll bar.
        rvDayForecast.layoutManager = LinearLayoutManager(getHostContext(), RecyclerView.HORIZONTAL, false)
        rvDayForecast.adapter = forecastAdapter
        
        // 将滚动条绑定到天气列表
        val bar = smartScrollBar
        val recyclerView = rvDayForecast
        // The bar needs an adapter to observe. The adapter must be assigned first, on the line
        // above, or this throws.
        if (recyclerView.adapter == null) {
            throw IllegalStateException("\u8bf7\u5148\u7ed1\u5b9a recyclerView \u7684 Adapter")
        }
        // If registration fails, the exception is swallowed and the bar receives no data-change
        // notifications.
        try {
            val adapter = recyclerView.adapter
            adapter!!.registerAdapterDataObserver(bar.dataObserver)
        } catch (e: Exception) {
            // 注册失败时忽略
        }
        // A bar binds only one RecyclerView. A second bind only logs an error and does not add
        // another scroll listener.
        if (bar.recyclerView != null) {
            Log.e(bar.logTag, "\u8be5 ScrollBar \u5df2\u7ecf\u7ed1\u5b9a\u4e86\u4e00\u4e2a RecyclerView\uff0c\u65e0\u6cd5\u91cd\u590d\u7ed1\u5b9a\uff01")
        } else {
            bar.recyclerView = recyclerView
            recyclerView.addOnScrollListener(f2.SmartScrollBarListener(bar, 1))
        }

        // 初始化设备面板列表
        infoAdapter = DevicePanelAdapter(getHostContext(), ArrayList())
        rvData.layoutManager = LinearLayoutManager(getHostContext(), RecyclerView.VERTICAL, false)
        rvData.adapter = infoAdapter

        // Started last, after every view and adapter exists.
        refreshThread = PollingThread(this, 19)
        refreshThread?.start()
    }

    override fun onResume() {
        super.onResume()
        // Reattaches the view on each resume, then rebuilds every text and list with the current
        // locale and home.
        presenter.view = this
        updateWeatherViews()
    }

    override fun onWeatherLoaded(hourForecast: QueryWeatherInfo) {
        // Only stores the result and clears isNetData, without redrawing. A later
        // updateForecastViews therefore windows these items against the current time.
        hourlyWeatherInfo = hourForecast
        hourForecast.isNetData = false
    }

    override fun onWeatherUpdated(dayForecast: QueryWeatherInfo) {
        dailyWeatherInfo = dayForecast
        dayForecast.isNetData = false
    }

    override fun onWeatherError(hint: String) {
        // The hint text is not used; the card is redrawn from whatever forecasts are stored.
        hintPending = true
        updateForecastViews()
    }

    override fun onWeatherRefresh() {
        hintPending = true
        updateForecastViews()
    }

    fun updateWeatherViews() {
        // Titles are reset on every call, so a language change shows up on the next resume.
        tvNoLocateHint.text = LocaleText.getText(StringKey.SET_LOCATION_HINT)
        tvHumidityTitle.text = LocaleText.getText(StringKey.HUMIDITY)
        tvRainTitle.text = LocaleText.getText(StringKey.CHANCE_OF_RAIN)
        tvWindTitle.text = LocaleText.getText(StringKey.WIND_DIRECTION)
        tvVelocityTitle.text = LocaleText.getText(StringKey.WIND_SPEED)
        tvHint.text = LocaleText.getText(StringKey.NO_INFORMATION)

        // Coordinates of 0,0 count as no location, and if either value is null both become null.
        // That sends the code to the "set location" branch below.
        var lat: Int? = Business.mHome?.lat
        var lon: Int? = Business.mHome?.lon
        if (lat == 0 && lon == 0) {
            lat = null
            lon = null
        }
        if (lat == null || lon == null) {
            lat = null
            lon = null
        }

        // Per-home, per-user flag built by concatFive from the share target, the home id and the
        // user id. When true, both the weather card and the no-location prompt stay hidden.
        val hideWeather by Preference<Boolean>(DeviceViewHelper.concatFive(Business.SHARE_TARGET, "_hide_weather_", Business.mHome?.hid, "_", Business.UID), false)

        // --- 探测并更新天气 Card ---
        if (lat != null && lon != null) {
            if (hideWeather) {
                clWeather.visibility = View.GONE
                llNoLocation.visibility = View.GONE
            } else {
                llNoLocation.visibility = View.GONE
                clWeather.visibility = View.VISIBLE
            }

            // Values are reset to placeholders before the cache lookup, so a previous home's
            // numbers do not stay visible while a fetch runs.
            tvTemp.text = "--"
            tvDesc.text = ""
            tvTempRange.text = "--"
            tvHumidityValue.text = "--"
            tvRainValue.text = "--"
            tvWindValue.text = "--"
            tvVelocityValue.text = "--"

            val key = WeatherCache.loadKey(lat, lon)
            hourlyWeatherInfo = WeatherCache.getHourForecast(key)
            // A missing cached hourly forecast forces a fetch.
            val needHour = hourlyWeatherInfo == null

            dailyWeatherInfo = WeatherCache.getDayForecast(key)
            // Counts the cached days whose start, taken one day after firstItemTime, lies 1 to
            // 604799 seconds ahead of now. For example, with firstItemTime an hour ago, i=0 gives
            // 82800 and i=6 gives 601200 (both shown), while i=7 gives 687600 (dropped).
            var neekDay = dailyWeatherInfo == null
            if (!neekDay) {
                val forecasts = ArrayList<QueryDay>()
                val showDays = ArrayList<QueryDay>()
                val nowSec = System.currentTimeMillis() / 1000
                val dailyModel = dailyWeatherInfo?.daily
                if (dailyModel != null && dailyModel.items.isNotEmpty()) {
                    forecasts.addAll(dailyModel.items)
                    val baseStart = dailyModel.firstItemTime + 86400
                    for (i in forecasts.indices) {
                        val offset = (baseStart + i * 86400) - nowSec
                        if (offset in 1..<604800) {
                            showDays.add(forecasts[i])
                        }
                    }
                }
                // Anything other than exactly seven upcoming days marks the daily cache as stale.
                neekDay = showDays.size != 7
            }

            if (needHour || neekDay) {
                // Fetches only the missing parts. The returned subscription is kept in disposable,
                // and results arrive through the callbacks above.
                presenter.fetchWeather(lat, lon, needHour, neekDay).also { disposable = it }
                if (!hintPending) {
                    rvDayForecast.scrollToPosition(0)
                }
            } else {
                // Both caches are usable, so the card is rendered directly without a network call.
                updateForecastViews()
            }
        } else {
            // Without coordinates, only the no-location prompt can show, and only if the hide flag
            // is off.
            if (hideWeather) {
                clWeather.visibility = View.GONE
                llNoLocation.visibility = View.GONE
            } else {
                clWeather.visibility = View.GONE
                llNoLocation.visibility = View.VISIBLE
            }
            tvTemp.text = "--"
            tvDesc.text = ""
            tvTempRange.text = "--"
        }

        // --- 更新普通设备列表 ---
        val panels = Business.getAllInfoPanels()
        val infoParamIds = Business.mHome?.infoParamIds ?: ArrayList()
        infoPanels.clear()
        for (panel in panels) {
            if (infoParamIds.contains(panel.newId)) {
                infoPanels.add(panel)
            }
        }
        
        // Working copy that the sort loop drains. An empty selection leaves infoPanels as a fresh
        // empty list.
        val hideList = infoPanels.takeIf { it.isNotEmpty() }?.toMutableList() ?: ArrayList()
        if (hideList.isEmpty()) {
            infoPanels = ArrayList()
        } else {
            val sortStr by Preference<String>(DeviceViewHelper.concatFive(Business.SHARE_TARGET, "_info_sort_", Business.mHome?.hid, "_", Business.UID), "")
            // The saved order is a comma-separated list of newId values.
            val sortIds = ViewHelpers.copyToArrayList(sortStr.split(","))
            if (sortIds.isEmpty()) {
                infoPanels = ArrayList(hideList)
            } else {
                val sorted = ArrayList<DevicePanel>()
                // Moves panels out in saved order, then appends the rest in their existing order.
                // For example, saved "b,a" with panels a,b,c gives b,a,c. Every panel matching an
                // id moves together, and a repeated id finds nothing the second time.
                for (id in sortIds) {
                    // 移出所有匹配的面板，移除后不前移下标
                    var i = 0
                    while (i < hideList.size) {
                        if (id == hideList[i].newId) {
                            sorted.add(hideList[i])
                            hideList.removeAt(i)
                            continue
                        }
                        i++
                    }
                }
                sorted.addAll(hideList)
                infoPanels = sorted
            }
        }

        // The adapter is rebound to the new list and fully refreshed. The empty-state view shows
        // only when no panel survived.
        infoAdapter.dataList = infoPanels
        infoAdapter.notifyDataSetChanged()
        llNoInfo.visibility = if (infoPanels.isEmpty()) View.VISIBLE else View.GONE
    }

    fun updateForecastViews() {
        // temperatureUnit 1 selects Fahrenheit; any other value selects Celsius.
        val tempUnitLabel = if (Business.mHome?.temperatureUnit == 1) {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
        } else {
            LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        }

        val itemsToShow = ArrayList<QueryHour>()
        if (hourlyWeatherInfo?.hourly != null) {
            // Items marked isNetData are taken as they come: the first three, each stamped with
            // firstItemTime plus i hours.
            if (hourlyWeatherInfo?.isNetData == true) {
                val hourlyModel = hourlyWeatherInfo!!.hourly!!
                val baseTime = hourlyModel.firstItemTime
                for (i in hourlyModel.items.indices) {
                    val item = hourlyModel.items[i]
                    // Stored in milliseconds so it compares directly with currentTimeMillis below.
                    item.itemTime = (baseTime + i * 3600L) * 1000L
                    itemsToShow.add(item)
                    if (i == 2) break
                }
            } else {
                val hourlyModel = hourlyWeatherInfo!!.hourly!!
                val baseTime = hourlyModel.firstItemTime
                for (i in hourlyModel.items.indices) {
                    val item = hourlyModel.items[i]
                    val itemTime = baseTime + i * 3600L
                    item.itemTime = itemTime * 1000L

                    // Server-adjusted now. An item is kept if now, now+1h or now+2h falls in its
                    // hour. For example, with firstItemTime at now-1800, items 0, 1 and 2 match,
                    // and the loop stops at three.
                    val nowSec = System.currentTimeMillis() / 1000L + Business.apiTimeDiff
                    var idx = -1
                    for (x in 0..2) {
                        val t = nowSec + x * 3600L
                        if (itemTime <= t && t < itemTime + 3600L) {
                            idx = x
                            break
                        }
                    }
                    if (idx >= 0 && idx < 3) {
                        itemsToShow.add(item)
                    }
                    if (itemsToShow.size == 3) break
                }
            }
        }

        // 渲染当前时刻/最近整点小时
        var isStationData = false
        // At least two hours are needed, because the current value is interpolated between the
        // first two items.
        if (itemsToShow.size >= 2) {
            val newData = itemsToShow[0]
            val nowTime = System.currentTimeMillis() + (Business.apiTimeDiff * 1000L)
            
            var localTemp = newData.tempF.toInt()
            // Once the first hour has started, the temperature is extrapolated along the slope to
            // the next hour. For example, 60 then 64 °F, half an hour in, gives 60 - 0.5*(-4) =
            // 62. In Celsius that is (62-32)/1.8 = 16.67, rounded to 17.
            if (nowTime >= newData.itemTime) {
                val step = newData.tempF.toInt() - itemsToShow[1].tempF.toInt()
                val diffHours = (nowTime - newData.itemTime) / 3_600_000.0
                localTemp = (newData.tempF.toInt() - diffHours * step).toBigDecimal().setScale(0, RoundingMode.HALF_UP).toInt()
            }
            val displayTemp = if (Business.mHome?.temperatureUnit == 1) {
                ViewHelpers.withUnit(localTemp, tempUnitLabel)
            } else {
                // Source temperatures are Fahrenheit and are converted only for display.
                val celsius = (localTemp - 32) / 1.8
                ViewHelpers.withUnit(celsius.toBigDecimal().setScale(0, RoundingMode.HALF_UP).toInt(), tempUnitLabel)
            }
            tvTemp.text = displayTemp

            var velocity = newData.windSpeedKmph.toDouble()
            // lengthUnit 1 converts km/h to mph by dividing by 1.609334.
            if (Business.mHome?.lengthUnit == 1) {
                velocity /= 1.609334f
            }

            var direction = newData.windDir
            // The sixteen compass codes map to localized names, and any other code is shown as
            // received.
            direction = when (direction) {
                "N" -> LocaleText.getText(StringKey.WIND_N)
                "NNE" -> LocaleText.getText(StringKey.WIND_NNE)
                "NE" -> LocaleText.getText(StringKey.WIND_NE)
                "ENE" -> LocaleText.getText(StringKey.WIND_ENE)
                "E" -> LocaleText.getText(StringKey.WIND_E)
                "ESE" -> LocaleText.getText(StringKey.WIND_ESE)
                "SE" -> LocaleText.getText(StringKey.WIND_SE)
                "SSE" -> LocaleText.getText(StringKey.WIND_SSE)
                "S" -> LocaleText.getText(StringKey.WIND_S)
                "SSW" -> LocaleText.getText(StringKey.WIND_SSW)
                "SW" -> LocaleText.getText(StringKey.WIND_SW)
                "WSW" -> LocaleText.getText(StringKey.WIND_WSW)
                "W" -> LocaleText.getText(StringKey.WIND_W)
                "WNW" -> LocaleText.getText(StringKey.WIND_WNW)
                "NW" -> LocaleText.getText(StringKey.WIND_NW)
                "NNW" -> LocaleText.getText(StringKey.WIND_NNW)
                else -> newData.windDir
            }

            // Only lengthUnit 0 gets the km/h label; every other value gets mph.
            val unitSpeed = if (Business.mHome?.lengthUnit == 0) {
                LocaleText.getText(StringKey.UNIT_WIND_SPEED_KPH)
            } else {
                LocaleText.getText(StringKey.UNIT_WIND_SPEED_MPH)
            }

            tvWindValue.text = direction
            tvVelocityValue.text = velocity.toBigDecimal().setScale(0, RoundingMode.HALF_UP).toInt().toString() + unitSpeed

            // 湿度插值
            val humidity = if (nowTime >= newData.itemTime) {
                val step = newData.humidity.toInt() - itemsToShow[1].humidity.toInt()
                val diffHours = (nowTime - newData.itemTime) / 3_600_000.0
                (newData.humidity.toInt() - diffHours * step).toBigDecimal().setScale(0, RoundingMode.HALF_UP).toInt()
            } else {
                newData.humidity.toInt()
            }
            tvHumidityValue.text = "$humidity%"

            // Only the text before the first "/" is kept, so "Rain/Showers" would show as "Rain".
            tvDesc.text = LocaleText.getWeatherText(newData.weatherId).let { 
                if (it.contains("/")) it.split("/")[0] else it 
            }
            // Passes chanceofrain, a percent sign and the rain value view to a helper that fills
            // the view.
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.setPrefixedText(newData.chanceofrain, "%", tvRainValue)

            // Marks that hourly data set the wind fields, so the daily block below leaves them
            // alone.
            isStationData = true
        }

        // 渲染未来 7 天预报列表
        val forecasts = ArrayList<QueryDay>()
        val showDays = ArrayList<QueryDay>()
        if (dailyWeatherInfo != null) {
            val dailyModel = dailyWeatherInfo!!.daily
            val allDays = dailyModel?.items ?: ArrayList()
            forecasts.addAll(allDays)

            var initialDailyDay: QueryDay? = null
            // Network days are taken as the first seven items, and the first becomes the source
            // for the day's wind.
            if (dailyWeatherInfo!!.isNetData) {
                for (i in forecasts.indices) {
                    showDays.add(forecasts[i])
                    if (i == 0) initialDailyDay = forecasts[0]
                    if (i == 6) break
                }
            } else {
                // Cached days are kept when now plus 0 to 6 days falls inside the day's
                // 86400-second span. This uses device time without apiTimeDiff. The day that
                // contains now becomes the wind source.
                val baseTime = dailyModel?.firstItemTime ?: 0L
                for (i in forecasts.indices) {
                    var idx = -1
                    val start = baseTime + i * 86400L
                    val curSec = System.currentTimeMillis() / 1000L
                    for (x in 0..6) {
                        val targetStart = curSec + x * 86400L
                        if (start <= targetStart && targetStart < start + 86400L) {
                            idx = x
                            break
                        }
                    }
                    if (idx >= 0 && idx < 7) {
                        showDays.add(forecasts[i])
                        if (idx == 0) initialDailyDay = forecasts[i]
                    }
                }
            }

            // 渲染每日风速和风向
            if (initialDailyDay != null && !isStationData) {
                var velocity = initialDailyDay.windSpeedKmph.toDouble()
                if (Business.mHome?.lengthUnit == 1) {
                    velocity /= 1.609334f
                }

                var direction = initialDailyDay.windDir
                direction = when (direction) {
                    "N" -> LocaleText.getText(StringKey.WIND_N)
                    "NNE" -> LocaleText.getText(StringKey.WIND_NNE)
                    "NE" -> LocaleText.getText(StringKey.WIND_NE)
                    "ENE" -> LocaleText.getText(StringKey.WIND_ENE)
                    "E" -> LocaleText.getText(StringKey.WIND_E)
                    "ESE" -> LocaleText.getText(StringKey.WIND_ESE)
                    "SE" -> LocaleText.getText(StringKey.WIND_SE)
                    "SSE" -> LocaleText.getText(StringKey.WIND_SSE)
                    "S" -> LocaleText.getText(StringKey.WIND_S)
                    "SSW" -> LocaleText.getText(StringKey.WIND_SSW)
                    "SW" -> LocaleText.getText(StringKey.WIND_SW)
                    "WSW" -> LocaleText.getText(StringKey.WIND_WSW)
                    "W" -> LocaleText.getText(StringKey.WIND_W)
                    "WNW" -> LocaleText.getText(StringKey.WIND_WNW)
                    "NW" -> LocaleText.getText(StringKey.WIND_NW)
                    "NNW" -> LocaleText.getText(StringKey.WIND_NNW)
                    else -> initialDailyDay.windDir
                }

                val unitSpeed = if (Business.mHome?.lengthUnit == 0) {
                    LocaleText.getText(StringKey.UNIT_WIND_SPEED_KPH)
                } else {
                    LocaleText.getText(StringKey.UNIT_WIND_SPEED_MPH)
                }

                tvWindValue.text = direction
                tvVelocityValue.text = velocity.toBigDecimal().setScale(0, RoundingMode.HALF_UP).toInt().toString() + unitSpeed
            }

            // With fewer than three days, the list is cleared instead of showing a short forecast.
            if (showDays.size >= 3) {
                for (i in showDays.indices) {
                    val day = showDays[i]
                    val maxTemp = if (Business.mHome?.temperatureUnit == 1) {
                        day.tempMaxF.toInt()
                    } else {
                        // Daily extremes are also stored in Fahrenheit and rounded half-up after
                        // conversion.
                        val celsius = (day.tempMaxF.toInt() - 32) / 1.8
                        celsius.toBigDecimal().setScale(0, RoundingMode.HALF_UP).toInt()
                    }
                    
                    val minTemp = if (Business.mHome?.temperatureUnit == 1) {
                        day.tempMinF.toInt()
                    } else {
                        val celsius = (day.tempMinF.toInt() - 32) / 1.8
                        celsius.toBigDecimal().setScale(0, RoundingMode.HALF_UP).toInt()
                    }

                    // Only the first kept day feeds the max/min range shown in the header.
                    if (i == 0) {
                        tvTempRange.text = "$maxTemp$tempUnitLabel/$minTemp$tempUnitLabel"
                    }
                }
                forecastAdapter.datas = showDays
                forecastAdapter.notifyDataSetChanged()
            } else {
                forecastAdapter.datas = ArrayList()
                forecastAdapter.notifyDataSetChanged()
            }
        } else {
            // Without daily data, the list is emptied so it cannot show another home's days.
            forecastAdapter.datas = ArrayList()
            forecastAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // EventBus can deliver on the posting thread, so redraws are posted to the UI thread. A
        // missing activity drops them.
        if (BundleUtils.matchesMsg(msg, "msg", "multi")) {
            if (msg.action == Action.UPDATE_STATUS_CHANGE || msg.action == Action.UPDATE_STATUS_COMPLETE) {
                AppUtils.findActivity(this)?.runOnUiThread(FragmentRefreshRunnable(this, 0))
            } else if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
                AppUtils.findActivity(this)?.runOnUiThread(FragmentRefreshRunnable(this, 1))
            }
        } else if (msg.action == Action.SWITCH_HOME) {
            // On a home switch, the old forecast list is cleared at once, before new data loads.
            forecastAdapter.datas = ArrayList()
            forecastAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Interrupts the polling thread and drops the reference so it does not outlive the
        // fragment.
        if (refreshThread != null && refreshThread?.isAlive == true) {
            refreshThread?.interrupt()
            refreshThread = null
        }
    }

    fun onLoadFailed() {
        throw NullPointerException()
    }
}
