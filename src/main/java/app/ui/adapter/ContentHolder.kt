/*
 * Holds a row's label, content container and bottom line, found once when the holder is built, and
 * styles the label through styleLabel.
 */
package app.ui.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.gateway.styleLabel
import app.util2.findViewByName
import com.lorrotor.ralnolix.R

class ContentHolder(inflate: View) {
    val label: TextView
    val contentView: RelativeLayout
    val bottomLine: View

    init {
        label = inflate.findViewById(R.id.text)
        // The container and bottom line are found by string key rather than by R.id; the cast
        // throws if the keyed view is not a RelativeLayout.
        contentView = inflate.findViewByName("contentView") as RelativeLayout
        bottomLine = inflate.findViewByName("bottomHorizontalLine")
        styleLabel(label)
    }
}
