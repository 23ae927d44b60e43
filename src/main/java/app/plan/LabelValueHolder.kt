/*
 * Module-internal row holder that exposes a label and a value text on top of the base icon and
 * title.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

internal class LabelValueHolder(view: View) : IconTitleHolder(view) {
    val labelView: TextView
    val valueView: TextView

    init {
        labelView = view.findViewById(R.id.traceLoc)
        valueView = view.findViewById(R.id.listValue)
        val thumbView: ImageView = view.findViewById(R.id.listThumb)
    }
}
