package app.plan

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

// Standard holder with two TextViews (label and value)
class TextPairHolder(view: View) : IconTitleHolder(view) {
    /**
     * Non-null types make a missing id throw at construction.
     */
    val labelView: TextView = view.findViewById(R.id.value_header)
    val valueView: TextView = view.findViewById(R.id.value_body)
}
