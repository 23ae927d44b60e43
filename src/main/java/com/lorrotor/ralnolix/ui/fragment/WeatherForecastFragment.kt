/*
 * Shows the forecast for the home location: current conditions, today and tomorrow, an hourly
 * strip, and a daily chart with a day list. onResume calls loadWeather, which reads the cached
 * hourly and daily forecasts keyed by the home coordinates. If both still cover the needed time
 * window it renders them at once; otherwise it asks WeatherPresenter to fetch only the stale
 * parts. The presenter stores daily data through onWeatherUpdated and hourly data through
 * onWeatherLoaded, then calls onWeatherRefresh, which runs renderWeather. renderWeather trims both
 * forecasts to the window around the current server time and writes the views bound in initData,
 * which must therefore have run first.
 */
package com.lorrotor.ralnolix.ui.fragment

import app.ui.adapter.ForecastAdapter
import app.ui.adapter.HourlyForecastAdapter
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.QueryDay
import com.lorrotor.ralnolix.bean.QueryHour
import com.lorrotor.ralnolix.bean.QueryWeatherDaily
import com.lorrotor.ralnolix.bean.QueryWeatherHourly
import com.lorrotor.ralnolix.bean.QueryWeatherInfo
import com.lorrotor.ralnolix.ui.widget.LineChartViewDouble
import app.base.WeatherCallback
import app.dialog.InfoDialog
import display.DensityUtils
import errors.ExceptionFormatter
import app.device3.WeatherPresenter
import app.text.span.RatioSuperscriptSpan
import text.TextStyles
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util2.WeatherCache
import views.ViewStyles
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The fragment is the WeatherCallback view of its own WeatherPresenter; its state lives in the two
 * forecast fields and the loaded flag.
 */
class WeatherForecastFragment : BaseMvpFragment<WeatherPresenter>(), WeatherCallback {

    /**
     * Set by the first onWeatherRefresh. Once true, later fetches started by loadWeather keep the
     * current content visible instead of hiding the layout and showing the loading dialog.
     */
    private var loaded = false
    /**
     * Dismissed and cleared in onDestroy if it is still showing then.
     */
    private var loadingDialog: InfoDialog? = null
    private lateinit var backButton: ImageButton
    private  var titleView: TextView? = null
    private lateinit var temperatureView: TextView
    private lateinit var fifteenDayForecastView: TextView
    private lateinit var twentyFourHourForecastView: TextView
    private lateinit var conditionView: TextView
    private lateinit var windIconView: ImageView
    private lateinit var windView: TextView
    private   var rainChanceView:TextView? = null
    private lateinit var sunriseView: TextView
    private lateinit var sunsetView: TextView
    private lateinit var todayView: TextView
    private lateinit var todayTemperatureView: TextView
    private lateinit var tomorrowView: TextView
    private lateinit var tomorrowTemperatureView: TextView
    private lateinit var weatherLayout: LinearLayout
    private lateinit var hourForecastList: RecyclerView
    private lateinit var dayForecastList: RecyclerView
    /**
     * Visible width for the daily chart: the screen width minus horizontalPaddingDp on each side,
     * computed once in initData. For example, a 1080 px screen where 32 dp is 96 px gives 1080 -
     * 96 - 96 = 888.
     */
    private var chartWidth = 0
    private final val horizontalPaddingDp = 32
    private lateinit var todayWeatherIcon: ImageView
    private lateinit var tomorrowWeatherIcon: ImageView
    private lateinit var weatherChart: LineChartViewDouble
    private lateinit var dayForecastScroll: HorizontalScrollView
    /**
     * Daily forecast, taken from the cache or from onWeatherUpdated. renderWeather writes today's
     * temperatures and rain chance back into its items.
     */
    private var dailyForecast: QueryWeatherInfo? = null
    /**
     * Hourly forecast, taken from the cache or from onWeatherLoaded. renderWeather stamps each
     * item's itemTime in milliseconds.
     */
    private var hourlyForecast: QueryWeatherInfo? = null
    private  lateinit var dayForecastAdapter:ForecastAdapter
    private lateinit var hourForecastAdapter:HourlyForecastAdapter



