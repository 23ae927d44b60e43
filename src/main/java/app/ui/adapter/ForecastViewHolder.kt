/*
 * Holds the five child views of a forecast item, each looked up once when the holder is created.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.R

class ForecastViewHolder(view: View) : ViewHolder(view) {
  val dayText = itemView.findViewById<TextView>(R.id.day_text)
  val dateText = itemView.findViewById<TextView>(R.id.date_text)
  val weatherIcon = itemView.findViewById<ImageView>(R.id.weather_icon)
  val chanceText = itemView.findViewById<TextView>(R.id.chance_text)
  val secondaryIcon = itemView.findViewById<ImageView>(R.id.secondary_icon)
}
