/*
 * Binds a plan row's five text views once for reuse. Field names differ from the ids: durationView
 * (start_time_key) gets the label, and modeView (start_time) gets the value.
 */
package app.ui.adapter

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

class PlanItemHolder(inflate: View) {
    val titleView: TextView
    val startTimeView: TextView
    val durationView: TextView
    val modeView: TextView
    val deviceView: TextView

    init {
        titleView = inflate.findViewById(R.id.sub_title)
        startTimeView = inflate.findViewById(R.id.date)
        durationView = inflate.findViewById(R.id.start_time_key)
        modeView = inflate.findViewById(R.id.start_time)
        deviceView = inflate.findViewById(R.id.pools_auto)
    }
}
