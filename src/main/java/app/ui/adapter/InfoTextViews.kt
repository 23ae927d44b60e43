package app.ui.adapter

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

/**
 * Holds references to the text views of a device panel item.
 */
class InfoTextViews(view: View) {
    /**
     * The layout must contain all five ids; the properties are non-null, so any missing view
     * throws during construction.
     */
    val subtitleView: TextView = view.findViewById(R.id.textview_build_string)
    val titleView: TextView = view.findViewById(R.id.textview_holder_desc)
    val unitView: TextView = view.findViewById(R.id.textview_sen_unit)
    val valueView: TextView = view.findViewById(R.id.textview_sen_value)
    val statusView: TextView = view.findViewById(R.id.textview_sub_status)
}