    override fun getLayoutId(): Int = R.layout.fragment_weather

    /**
     * backButton is a lateinit bound in initData, so this listener can only be installed after
     * initData has run.
     */
    override fun initView() {
        ClickUtils.setOnSingleClickListener(backButton) { popBackStack() }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key closes the page and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popBackStack()
            return true
        }
        return false
    }

    /**
     * Cancels the pending request through the base class, then leaves the page.
     */
    override fun disposeRequest() {
        super.disposeRequest()
        popBackStack()
    }

    /**
     * Runs on every resume: it re-attaches the presenter's view, refreshes the localized day
     * labels and reruns the cache check. Returning to the page therefore only reaches the network
     * when the cache no longer covers the time window.
     */
    override fun onResume() {
        super.onResume()
        presenter.view = this
        todayView.text = LocaleText.getText(StringKey.DAY_TODAY)
        tomorrowView.text = LocaleText.getText(StringKey.DAY_TOMORROW)
        loadWeather()
    }

    /**
     * Creates the presenter, binds all views and applies the configured fonts and tints. It then
     * sets up both RecyclerViews as horizontal lists with empty adapters, which renderWeather
     * fills later.
     */
    override fun initData() {
      presenter = WeatherPresenter()
        presenter.view = this
        rainChanceView = requireView().findViewById(R.id.weather_rain_chance)
        backButton = requireView().findViewById(R.id.weather_back)
        temperatureView = requireView().findViewById(R.id.weather_temperature)
        fifteenDayForecastView = requireView().findViewById(R.id.weather_fifteen_day_forecast)
        twentyFourHourForecastView = requireView().findViewById(R.id.weather_twenty_four_hour_forecast)
        conditionView = requireView().findViewById(R.id.weather_condition)
        windIconView = requireView().findViewById(R.id.weather_wind_icon)
        windView = requireView().findViewById(R.id.weather_wind)
        sunriseView = requireView().findViewById(R.id.weather_sunrise)
        sunsetView = requireView().findViewById(R.id.weather_sunset)
        todayView = requireView().findViewById(R.id.weather_today)
        todayTemperatureView = requireView().findViewById(R.id.weather_today_temperature)
        tomorrowView = requireView().findViewById(R.id.weather_tomorrow)
        tomorrowTemperatureView = requireView().findViewById(R.id.weather_tomorrow_temperature)
        weatherLayout = requireView().findViewById(R.id.weather_layout)
        val forecastLayout:RelativeLayout = requireView().findViewById(R.id.weather_fifteen_day_forecast_layout)
        hourForecastList = requireView().findViewById(R.id.weather_hour_forecast_list)
        dayForecastList = requireView().findViewById(R.id.weather_day_forecast_list)
        todayWeatherIcon = requireView().findViewById<ImageView>(R.id.weather_today_icon)
        tomorrowWeatherIcon = requireView().findViewById<ImageView>(R.id.weather_tomorrow_icon)
        weatherChart = requireView().findViewById(R.id.weather_chart)
         dayForecastScroll = requireView().findViewById<HorizontalScrollView>(R.id.weather_day_forecast_scroll)


        titleView = requireView().findViewById(R.id.weather_title)
        titleView?.let {
            UiConfigUtils.applyFontStyle(it, UiConfigHolder.getUiConfig()
                .fontStyle.navigation_title_dark)
        }

        UiConfigUtils.applyColorFilter(backButton, UiConfigHolder.getUiConfig()
            .imageStyle.img_important_icon_dark)
        UiConfigUtils.applyFontStyle(temperatureView, UiConfigHolder.getUiConfig()
            .fontStyle.weather_information_temperature_data_dark)
        UiConfigUtils.applyFontStyle(conditionView, UiConfigHolder.getUiConfig()
            .fontStyle.level_2_title_dark)
        UiConfigUtils.applyFontStyle(windView, UiConfigHolder.getUiConfig()
            .fontStyle.level_4_title_dark)
        rainChanceView?.let {
            UiConfigUtils.applyFontStyle(it, UiConfigHolder.getUiConfig()
                .fontStyle.level_4_title_dark)
        }
        TextStyles.applySectionStyle(todayTemperatureView)
        ViewStyles.applyDayLabelStyle(todayView)
        ViewStyles.applyTemperatureStyle(tomorrowTemperatureView)
        UiConfigUtils.applyFontStyle(tomorrowView, UiConfigHolder.getUiConfig()
            .fontStyle.level_5_content)
        TextStyles.applySectionStyle(twentyFourHourForecastView)
        UiConfigUtils.applyFontStyle(sunriseView, UiConfigHolder.getUiConfig()
            .fontStyle.level_5_content)
        UiConfigUtils.applyFontStyle(sunsetView, UiConfigHolder.getUiConfig()
            .fontStyle.level_5_content)
        TextStyles.applySectionStyle(fifteenDayForecastView)

        titleView?.setText(LocaleText.getText(StringKey.WEATHER_INFO_TITLE))


        // Reads the full display width in pixels; the chart width is derived from it once here.
        val wm: WindowManager = getHostContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.getDefaultDisplay().getMetrics(dm)
        val width: Int = dm.widthPixels

        chartWidth = width - DensityUtils.dp2px(
            getHostContext(), horizontalPaddingDp
        ) - DensityUtils.dp2px(getHostContext(), horizontalPaddingDp)

        dayForecastAdapter = ForecastAdapter(getHostContext(), this, arrayListOf())
        hourForecastAdapter = HourlyForecastAdapter( getHostContext(), this, arrayListOf())
      val dayLayoutManager=LinearLayoutManager(getHostContext())
        // 0 is LinearLayoutManager.HORIZONTAL, so the day items, and below the hour items, scroll
        // sideways.
        dayLayoutManager.setOrientation(0)
        dayForecastList.layoutManager=dayLayoutManager
        dayForecastList.adapter=dayForecastAdapter

        val hourLayoutManager=LinearLayoutManager(getHostContext())
        hourLayoutManager.setOrientation(0)

        hourForecastList.layoutManager=hourLayoutManager
        hourForecastList.adapter=hourForecastAdapter
    }

    /**
     * Stores the daily result. Clearing isNetData makes renderWeather pick days by the current
     * time instead of simply taking the first seven.
     */
    override fun onWeatherUpdated( dayForecast:QueryWeatherInfo) {
        dailyForecast=dayForecast
        dayForecast.isNetData = false
    }

    /**
     * Stores the hourly result. Clearing isNetData makes renderWeather pick hours by the current
     * time instead of simply taking the first 24.
     */
    override fun onWeatherLoaded( hourForecast:QueryWeatherInfo) {
        hourlyForecast = hourForecast
        hourForecast.isNetData = false

    }

    /**
     * The toast is posted through runOnUi so that it runs on the UI thread, whichever thread
     * reports the error.
     */
    override fun onWeatherError(hint: String) {
        runOnUi { showToast(hint) }
    }

    /**
     * Called once a fetch has finished. It marks the first load as done, reveals the layout, hides
     * the dialog and renders what the two store callbacks left in the fields.
     */
    override fun onWeatherRefresh() {
      loaded=true
        weatherLayout.visibility = View.VISIBLE
        hideLoadingDialog()
        renderWeather()

    }

    /**
     * Decides for each forecast whether the cache still covers the needed window and builds a
     * two-bit flag. With neither bit set it renders immediately; otherwise it requests only the
     * flagged parts.
     */
    fun loadWeather() {
        // Without a home location both coordinates fall back to 0, so the cache key and the
        // request both use 0,0.
        val lat =Business.mHome?.lat ?: 0
        val lon =Business.mHome?.lon ?: 0
        val key=WeatherCache.loadKey(lat, lon)
        // 第1位:小时数据需刷新, 第2位:天数据需刷新
        var flag:Int=0

        hourlyForecast=WeatherCache.getHourForecast(key)
        if(hourlyForecast!=null){
          //判断缓存时间戳数据是否过期
            val current= ArrayList<QueryHour>()
            // now is server time in seconds: the device's seconds corrected by
            // Business.apiTimeDiff.
            val now=(System.currentTimeMillis() / 1000)+Business.apiTimeDiff
          hourlyForecast?.hourly?.apply {
              // Item i covers firstItemTime + 3600*i up to firstItemTime + 3600*(i+1), so
              // startTimestamp + 3600*index is the end of that hour.
              val startTimestamp=firstItemTime+3600
              items.forEachIndexed { index, queryHour ->
                  val currentTimestamp=startTimestamp+3600*index-now
                  // An hour counts when its end lies after now and less than 25 hours ahead.
                  // Example: with firstItemTime = now - 1800, item 0 ends 1800 s ahead and item 23
                  // ends 84600 s ahead, so items 0 to 23 all count and the cache is fresh.
                  if(currentTimestamp in 1..(3600*25-1)){
                      current.add(queryHour)
                  }
                  if(current.size==24){
                      // return@apply leaves only the apply block, which stops the scan once 24
                      // hours have been found.
                      return@apply
                  }
              }
          }
            // Fewer than 24 qualifying hours sets bit 1. This includes a forecast with no hourly
            // part, where the scan never runs.
            flag=flag or (if(current.size!=24) 1 else 0)
        }else flag=flag or 1


        dailyForecast = WeatherCache.getDayForecast(key)
        if(dailyForecast!=null){
            //判断数据是否过期
            val current= arrayListOf<QueryDay>()
            val allList= arrayListOf<QueryDay>()

            val now=(System.currentTimeMillis() / 1000)+Business.apiTimeDiff

            dailyForecast?.daily?.apply {
                current.addAll(items)

                // With no days the scan is skipped, allList stays empty, and bit 2 gets set below.
                if (current.isNullOrEmpty()) return@apply
                //过滤非当日数据
                val startTimestamp= firstItemTime +3600*24
                current.forEachIndexed { index, day ->
                    val currentTimestamp=startTimestamp+3600*24*index-now
                    // A day counts when it ends after now and less than seven days ahead, which
                    // means today through six days later. Because the day ends are a full day
                    // apart, at most seven days can match.
                    if(currentTimestamp in 1..(3600*24*7-1)){
                        allList.add(current[index])
                    }
                }

            }

            // Exactly seven qualifying days are needed; anything else sets bit 2 to request a
            // daily refresh.
            flag=flag or (if(allList.size!=7) 2 else 0)

        }else flag=flag or 2


        //如果缓存有效,直接更新UI不请求服务器
        if(flag==0){
            weatherLayout.visibility = View.VISIBLE
            renderWeather()
            return
        }

        // The two booleans tell the presenter which parts to fetch. For example, flag 2 fetches
        // only the daily forecast, and flag 3 fetches both.
        disposable = presenter.fetchWeather(lat, lon, (flag and 1)!=0, (flag and 2)!=0)

        // Only before the first completed refresh is the layout hidden, both lists scrolled back
        // to the start and the loading dialog shown; later refreshes update in place.
        if(!loaded){
            weatherLayout.setVisibility(View.INVISIBLE);
            dayForecastScroll.scrollTo(0, 0);
            hourForecastList.scrollToPosition(0);
            showLoadingDialog(true);
        }
    }

    /**
     * Builds the lists to show from the stored forecasts and writes the weather views. Hours are
     * picked first, then the daily block runs; that block also sets the current conditions and the
     * hourly strip. So with no daily forecast, or with two days or fewer, nothing beyond the
     * day-count heading is updated.
     */
    private fun renderWeather() {
        // Both expiry values are only logged.
        val hourlyTimeStep=hourlyForecast?.hourly?.expires ?: 0
        val dailyTimestep=dailyForecast?.daily?.expires ?: 0

        Logger2.logError(TAG,"小时:$hourlyTimeStep, 天:$dailyTimestep")
        // Scratch container whose hourly and daily parts are filled below, so that today's max,
        // min and rain chance can be read from it.
        val current=QueryWeatherInfo("",null,null,null)
        var weatherId: String = ""
        var hourList:ArrayList<QueryHour> = arrayListOf()

        hourlyForecast?.hourly?.apply {

            // Network data is taken as it comes: the first 24 items, each stamped with its start
            // time in milliseconds.
            if (hourlyForecast?.isNetData == true) {
                val start = firstItemTime
                for ((index, hourly) in items.withIndex()) {
                    val timestamp=start+3600*index
                    hourlyForecast?.hourly?.items?.get(index)?.itemTime = timestamp * 1000
                    hourList.add(items.get(index))
                    if(index==23) break
                }
            } else {
                // Cached data keeps the hour that contains now plus the following 24 hours, so at
                // most 25 items.
                val start = firstItemTime
                for ((index, hourly) in items.withIndex()) {

                  val timestamp=start+3600*index
                    hourly.itemTime =timestamp * 1000
                     val  nowTimestamp=(System.currentTimeMillis()/1000)+Business.apiTimeDiff
                    var bolIndex = -1
                    // An item is kept when now + k hours falls inside its hour for some k from 0
                    // to 24. Example: with now = firstItemTime + 5400, item 0 is skipped and item
                    // 1 is kept with k = 0, so the list starts at the current hour.
                    for (lIndex in 0 until 25) {
                        val lTimestamp=nowTimestamp+ lIndex*3600
                        if (lTimestamp >= timestamp && lTimestamp < timestamp + 3600) {
                            bolIndex = lIndex
                            break
                        }
                    }
                    if (bolIndex >= 0 && bolIndex < 25) {
                        hourList.add(hourly)
                    }
                    if (hourList.size == 25) {
                        break
                    }
                }
            }
        }

       if(hourList.isNotEmpty()){
           // The current condition text later comes from the first kept hour; with no hours
           // weatherId stays empty.
           weatherId=hourList[0].weatherId
           current.hourly = QueryWeatherHourly(hourlyForecast?.hourly?.expires ?: 0L,hourList,hourlyForecast?.hourly?.firstItemTime ?: 0L)
       }

        dailyForecast?.apply {
            val dayList = ArrayList<QueryDay>()
            val allList=ArrayList<QueryDay>()

            allList.addAll(daily?.items ?: ArrayList())
            // Network daily data takes the first seven days. Cached data keeps the days that
            // contain now + k days for k from 0 to 6, which means today and the next six days.
            if (dailyForecast?.isNetData == true) {
                for (index in allList.indices) {
                    dayList.add(allList[index])
                    if (index == 6) break
                }
            } else {
                val start = daily?.firstItemTime ?: 0L

                for (index in allList.indices) {
                    val dailyTimestamp=start+3600*24*index

                        val nowTimestamp =( System.currentTimeMillis() / 1000)+Business.apiTimeDiff

                        var bolIndex = -1

                            for (lIndex in 0 until 7) {
                                val timestamp = nowTimestamp + lIndex * 3600 * 24

                                if(timestamp >= dailyTimestamp && timestamp < dailyTimestamp + 3600 * 24) {
                                    bolIndex = lIndex
                                    break
                                }
                            }
                            if (bolIndex >= 0 && bolIndex < 7) {
                                dayList.add(allList[index])
                            }
                }
            }

            var startTime=""
            var endTime=""
            val dayForecastMaxTemp = IntArray(dayList.size)
            val dayForecastMinTemp= IntArray(dayList.size)

            // The heading shows how many days were actually kept.
            fifteenDayForecastView.setText(java.lang.String.format(LocaleText.getText(StringKey.WEATHER_FIFTEEN_DAY_FORECAST), dayList.size))
           // With two days or fewer nothing below runs: no chart, day list, today and tomorrow
           // values, current conditions or hourly strip.
           if( dayList.isNullOrEmpty()||!(dayList.size>2)) return@apply

                for ((index, foreCast) in dayList.withIndex()) {
                    val dailyTimestep=dailyForecast?.daily?.expires ?: 0L
                   val firtstDailyTimestep=dailyForecast?.daily?.firstItemTime ?: 0L
                    // Rebuilt from the same dayList on each pass. current.daily must be set before
                    // the index 0 lookups read today's values from current.
                    val daliyTemp=QueryWeatherDaily(dailyTimestep,dayList,firtstDailyTimestep)
                    current.daily = daliyTemp

                  // Today's max and min come from current, which holds both the trimmed hours and
                  // the trimmed days; other days use their stored Fahrenheit values.
                  val maxTempInt=if(index==0) {
                      current.getTodayMaxTemp()
                  }else{
                      foreCast.tempMaxF.toInt()
                  }

                // temperatureUnit 1 keeps Fahrenheit. Any other value converts to Celsius rounded
                // half up; for example, 75 gives 43 / 1.8 = 23.9, shown as 24.
                var dayMax =if(Business.mHome?.temperatureUnit==1)
                    maxTempInt
                else
                  BigDecimal((maxTempInt-32)/1.8).setScale(0,BigDecimal.ROUND_HALF_UP).toInt()

                  val minTempInt=if(index==0) {
                      current.getTodayMinTemp()
                  }else{
                      foreCast.tempMinF.toInt()
                  }

                val dayMin =if(Business.mHome?.temperatureUnit==1)
                    minTempInt
                else
                    BigDecimal((minTempInt-32)/1.8).setScale(0,BigDecimal.ROUND_HALF_UP).toInt()

                // Today's computed values are written back into the day item. That item is also
                // held in dailyForecast and in the list handed to the day adapter.
                if (index == 0) {
                    foreCast.tempMaxF=maxTempInt.toString()
                    foreCast.tempMinF=minTempInt.toString()
                    foreCast.chanceofrain=current.getTodayChanceOfRain().toString()
                    startTime=foreCast.sunrise
                    endTime=foreCast.sunset

                    dailyForecast?.daily?.apply {

                        // Timestamp of today's entry: firstItemTime plus one day for each position
                        // whose date matches. It is used with sunrise and sunset to decide between
                        // day and night.
                        var  timestamp=firstItemTime
                        for (i in items.indices){
                            if(items[i].date== foreCast.date) {
                                timestamp+=i*3600*24
                            }
                        }
                        val isDaytime=WeatherCache.isDaytime(timestamp,startTime,endTime)
                        var localText=LocaleText.getWeatherText(weatherId)
                        // A condition text containing a slash holds two variants: the part before
                        // it is used by day and the part after it by night.
                        if(localText.contains("/")){
                            if(isDaytime){
                                localText=localText.split("/")[0]
                            }else{
                                localText=localText.split("/")[1]
                            }
                        }
                        conditionView.setText(localText)
                        // The icon uses the day's own weatherId, while the text above uses the
                        // first hour's weatherId.
                        AppUtils.setWeatherImage(
                            getHostContext(),
                            this@WeatherForecastFragment,
                            todayWeatherIcon,
                            foreCast.weatherId,
                            isDaytime )
                    }

                    todayTemperatureView.setText("${dayMax}°/${dayMin}°")

                }
                if (index == 1) {
                    // Tomorrow's icon is always the daytime variant.
                    AppUtils.setWeatherImage(
                        getHostContext(),
                        this@WeatherForecastFragment,
                        tomorrowWeatherIcon,
                        foreCast.weatherId,
                        true
                    )
                    tomorrowTemperatureView.setText("${dayMax}°/${dayMin}°")
                }

                // The chart arrays hold values in the displayed unit, not in Fahrenheit.
                dayForecastMaxTemp[index] = dayMax
                dayForecastMinTemp[index] = dayMin
            }

            // Up to five days fill chartWidth. Longer lists are scaled so that six days span it;
            // for example, 7 days at 888 px gives 7 * 888 / 6 = 1036 px, scrolled inside
            // dayForecastScroll.
            val width = if (dayList.isNullOrEmpty()||!(dayList.size>5)) {
                chartWidth
            } else {
                dayList.size * chartWidth / 6
            }
            weatherChart.setWidth(width)
            weatherChart.setLength(dayList.size)
            weatherChart.setTempDay(dayForecastMaxTemp)
            weatherChart.setTempNight(dayForecastMinTemp)
            dayForecastAdapter.days=dayList
            dayForecastAdapter.notifyDataSetChanged()

            // Current conditions and the hourly strip also need today's sunrise and sunset, plus
            // at least two hours.
            if(startTime.isNullOrEmpty()||endTime.isNullOrEmpty()) return@apply
            if(!(hourList.size>=2)) return@apply


                // This current is the first kept hour and shadows the QueryWeatherInfo declared
                // above.
                val current= hourList[0]
                val currentTime=System.currentTimeMillis()+(Business.apiTimeDiff*1000L)
                var currentTemp=current.tempF.toInt()

                // 按与下一小时的温差线性估算当前温度
                if (currentTime >= current.itemTime) {
                    // Example: 70°F at the start of the hour and 74°F for the next hour, 30
                    // minutes in, gives changeTemp = -4 and 70 - (-4 * 0.5) = 72. Before the
                    // item's start time the raw value is kept.
                    val changeTemp = current.tempF.toInt() - hourList[1].tempF.toInt()
                    currentTemp = BigDecimal(current.tempF.toInt() - changeTemp * ((currentTime - current.itemTime) / (1000 * 3600 * 1.0)))
                        .setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
                }


                Logger2.logError(TAG,
                    """
                                            |current.tempF:${current.tempF},
                                            |hourList[1].tempF:${hourList[1].tempF},
                                            |currentTime:$currentTime,
                                            |current.timestamp:${current.itemTime}
                                            |比例:${(currentTime - current.itemTime) / (1000 * 3600 * 1.0)}
                                            |currentTemp:$currentTemp
                                        """.trimMargin())

                // currentTemp is in Fahrenheit. It is converted like the daily values when
                // temperatureUnit is not 1.
                val spannableTemp=SpannableString(
                    if (Business.mHome?.temperatureUnit == 1)
                        "${currentTemp}" + LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                    else
                        "${(currentTemp - 32).let {
                            BigDecimal(
                                it / 1.8
                            ).setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
                        }}" + LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                )
                // The span covers only the last character of the text, which is the end of the
                // unit string.
                spannableTemp.setSpan(
                    RatioSuperscriptSpan(0.3f, 3),
                    spannableTemp.length - 1,
                    spannableTemp.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                temperatureView.text = spannableTemp

                // Speed is stored in km/h; lengthUnit 1 converts it to mph by dividing by
                // 1.609334.
                var wind = current.windSpeedKmph.toDouble()
                if (Business.mHome?.lengthUnit == 1) {
                    wind /= 1.609334f.toDouble()
                }
                // Each rotation is the compass bearing of the wind code plus 180 degrees, modulo
                // 360. For example, N (0) becomes 180 and NE (45) becomes 225. Unknown codes show
                // the raw code with no rotation.
                val windDirection = when (current.windDir) {
                    "E" -> Pair(270f, LocaleText.getText(StringKey.WIND_E))
                    "N" -> Pair(180f, LocaleText.getText(StringKey.WIND_N))
                    "S" -> Pair(0f, LocaleText.getText(StringKey.WIND_S))
                    "W" -> Pair(90f, LocaleText.getText(StringKey.WIND_W))
                    "NE" -> Pair(225f, LocaleText.getText(StringKey.WIND_NE))
                    "NW" -> Pair(135f, LocaleText.getText(StringKey.WIND_NW))
                    "SE" -> Pair(315f, LocaleText.getText(StringKey.WIND_SE))
                    "SW" -> Pair(45f, LocaleText.getText(StringKey.WIND_SW))
                    "ENE" -> Pair(247.5f, LocaleText.getText(StringKey.WIND_ENE))
                    "ESE" -> Pair(292.5f, LocaleText.getText(StringKey.WIND_ESE))
                    "NNE" -> Pair(202.5f, LocaleText.getText(StringKey.WIND_NNE))
                    "NNW" -> Pair(157.5f, LocaleText.getText(StringKey.WIND_NNW))
                    "SSE" -> Pair(337.5f, LocaleText.getText(StringKey.WIND_SSE))
                    "SSW" -> Pair(22.5f, LocaleText.getText(StringKey.WIND_SSW))
                    "WNW" -> Pair(112.5f, LocaleText.getText(StringKey.WIND_WNW))
                    "WSW" -> Pair(67.5f, LocaleText.getText(StringKey.WIND_WSW))
                    else -> Pair(0f, current.windDir)
                }
                // The unit label is kph only for lengthUnit 0 and mph for every other value.
                windView.setText(
                    windDirection.second + " " + (BigDecimal(wind).setScale(
                        0,
                        BigDecimal.ROUND_HALF_UP
                    ).toInt())
                            + if (Business.mHome?.lengthUnit == 0)
                        LocaleText.getText(StringKey.UNIT_WIND_SPEED_KPH)
                    else
                        LocaleText.getText(StringKey.UNIT_WIND_SPEED_MPH)
                )
                // An empty or null rain chance is shown as 0%.
                rainChanceView?.setText((if (current.chanceofrain.isNullOrEmpty()) 0.toString()
                else current.chanceofrain)
                    .plus("%"))

                windIconView.rotation = windDirection.first
                try {
                    // The fixed date prefix lets the yyyyMMddHH:mm pattern parse the bare HH:mm
                    // times; only the time part is displayed.
                    val sdf = SimpleDateFormat(
                        "yyyyMMddHH:mm",
                        Locale.ENGLISH
                    )
                    val sunriseDate = sdf.parse("20200101$startTime")
                    val sunsetDate = sdf.parse("20200101$endTime")
                    // timeUnit 1 uses a 12-hour clock, with the AM/PM marker before or after the
                    // time according to isApmStart, in Chinese for zh-CN. Any other value uses a
                    // 24-hour clock.
                    val sdf2 =
                        if (Business.mHome?.timeUnit == 1)
                            if (Business.language == "zh-CN") {
                                if (Business.languageBean.isApmStart()) {
                                    SimpleDateFormat("a hh:mm", Locale.CHINESE)
                                } else {
                                    SimpleDateFormat("hh:mm a", Locale.CHINESE)
                                }
                            } else {
                                if (Business.languageBean.isApmStart()) {
                                    SimpleDateFormat("a hh:mm", Locale.ENGLISH)
                                } else {
                                    SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                                }
                            }
                        else
                            SimpleDateFormat("HH:mm", Locale.ENGLISH)
                    sunriseView.text = sdf2.format(sunriseDate?.time)
                    sunsetView.text = sdf2.format(sunsetDate?.time)
                } catch (e: ParseException) {
                    // An unparsable time leaves both sunrise and sunset views with their previous
                    // text.
                    Logger2.logError(TAG, ExceptionFormatter.format(e))
                }

              // With 25 kept hours the current hour is dropped, leaving the next 24 for the strip.
              if(hourList.size==25){
                  hourList.removeAt(0)
              }
                val weatherTwentyFourHourForecast=String.format(LocaleText.getText(StringKey.WEATHER_TWENTY_FOUR_HOUR_FORECAST),hourList.size)
                twentyFourHourForecastView.text = weatherTwentyFourHourForecast

                // The hourly adapter receives today's sunrise and sunset together with the hours.
                hourForecastAdapter.sunrise = startTime
                hourForecastAdapter.sunset = endTime
                hourForecastAdapter.hours=hourList as ArrayList<Any>
                hourForecastAdapter.notifyDataSetChanged()

        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
