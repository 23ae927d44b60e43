/*
 * Row holder adding a start and an end text view to the base icon and title, on NameValueHolder's
 * ids.
 */
package app.plan

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

class StartEndTextHolder(view: View) : IconTitleHolder(view) {
    val startText: TextView
    val endText: TextView

    init {
        startText = view.findViewById(R.id.dialName)
        endText = view.findViewById(R.id.dialValue)
    }
}
