/*
 * Forwards a click to an InputListener. Whatever the type, onClick casts primary to EventAdapter
 * and secondary to PlanDetailHolder and hands both to onInputClick. That helper reads the holder's
 * title and summary views and passes them to the adapter's listener. It does nothing when no
 * listener is set.
 */
package app.text2

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import app.ui.adapter.EventAdapter
import app.ui.adapter.InputListener
import app.ui.adapter.PlanDetailHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Home

/**
 * Field use depends on type: primary holds the EventAdapter and secondary the PlanDetailHolder.
 * (Types 0 and 1, for the missing SpHomeFragment's popup, are in PopupMenuClickListenerUnreachedCases.)
 */
class PopupMenuClickListener : View.OnClickListener {
    val type: Int
    val primary: Any?
    val secondary: Any?

    constructor(type: Int, primary: Any?, secondary: Any?) {
        this.type = type
        this.primary = primary
        this.secondary = secondary
    }

    override fun onClick(param: View?) {
        when (type) {
            else -> {
                onInputClick(primary as EventAdapter, secondary as PlanDetailHolder, param)
            }
        }
    }

    private companion object {
        fun onInputClick(adapter: EventAdapter, holder: PlanDetailHolder, v: View?) {
            val listener: InputListener? = adapter.listener
            if (listener != null) {
                val text: String = holder.title.getText().toString()
                val summary: CharSequence = holder.summary.getText()
                // The summary goes through unchanged as a CharSequence, while the title is
                // flattened to a String first.
                listener.onInput(summary, text)
            }
        }
    }
}
