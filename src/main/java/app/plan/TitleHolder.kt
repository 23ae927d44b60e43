/*
 * Looks up a row's title TextView once and applies the shared title style from BundleUtils.
 */
package app.plan

import android.view.View
import android.widget.TextView
import app.bundle.BundleUtils
import com.lorrotor.ralnolix.R

class TitleHolder(v: View) {
    val titleView: TextView = v.findViewById(R.id.titleText)
    init {
        BundleUtils.applyTitleStyle(titleView)
    }


}
