/*
 * Holds the four views of one forecast cell, looked up once from the inflated item view, which
 * WeatherDayAdapter fills with label, date, icon and temperature.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.R

class WeatherDayHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
    val dayLabel  =  itemView.findViewById<TextView>(R.id.item_tv_day)
    val dateView  =  itemView.findViewById<TextView>(R.id.item_tv_time)
    val weatherIcon = itemView.findViewById<ImageView>(R.id.item_iv_weather)
    val temperatureView = itemView.findViewById<TextView>(R.id.item_tv_temperature)
}
