/*
 * Binds daily forecasts into cells that split the RecyclerView's width. The width is captured when
 * the adapter is attached. Each bind sizes the cell, then labels it today, tomorrow or a short
 * weekday name, formats the date and sets the weather image. It also writes a max/min temperature
 * pair in the home's unit. Temperatures are stored in Fahrenheit and converted to Celsius unless
 * the home's temperatureUnit is 1.
 */
package app.plan

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.R
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.QueryDay
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoFragment
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar

class WeatherDayAdapter(
    private val context: Context,
    private val fragment: SpInfoFragment,
    var datas: ArrayList<QueryDay>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = WeatherDayAdapter::class.java.simpleName
    var itemWidth = 0

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Read once, at attach time; later size changes of the RecyclerView do not update
        // itemWidth.
        itemWidth = recyclerView.measuredWidth
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return WeatherDayHolder(
            LayoutInflater.from(context).inflate(
                R.layout.scene_weather_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as WeatherDayHolder

        // At most four days share the visible width
        val params = if(datas.size < 4){
        LinearLayout.LayoutParams(
        itemWidth / datas.size,
        ViewGroup.LayoutParams.MATCH_PARENT
        )} else {
        LinearLayout.LayoutParams(
        itemWidth / 4,
        ViewGroup.LayoutParams.MATCH_PARENT
        )}
        holder.itemView.layoutParams = params

        val day = datas[position]
        val date = day.date
        val w = day.weatherId
        // The date must be in yyyy-MM-dd form; otherwise parse throws ParseException.
        val parentDate = SimpleDateFormat("yyyy-MM-dd")
        val cal = Calendar.getInstance()
        cal.setTime(parentDate.parse(date))
        val days = when (position) {
            -1 -> LocaleText.getText(StringKey.DAY_YESTERDAY)
            0 -> LocaleText.getText(StringKey.DAY_TODAY)
            1 -> LocaleText.getText(StringKey.DAY_TOMORROW)
            else -> {
                var day = ""
                // Calendar numbers weekdays from 1 (Sunday) to 7 (Saturday), so the branches below
                // cover every value.
                val week = cal[Calendar.DAY_OF_WEEK]
                if (week >= 1 && week < 8) {
                    when (week) {
                        1 -> day = LocaleText.getText(StringKey.WEEK_SUNDAY_S)
                        2 -> day = LocaleText.getText(StringKey.WEEK_MONDAY_S)
                        3 -> day = LocaleText.getText(StringKey.WEEK_TUESDAY_S)
                        4 -> day = LocaleText.getText(StringKey.WEEK_WEDNESDAY_S)
                        5 -> day = LocaleText.getText(StringKey.WEEK_THURSDAY_S)
                        6 -> day = LocaleText.getText(StringKey.WEEK_FRIDAY_S)
                        7 -> day = LocaleText.getText(StringKey.WEEK_SATURDAY_S)
                    }
                }
                day
            }
        }

        holder.dayLabel.text = days
        var time: String = date
        time = LocaleText.parseDate(time)
        holder.dateView.text = time
        AppUtils.setWeatherImage(context, fragment, holder.weatherIcon, w, true)

        // Temperatures come in Fahrenheit and are converted unless the home uses Fahrenheit
        val home = Business.mHome
        // Rounding mode 4 is ROUND_HALF_UP. Example: 77°F gives (77 - 32) / 1.8 = 25 and 40°F
        // gives 4.44, which rounds to 4.
        val maxTemp =
            if (home != null && home.temperatureUnit == 1) day.tempMaxF.toInt() else {
                BigDecimal(
                    (day.tempMaxF.toInt() - 32) / 1.8
                )
                    .setScale(0, 4).toInt()
            }
        val mHome = Business.mHome
        val minTemp =
            if (mHome != null && mHome.temperatureUnit == 1) day.tempMinF.toInt() else {
                BigDecimal(
                    (day.tempMinF.toInt() - 32) / 1.8
                ).setScale(0, 4).toInt()
            }
        val unitHome = Business.mHome
        val unitStr =
            if (unitHome != null && unitHome.temperatureUnit == 1) LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT) else LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
        // The result is max, unit, a slash, min and unit again, with the same unit string on both
        // values.
        val temp = (maxTemp.toString() + unitStr + "/"
                + minTemp + unitStr)
        holder.temperatureView.text = temp
    }
}
