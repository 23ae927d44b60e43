/*
 * Holds the child views of one swipeable alarm row, looking each one up by id once when the row is
 * built so binding and touch code can use them directly.
 */
package app.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder

class AlarmViewHolder(itemView: View) : QMUISwipeViewHolder(itemView) {
    /**
     * SwitchTouchListener reads this box's checked state and sends the opposite as the alarm's new
     * on/off state.
     */
    val enabledCheck: CheckBox = itemView.findViewById(R.id.enable_checkbox)
    val iconView: ImageView = itemView.findViewById(R.id.icon_view)
    val labelText: TextView = itemView.findViewById(R.id.notifier_label_textview)
    val statusText: TextView = itemView.findViewById(R.id.timer_status_textview)
    val subtitleText: TextView = itemView.findViewById(R.id.notifier_param_textview)
    val valueText: TextView = itemView.findViewById(R.id.timer_time_textview)
}
