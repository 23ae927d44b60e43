/*
 * Bottom sheet with a title, album and camera rows, and a cancel label. All of them are styled
 * from UiConfigHolder and get their text from LocaleText. Only the cancel label gets a click
 * listener here, and the album and camera layouts are public for the creator to wire.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.listener.DispatchingClickListener
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

class PictureSourceDialog(context: Context) : BaseDialog(context) {
    val titleText: TextView
    val cancelText: TextView
    val albumLayout: RelativeLayout
    val albumText: TextView
    val cameraLayout: RelativeLayout
    val cameraText: TextView

    init {
        // The layout is set first so that the findViewById lookups below can resolve the views.
        setContentView(2131492938)
        // Bottom gravity, a window animation, full width and content height give the dialog its
        // bottom-sheet form.
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(2131952872)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        titleText = findViewById(2131298386)
        cancelText = findViewById(2131297959)
        albumLayout = findViewById(2131297535)
        albumText = findViewById(2131297930)
        cameraLayout = findViewById(2131297544)
        cameraText = findViewById(2131297958)

        // The title uses a content font, while the album, camera and cancel texts share the
        // level-2 title font.
        UiConfigUtils.applyFontStyle(titleText, UiConfigHolder.uiConfig.fontStyle.level_3_content)
        UiConfigUtils.applyFontStyle(albumText, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(cameraText, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(cancelText, UiConfigHolder.uiConfig.fontStyle.level_2_title)

        titleText.text = LocaleText.getText(StringKey.ACCOUNT_PIC_DIALOG_TITLE)
        albumText.text = LocaleText.getText(StringKey.ACCOUNT_PIC_ALBUM)
        cameraText.text = LocaleText.getText(StringKey.ACCOUNT_PIC_CAMERA)
        cancelText.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        // Cancel is wired with a plain setOnClickListener and DispatchingClickListener code 8,
        // rather than ViewUtils.setOnClick.
        cancelText.setOnClickListener(DispatchingClickListener(this, 8))
    }
}
