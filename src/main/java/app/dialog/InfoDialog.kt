/*
 * Builds a centred, full-width dialog with a title, an info text, a control area, a hint line, and
 * cancel and confirm buttons. All of them are styled from the shared UiConfigHolder config. Only
 * the cancel label and cancel click are set here, and the text views and confirm button are public
 * for the creator to fill and wire. After dismissal, click handlers such as DialogActionHandler
 * pass the dialog on with confirmed set or left as it was.
 */
package app.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.Gravity
import display.DensityUtils
import app.ui.callback.FragmentActionCallback
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

class InfoDialog(context: Context) : BaseDialog(context) {
    /**
     * Stays false unless a handler sets it. DialogActionHandler type 0 leaves it false, and its
     * other types set it to true before dismissing.
     */
    var confirmed = false
    var sign = 0
    var text = ""
    val titleTextView: TextView
    val infoTextView: TextView
    val controlOff: LinearLayout
    val hintTextView: TextView
    val cancelButton: Button
    val divider: View
    val confirmButton: Button

    init {
        // The layout is set first so that the findViewById lookups below can resolve the views.
        setContentView(2131492933)
        window?.setGravity(Gravity.CENTER)
        // If there is no window, each safe call here is skipped and the dialog keeps its default
        // size and position.
        val params: WindowManager.LayoutParams? = window?.let { it.attributes }
        // A full-width dialog whose height fits its content. Reassigning the attributes below is
        // what applies them to the window.
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        titleTextView = findViewById(2131298386)
        infoTextView = findViewById(2131298073)
        controlOff = findViewById(2131297181)
        // The hint icon is only tinted here, so it stays local instead of becoming a field.
        val hintIcon: ImageView = findViewById(2131296933)
        hintTextView = findViewById(2131298124)
        cancelButton = findViewById(2131296407)
        divider = findViewById(2131298517)
        confirmButton = findViewById(2131296417)

        // Apply customized styles
        UiConfigUtils.applyFontStyle(titleTextView, UiConfigHolder.uiConfig.fontStyle.level_1_title)
        UiConfigUtils.applyButtonStateTint(
            confirmButton,
            UiConfigHolder.uiConfig.imageStyle.img_theme,
            UiConfigHolder.uiConfig.imageStyle.img_theme_disable
        )
        // mutate() gives the cancel button its own copy of the drawable, so the 1dp stroke does
        // not change other views that share the background. The cast requires the background to be
        // a GradientDrawable.
        val background = cancelButton.background.mutate() as GradientDrawable
        background.setStroke(
            DensityUtils.dp(1),
            UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb
        )
        UiConfigUtils.applyFontStyle(cancelButton, UiConfigHolder.uiConfig.fontStyle.text_information_t2)
        UiConfigUtils.applyFontStyle(infoTextView, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        // A single enabled-state entry tints the control area's background with the img_wait_icon
        // colour.
        controlOff.setBackgroundTintList(ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)),
            intArrayOf(
                UiConfigHolder.uiConfig.imageStyle.img_wait_icon.colorBean.argb
            )
        ))
        UiConfigUtils.applyColorFilter(hintIcon, UiConfigHolder.uiConfig.imageStyle.img_indicative_icon)
        UiConfigUtils.applyFontStyle(hintTextView, UiConfigHolder.uiConfig.fontStyle.level_5_content_hint)

        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        // Cancel clicks go through FragmentActionCallback with code 23. The confirm button gets no
        // listener here.
        ViewUtils.setOnClick(cancelButton, FragmentActionCallback(this, 23))
    }

}
