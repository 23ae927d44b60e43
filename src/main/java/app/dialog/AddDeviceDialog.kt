/*
 * Shows a bottom-anchored, full-width sheet that asks how a device should be added, with an
 * existing-device row and an add-new row. All the work happens in the constructor: it inflates the
 * layout, sizes the window, looks up the views, styles them from the shared UI config and fills
 * their text from localized keys. Each row gets a ChoiceClickListener bound to this dialog and the
 * caller's callback. A tap dismisses the dialog and reports the choice as an Int, and the
 * callback's return value is ignored.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.StringKey
import app.util2.LocaleText
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

class AddDeviceDialog(
    context: Context,
    callback: (Int) -> Any?,
) : BaseDialog(context) {

    /**
     * The labels stay reachable as properties after construction, so callers can retext or restyle
     * them; the row layouts and icons are local to init.
     */
    val titleLabel: TextView
    val existingDeviceLabel: TextView
    val addNewLabel: TextView
    val addNewDeviceLabel: TextView
    val transferDeviceLabel: TextView

    init {
        setContentView(R.layout.dialog_select_add_device2)
        // The attributes object is edited in place and then handed back through setAttributes so
        // the full width and wrapped height take effect on the window.
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.DialogTransitionStyle)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(window?.attributes)

        titleLabel = findViewById<TextView>(R.id.title_text)
        val addNewLayout = findViewById<RelativeLayout>(R.id.add_new_layout)
        addNewLabel = findViewById<TextView>(R.id.title_1)
        addNewDeviceLabel = findViewById<TextView>(R.id.title)
        val firstIcon = findViewById<ImageView>(R.id.img_1)
        val existingDeviceLayout = findViewById<RelativeLayout>(R.id.add_existing_layout)
        existingDeviceLabel = findViewById<TextView>(R.id.title_select)
        transferDeviceLabel = findViewById<TextView>(R.id.title_select1)
        val secondIcon = findViewById<ImageView>(R.id.img_new)

        UiConfigUtils.applyFontStyle(
            titleLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )

        UiConfigUtils.applyFontStyle(
            existingDeviceLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )

        UiConfigUtils.applyFontStyle(
            transferDeviceLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_content
        )

        UiConfigUtils.applyColorFilter(
            secondIcon,
            UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon
        )

        UiConfigUtils.applyFontStyle(
            addNewLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )

        UiConfigUtils.applyFontStyle(
            addNewDeviceLabel,
            UiConfigHolder.getUiConfig().fontStyle.level_2_content
        )

        UiConfigUtils.applyColorFilter(
            secondIcon,
            UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon
        )

        titleLabel.text = LocaleText.getText(StringKey.DEVICE_SELECT_ADD_METHOD)

        existingDeviceLabel.text =
            LocaleText.getText(StringKey.TRANSFER_DEVICE_ADD_EXISITING)
        transferDeviceLabel.text =
            LocaleText.getText(StringKey.DEVICE_TRANSFER_DEVICE)
        addNewLabel.text = LocaleText.getText(StringKey.TRANSFER_DEVICE_ADD_NEW)
        addNewDeviceLabel.text =
            LocaleText.getText(StringKey.DEVICE_ADD_NEW_DEVICE)

        // The existing-device row is bound with index 0, which ChoiceClickListener reports to the
        // callback as 1; the add-new row below uses index 1, which it reports as 0.
        ViewUtils.setOnClickAction(existingDeviceLayout, ChoiceClickListener(this, callback, 0))

        ViewUtils.setOnClickAction(addNewLayout, ChoiceClickListener(this, callback, 1))

    }
}
