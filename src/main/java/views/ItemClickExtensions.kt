package views

import android.widget.AdapterView
import app.util3.ViewUtils

/** list.setItemClickListener(listener): item clicks of a list, as [ViewUtils.setItemClickListener] takes them. */
fun AdapterView<*>.setItemClickListener(listener: Any) = ViewUtils.setItemClickListener(this, listener)
