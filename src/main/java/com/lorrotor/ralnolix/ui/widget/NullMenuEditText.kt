/*
 * Makes an edit text that blocks long-press, text selection and every context menu action, and
 * attaches a touch listener and a selection action callback.
 */
package com.lorrotor.ralnolix.ui.widget

import callbacks.SelectionActionCallback
import app.sensor.actions.TouchFeedbackListener
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class NullMenuEditText(context: Context, attributeSet: AttributeSet?) :
    EditText(context, attributeSet) {
    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
    init {
        setLongClickable(false)
        setTextIsSelectable(false)
        setOnTouchListener(TouchFeedbackListener(this, 20))
        setCustomSelectionActionModeCallback(SelectionActionCallback())
    }

    /**
     * Returning true marks every item as handled without calling super, so cut, copy and paste do
     * nothing.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        return true
    }
}
