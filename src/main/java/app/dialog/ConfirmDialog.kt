/*
 * Builds a centred, full-width confirmation dialog from its layout, styles the title, buttons and
 * description from the shared UI config, and makes the cancel button close the dialog. The confirm
 * button gets only its tint here, with no text or click action, so callers set those through the
 * public view fields. Every styling call reads UiConfigHolder.uiConfig with !!, so that config
 * must be loaded before the dialog is constructed, or construction throws.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.ext.setClickAction
import display.DensityUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

@SuppressLint("MissingInflatedId")
class ConfirmDialog (context: Context) : BaseDialog(context) {

    val titleText : TextView
    val cancelButton : Button
    val separator : View
    val confirmButton : Button
    val descriptionText : TextView
    val buttonBar : LinearLayout

    init {
        setContentView(R.layout.dialog_confirm)
        window?.setGravity(Gravity.CENTER)

        window?.setWindowAnimations(R.style.animate_dialog)

        // The window attributes are read, edited and then assigned back, because the width change
        // only takes effect once the attributes are set on the window again.
        val attrs = window?.attributes

        attrs?.width = ViewGroup.LayoutParams.MATCH_PARENT

        window?.attributes = attrs
        // Each lookup must find a view of the declared type in dialog_confirm, because these
        // non-null fields are assigned straight from findViewById.
        titleText = findViewById(R.id.titleText)
        cancelButton = findViewById(R.id.cancelButton)
        separator = findViewById(R.id.divider)
        confirmButton = findViewById(R.id.confirmButton)
        descriptionText = findViewById(R.id.descriptionText)
        buttonBar = findViewById(R.id.buttonBar)

        UiConfigUtils.applyFontStyle(titleText,UiConfigHolder.uiConfig!!.fontStyle.level_2_title)
        // Confirm is tinted with the theme colours for its enabled and disabled states. The next
        // line gives cancel a 1 dp theme-coloured outline on a mutated background, so other views
        // that use the same drawable keep their look. The cast fails if that background is not a
        // GradientDrawable.
        UiConfigUtils.applyButtonStateTint(confirmButton,UiConfigHolder.uiConfig!!.imageStyle.img_theme,UiConfigHolder.uiConfig!!.imageStyle.img_theme_disable)
        (cancelButton.background.mutate() as GradientDrawable).setStroke(DensityUtils.dpToPx(1),UiConfigHolder.uiConfig!!.imageStyle.img_theme.colorBean.argb)

        UiConfigUtils.applyFontStyle(cancelButton, UiConfigHolder.uiConfig!!.fontStyle.text_information_t2)
        UiConfigUtils.applyFontStyle(descriptionText, UiConfigHolder.uiConfig!!.fontStyle.level_4_sub_information)

        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)

        // Cancel only dismisses the dialog and has no result callback.
        cancelButton.setClickAction {
            this.dismiss()
        }
    }
}
