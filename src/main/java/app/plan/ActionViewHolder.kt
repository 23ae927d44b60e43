package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

/** Action detail row of the scene log list (item_log_detail): timeline marks, state icon, text. */
class ActionViewHolder(view: View) {
    val check: View = view.findViewById(R.id.check)
    val sceneLineUp: View = view.findViewById(R.id.scene_line_up)
    val sceneLine: View = view.findViewById(R.id.scene_line)
    val sceneStatus: ImageView = view.findViewById(R.id.scene_status)
    val contentText: TextView = view.findViewById(R.id.tv_content)
    val clickView: View = view.findViewById(R.id.click_view)
}
