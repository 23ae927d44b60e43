package app.util3

import android.view.View
import app.react.ClickListener

object ViewUtils {

    /**
     * Clicks reach listener through the app's shared 500 ms double-click filter.
     */
    @JvmStatic
    fun setOnClick(view: View, listener: (View) -> Any?) {
        view.setOnClickListener(ClickListener(listener, 2))
    }
}
