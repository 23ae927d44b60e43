/*
 * Builds a centered, full-width text-input dialog from the dialog_input layout and styles its
 * title, field, buttons and optional clear button from the shared UI config, with localized button
 * labels. Construction wires the cancel button to dismiss the dialog and the clear button, when
 * present, to empty the field, and hands this dialog to the focus and text-change listeners. The
 * views stay public fields for other code to read and change.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder as ThemeConfigProvider
import app.ui.listeners.FocusChangeListener
import display.DensityUtils
import app.util3.ViewUtils
import app.widget.MultiTextWatcher
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

/**
 * 输入对话框
 */
class InputDialog(context: Context) : BaseDialog(context) {

    val titleText: TextView
    /** The title under the name some handlers read it by. */
    val titleView: TextView get() = titleText
    val inputField: EditText
    val cancelButton: Button
    val confirmButton: Button
    val underline: View
    /**
     * Nullable so a layout without btn_clear still builds the dialog; every use goes through a
     * safe call.
     */
    val clearButton: ImageButton?

    init {
        setContentView(R.layout.dialog_input)
        window?.setGravity(Gravity.CENTER)
        // The attributes are edited and then reassigned so the window picks up the full width and
        // wrap-content height.
        window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            window?.attributes = this
        }

        titleText = findViewById(R.id.tv_input_title)
        inputField = findViewById(R.id.et_input)
        cancelButton = findViewById(R.id.btn_cancel)
        confirmButton = findViewById(R.id.btn_confirm)
        underline = findViewById(R.id.view_underline)
        clearButton = findViewById(R.id.btn_clear)

        // Apply styles
        val uiCfg = ThemeConfigProvider.getUiConfig()
        TextStyleUtils.applyFontStyle(titleText, uiCfg.fontStyle.level_2_title)
        TextStyleUtils.applyButtonStateTint(confirmButton, uiCfg.imageStyle.img_theme, uiCfg.imageStyle.img_theme_disable)
        // mutate() gives this button its own drawable state so the stroke does not leak to views
        // sharing the background; the cast requires a GradientDrawable.
        val cancelBg = cancelButton.background.mutate() as GradientDrawable
        cancelBg.setStroke(DensityUtils.dpToPx(1), uiCfg.imageStyle.img_theme.colorBean.argb)
        TextStyleUtils.applyFontStyle(cancelButton, uiCfg.fontStyle.text_information_t2)
        clearButton?.let { TextStyleUtils.applyColorFilter(it, uiCfg.imageStyle.img_auxiliary_icon) }
        TextStyleUtils.applyFontStyle(inputField, uiCfg.fontStyle.level_2_title)
        TextStyleUtils.applyHintColor(inputField, uiCfg.fontStyle.level_2_content)

        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        ViewUtils.setOnClick(cancelButton, DialogClickHandler(this, 0))

        // Focus listener
        inputField.setOnFocusChangeListener(FocusChangeListener(this, 3))

        // Text change listener
        inputField.addTextChangedListener(MultiTextWatcher(this, 7))

        clearButton?.let { ViewUtils.setOnClick(it, DialogClickHandler(this, 1)) }
    }
}
