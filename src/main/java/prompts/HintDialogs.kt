package prompts

import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

/** Shows a hint dialog built by the caller with one button whose text is the given key's text. */
object HintDialogs {
    @JvmStatic
    fun showWithButton(buttonKey: StringKey, builder: DialogBuilder, center: Boolean) {
        builder.setConfirmOnly(LocaleText.getText(buttonKey))
        builder.build(center).show()
    }
}
