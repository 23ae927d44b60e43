/*
 * Builds a centered, full-width message dialog from the dialog_message layout, holding a title, a
 * message, a content container and cancel and confirm buttons. Construction styles the title,
 * message and buttons from the shared UI config, outlines the cancel button in the theme color,
 * gives it a localized label and routes its click to a FragmentActionCallback with code 21.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder as ThemeConfigProvider
import app.ui.callback.FragmentActionCallback
import display.DensityUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

/**
 * 消息对话框
 */
class MessageDialog(context: Context) : BaseDialog(context) {

    val titleText: TextView
    val messageText: TextView
    val contentContainer: ViewGroup
    val cancelButton: Button
    val confirmButton: Button

    init {
        setContentView(R.layout.dialog_message)
        window?.setGravity(Gravity.CENTER)
        // Reassigning the edited attributes makes the window apply full width and wrap-content
        // height.
        window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            window?.attributes = this
        }

        titleText = findViewById(R.id.tv_title)
        messageText = findViewById(R.id.tv_message)
        contentContainer = findViewById(R.id.container_content)
        cancelButton = findViewById(R.id.btn_cancel)
        confirmButton = findViewById(R.id.btn_confirm)

        // Apply styles
        val uiCfg = ThemeConfigProvider.getUiConfig()
        TextStyleUtils.applyFontStyle(titleText, uiCfg.fontStyle.level_2_title)
        TextStyleUtils.applyButtonStateTint(confirmButton, uiCfg.imageStyle.img_theme, uiCfg.imageStyle.img_theme_disable)
        // mutate() keeps the 1 dp theme stroke on this button only; the cast requires the
        // background to be a GradientDrawable.
        val cancelBg = cancelButton.background.mutate() as GradientDrawable
        cancelBg.setStroke(DensityUtils.dpToPx(1), uiCfg.imageStyle.img_theme.colorBean.argb)
        TextStyleUtils.applyFontStyle(cancelButton, uiCfg.fontStyle.text_information_t2)
        TextStyleUtils.applyFontStyle(messageText, uiCfg.fontStyle.level_4_title)

        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        ViewUtils.setOnClick(cancelButton, FragmentActionCallback(this, 21))
    }
}
