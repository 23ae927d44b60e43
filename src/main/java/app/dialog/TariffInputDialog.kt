/*
 * Shows a centred, full-width dialog for typing a tariff value. It loads the localized title,
 * button labels and input hint, attaches a MultiTextWatcher to the input, and makes cancel close
 * the dialog. Confirm receives only its label, so reading input and acting on it is left to
 * whoever sets a click action on the public confirmButton.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.ext.setClickAction
import app.util2.LocaleText
import app.util2.StringKey
import app.widget.MultiTextWatcher
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

/**
 * 电价输入弹窗
 */
@SuppressLint("MissingInflatedId")
class TariffInputDialog(context: Context)  : BaseDialog(context) {
    val titleText: TextView
    val input: EditText
    val cancelButton: TextView
    val confirmButton: TextView
    val separator: View
    /**
     * Keeps the constructor's context in a private field.
     */
    private val context: Context

    init {
        this.context = context

        setContentView(R.layout.dialog_tariff_input)
        window?.setGravity(Gravity.CENTER)
        val attrs = window?.attributes

        attrs?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attrs?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Assigning the attributes back is what applies the full width and fitted height.
        window?.attributes = attrs

        titleText = findViewById(R.id.tariffTitleText)
        input = findViewById(R.id.input)
        cancelButton = findViewById(R.id.cancelButton)
        confirmButton = findViewById(R.id.confirmButton)
        separator = findViewById(R.id.separator)

        // Load translated texts
        titleText.text = LocaleText.getText(StringKey.DEVICE_TARIFF)
        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)

        input.hint = LocaleText.getText(StringKey.ENTER_TARIFF_VALUE_HINT)

        // The watcher is given this dialog and the value 8, and follows every edit of the input.
        input.addTextChangedListener(MultiTextWatcher(this, 8))
        // 点击取消直接关闭对话框
        cancelButton.setClickAction{
            dismiss()
        }
    }

    /**
     * Constructing the builder constructs the dialog, which is then available through dialog.
     */
    class DialogBuilder(context: Context) {
        val dialog = TariffInputDialog(context)
    }
}
