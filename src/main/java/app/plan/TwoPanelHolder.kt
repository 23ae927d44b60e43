/*
 * Module-internal row holder exposing a header text and two LinearLayout panels beside the base
 * icon and title.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R

internal class TwoPanelHolder(view: View) : IconTitleHolder(view) {
    val headerView: TextView
    val leftPanel: LinearLayout
    val rightPanel: LinearLayout

    init {
        headerView = view.findViewById(R.id.callsignLabel)
        // The layout needs an ImageView under contactPhoto too, as ThreeTextHolder's does.
        val headerImage: ImageView = view.findViewById(R.id.contactPhoto)
        leftPanel = view.findViewById(R.id.signParty)
        rightPanel = view.findViewById(R.id.rightPanel)
    }
}
