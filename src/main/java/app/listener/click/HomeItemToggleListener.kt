package app.listener.click

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import app.func.ItemClickCallback
import com.lorrotor.ralnolix.R

/**
 * Toggles the home name of the given list item between one line and up to ten lines.
 */
class HomeItemToggleListener : ItemClickCallback {

    override fun onItemClick(any1: Any?, any2: Any?, any3: Any?, any4: Number?): Any {
        val parent = any1 as AdapterView<*>
        val view = any2 as View
        val position = any3 as Int
        // The id must arrive as a Long, and other number types throw on this cast.
        val id = any4 as Long
        val textView = view.findViewById<TextView>(R.id.homeName)
        // Any maxLines value other than 1 collapses the name to one line, so the first tap expands
        // it.
        if (textView.maxLines == 1) {
            textView.maxLines = 10
        } else {
            textView.maxLines = 1
        }
        return Unit
    }


}
