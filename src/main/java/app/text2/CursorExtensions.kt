package app.text2

import com.lorrotor.ralnolix.ui.widget.NullMenuEditText

/** Extension form of ViewUtils.moveCursorToEnd. */
fun NullMenuEditText.moveCursorToEnd() = ViewUtils.moveCursorToEnd(this)
