/*
 * Binds one column per hourly forecast, each showing the hour, a day or night weather icon and the
 * temperature, with widths set so up to six columns fill the screen. Width is measured once at
 * construction. Sunrise and sunset are read on every bind to choose the icon, and with their empty
 * defaults the day window falls back to 0600–1800.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import app.util2.AppUtils
import app.util2.Logger2
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util2.WeatherCache
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.QueryHour
import com.lorrotor.ralnolix.ui.fragment.WeatherForecastFragment
import display.DensityUtils
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale

class HourlyForecastAdapter(
    val context: Context,
    val fragment: WeatherForecastFragment,
    var hours: ArrayList<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val columnCount: Int
    /**
     * Screen width minus two 32 dp margins; for example, 1080 px with 32 dp = 96 px gives 888 px,
     * or 148 px per column.
     */
    val contentWidth: Int
    var sunrise: String = ""
    var sunset: String = ""

    init {
        columnCount = 6
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        this.contentWidth = metrics.widthPixels - DensityUtils.dp2px(context, 32) -
            DensityUtils.dp2px(context, 32)
    }

    override fun getItemCount(): Int {
        return this.hours.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val titleViewHolder = holder as TitleViewHolder
        val w = titleViewHolder.subtitleView
        val u = titleViewHolder.titleView
        // Six or more hours split the width into sixths; fewer hours share it evenly, so four
        // hours get 222 px each. A height of -1 is MATCH_PARENT.
        val layoutParams = if (this.hours.size >= this.columnCount) {
            LinearLayout.LayoutParams(
                this.contentWidth / this.columnCount,
                -1
            )
        } else {
            LinearLayout.LayoutParams(this.contentWidth / this.hours.size, -1)
        }
        titleViewHolder.itemView.layoutParams = layoutParams
        UiConfigUtils.applyFontStyle(u, UiConfigHolder.uiConfig.fontStyle.level_5_content)
        UiConfigUtils.applyFontStyle(w, UiConfigHolder.uiConfig.fontStyle.level_4_title)
        val hour = this.hours[position] as QueryHour
        // hour.time must be a plain integer hour, because a non-numeric value throws here, outside
        // the try. Hour 7 is shown as "07:00".
        val parseInt = Integer.parseInt(hour.time)
        val s = if (parseInt < 10) "0${parseInt}:00" else "$parseInt:00"
        u.text = s

        // 是否日间
        val dateString1 = "2020-01-01 $sunrise"
        val dateString2 = "2020-01-01 $sunset"
        var sunriseTime = 600
        var currentTime = parseInt * 100
        var sunsetTime: Int
        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            val date1 = format.parse(dateString1)
            val date2 = format.parse(dateString2)
            val parse = format.parse("2020-01-01 $s")
            // Moves sunset one day (86,400,000 ms) ahead when it is not after sunrise; the HHmm
            // values below drop the date again, so the 2400 check catches the wrap.
            if (date2.time <= date1.time) {
                date2.time += (60 * 60 * 24 * 1000 / 2) * 2
            }
            val simpleDateFormat = SimpleDateFormat("HHmm")
            currentTime = simpleDateFormat.format(parse.time).toInt()
            sunriseTime = simpleDateFormat.format(date1.time).toInt()
            sunsetTime = simpleDateFormat.format(date2.time).toInt()
            // Overnight daylight: sunrise 2000 and sunset 0400 make sunset 2800, and hour 1 (0100)
            // becomes 2500, so it counts as day; hour 12 stays 1200 and counts as night.
            if (sunsetTime <= sunriseTime) {
                sunsetTime += 2400
                if (currentTime < sunriseTime) currentTime += 2400
            }
        } catch (e: Exception) {
            Logger2.logError(WeatherCache.TAG, e.stackTraceToString())
            sunsetTime = 1800
        }
        val isDay = sunriseTime <= currentTime && currentTime < sunsetTime

        val v = titleViewHolder.iconView
        val weatherId = hour.weatherId
        AppUtils.setWeatherImage(
            this.context,
            fragment,
            v,
            weatherId,
            isDay
        )
        val mHome = Business.mHome
        // Unit 1 shows the Fahrenheit value unchanged. Otherwise, or with no home, the value is
        // truncated, converted and rounded half up (mode 4); for example, 60 °F gives 28 / 1.8 =
        // 15.56, shown as 16°.
        w.text = if (mHome != null && mHome.temperatureUnit == 1) {
            "${hour.tempF.toInt()}°"
        } else {
            val value = BigDecimal((hour.tempF.toInt() - 32) / 1.8).setScale(0, 4).toInt()
            "${value}°"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(this.context)
            .inflate(R.layout.item_hourly, parent, false)
        return TitleViewHolder(inflate)
    }
}
