package app.plan

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

/** Date section row of the scene log list (item_log_data): day, month and weekday texts. */
class SectionViewHolder(view: View) {
    val dayTextView: TextView = view.findViewById(R.id.tv_day)
    val MonthTextView: TextView = view.findViewById(R.id.tv_month)
    val WeekTextView: TextView = view.findViewById(R.id.tv_week)
}
