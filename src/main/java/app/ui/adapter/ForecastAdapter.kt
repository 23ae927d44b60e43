/*
 * Fills a horizontal forecast row. There is one item per QueryDay. All items share an equal part
 * of the screen width. Each shows a day label, the date, a weather icon and a chance of rain. The
 * font and icon styles come from the current UI config on every bind.
 */
package app.ui.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import display.DensityUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import carousel.snap.ItemAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.QueryDay
import com.lorrotor.ralnolix.ui.fragment.WeatherForecastFragment
import java.text.SimpleDateFormat
import java.util.Calendar

class ForecastAdapter(
  val context: Context,
  val fragment: WeatherForecastFragment,
  var days: ArrayList<QueryDay>
) : ItemAdapter() {

  val maxColumns = 6
  /**
   * Screen width minus two 32dp margins; at 1080px and density 3 that is 1080 - 96 - 96 = 888px.
   */
  val itemWidth: Int

  init {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(outMetrics)
    itemWidth = outMetrics.widthPixels -
        DensityUtils.dpToPx(context, 32) - DensityUtils.dpToPx(context, 32)
  }

  override fun getItemCount(): Int {
    return days.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view =
      LayoutInflater.from(context).inflate(R.layout.listitem_forecast, parent, false)
    return ForecastViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val vh = holder as ForecastViewHolder
    val day = days.get(position)

    // With six or more days each item gets itemWidth/6 (888/6 = 148px), so the row scrolls. With
    // fewer, the days fill the row (4 days → 222px each). days.size is at least 1 here, since a
    // position is being bound.
    vh.itemView.layoutParams = if (days.size >= maxColumns) {
      // 重置每个 item 的宽度为父控件宽度的 1/maxColumns
      val width = itemWidth / maxColumns
      LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
    } else {
      // 重置每个 item 的宽度为父控件宽度的 1/days.size
      val width = itemWidth / days.size
      LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    UiConfigUtils.applyFontStyle(vh.dayText, UiConfigHolder.getUiConfig().fontStyle.level_4_title)
    UiConfigUtils.applyFontStyle(vh.dateText, UiConfigHolder.getUiConfig().fontStyle.level_5_content)
    UiConfigUtils.applyFontStyle(vh.chanceText, UiConfigHolder.getUiConfig().fontStyle.level_4_title)
    UiConfigUtils
      .applyColorFilter(vh.secondaryIcon, UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon)

    // day.date must use the yyyy-MM-dd form, because only the calendar parsed from it chooses the
    // weekday label.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    val calendar = Calendar.getInstance()
    calendar.time = simpleDateFormat.parse(day.date)

    val dayStr: String
    // The label comes from the list position, not the date: the first item reads today, the second
    // tomorrow, and later items show their short weekday name.
    dayStr = when (position) {
      0 -> LocaleText.getText(StringKey.DAY_TODAY)
      1 -> LocaleText.getText(StringKey.DAY_TOMORROW)
      -1 -> LocaleText.getText(StringKey.DAY_YESTERDAY)
      else -> {
        when (calendar.get(Calendar.DAY_OF_WEEK)) {
          Calendar.SUNDAY -> LocaleText.getText(StringKey.WEEK_SUNDAY_S)
          Calendar.MONDAY -> LocaleText.getText(StringKey.WEEK_MONDAY_S)
          Calendar.TUESDAY -> LocaleText.getText(StringKey.WEEK_TUESDAY_S)
          Calendar.WEDNESDAY -> LocaleText.getText(StringKey.WEEK_WEDNESDAY_S)
          Calendar.THURSDAY -> LocaleText.getText(StringKey.WEEK_THURSDAY_S)
          Calendar.FRIDAY -> LocaleText.getText(StringKey.WEEK_FRIDAY_S)
          Calendar.SATURDAY -> LocaleText.getText(StringKey.WEEK_SATURDAY_S)
          else -> ""
        }
      }
    }
    vh.dayText.text = dayStr
    vh.dateText.text = LocaleText.parseDate(day.date)

    AppUtils.setWeatherImage(context, fragment, vh.weatherIcon, day.weatherId, true)

    // An empty or non-numeric value shows as 0%; "45" shows 45%.
    val chanceofrain = if (day.chanceofrain.isNotEmpty()) {
      try {
        day.chanceofrain.toInt()
      } catch (e: NumberFormatException) {
        e.printStackTrace()
        0
      }
    } else 0
    vh.chanceText.text = "${chanceofrain}%"
  }

}
