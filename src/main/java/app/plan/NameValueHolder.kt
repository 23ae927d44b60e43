/*
 * Row holder adding a name and a value text view to the base icon and title, on
 * StartEndTextHolder's ids.
 */
package app.plan

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R

class NameValueHolder(view: View) : IconTitleHolder(view) {
    val nameView: TextView
    val valueView: TextView

    init {
        nameView = view.findViewById(R.id.dialName)
        valueView = view.findViewById(R.id.dialValue)
    }
}
