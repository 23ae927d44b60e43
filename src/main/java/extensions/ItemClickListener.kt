package extensions

import android.view.View
import android.widget.AdapterView

/**
 * Sets a row-click listener on a list in lambda form: (list, row view, position, row id).
 */
fun AdapterView<*>.itemClickListener(listener: (AdapterView<*>, View, Int, Long) -> Unit) {
    setOnItemClickListener { parent, view, position, id -> listener(parent, view, position, id) }
}
