package dispatch

import app.ui.adapter.InputListener
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpEventFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EventShowDialog

/** A tapped event row of SpEventFragment (kind 22): its name and text open in EventShowDialog. */
class EventClickListener(val target: Any, val kind: Int) : InputListener {
    override fun onInput(text: CharSequence?, label: String?) {
        val fragment = target as SpEventFragment
        val builder = EventShowDialog.DialogBuilder(fragment.hostContext)
        builder.setText(label, text)
        builder.setConfirmText(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT))
        builder.build().show()
    }
}
