package app.func

import android.view.View
import android.widget.AdapterView

/** A list-row click with the values AdapterView.OnItemClickListener hands on: parent, row view, position, id. */
interface ItemClickCallback : AdapterView.OnItemClickListener {
    fun onItemClick(parent: Any?, view: Any?, position: Any?, id: Number?): Any

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onItemClick(parent as Any?, view as Any?, position as Any?, id as Number?)
    }
}
