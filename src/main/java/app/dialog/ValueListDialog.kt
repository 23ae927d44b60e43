/*
 * Shows a bottom sheet holding a ListView and an optional cancel text. items holds the ValueBean
 * entries associated with the list, and isSelected starts as false. When the layout has the cancel
 * view, it is styled by BundleUtils, labelled with the localized cancel text, and its clicks go to
 * an ActionCallback built from this dialog and type 0.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.ext.setClickAction
import app.ui.adapter.ValueBean
import app.bundle.BundleUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

class ValueListDialog(context: Context) : BaseDialog(context) {
    val listView: ListView
    val cancelButton: TextView?
    var items: ArrayList<ValueBean> = ArrayList<ValueBean>()

    var isSelected: Boolean = false

    init {
        setContentView(R.layout.dialog_single_select)

        window?.setGravity(Gravity.BOTTOM)

        window?.setWindowAnimations(R.style.animate_dialog)

        val attributes = window?.attributes

        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT

        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.attributes = attributes

        this.listView = findViewById<ListView>(R.id.listView)

        // Looked up as nullable, so a layout without cancelText simply skips the three cancel
        // setup steps below.
        this.cancelButton = findViewById<TextView?>(R.id.cancelText)
        if (this.cancelButton != null) {

            BundleUtils.applyCancelStyle(this.cancelButton)
        }

        if (this.cancelButton != null) {

            this.cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        }

        if (this.cancelButton != null) {

            // The click is handled by ActionCallback with type 0 rather than by calling dismiss
            // directly.
            this.cancelButton.setClickAction(ActionCallback(this,0))
        }
    }

}
