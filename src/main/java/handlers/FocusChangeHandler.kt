package handlers

import android.view.View
import android.widget.TextView

/**
 * Focus listener of the login/account input fields (mode = the screen's field). A focused field is
 * selected; on blur it stays selected only while it holds text.
 */
class FocusChangeHandler(val mode: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        view.isSelected = hasFocus || ((view as? TextView)?.text?.isNotEmpty() ?: false)
    }
}
