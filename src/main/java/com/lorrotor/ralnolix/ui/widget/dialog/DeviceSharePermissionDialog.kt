/*
 * Builds a bottom sheet dialog with three share permission rows (manage, operate, view), each with
 * a title, a hint and a checkbox, plus confirm and cancel buttons. The first init inflates the
 * layout and sizes the window full-width at the bottom. The property initializers then look up the
 * views, and the second init styles them, fills in localized strings and wires the click
 * listeners. Kotlin runs these steps in source order, so that order must be kept. Row taps go to
 * PermissionClickListener instances that receive this dialog and an index, and the cancel button
 * goes to a FragmentActionCallback.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import app.dialog.PermissionClickListener
import dimen.dpToPx
import app.ui.callback.FragmentActionCallback
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyButtonStateTint
import app.util2.applyButtonTint
import app.util2.applyFontStyle
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R

class DeviceSharePermissionDialog(context: Context) : BaseDialog(context) {

    companion object {
        const val NONE = 0
    }

    /**
     * Read only once, by the when in the second init, so at construction the manage box is the one
     * checked; assigning it later does not change any checkbox by itself.
     */
    var selectedPermission: Int = 1
    var shareId: Long = 0

    // The content view has to be set before the views below are looked up
    init {
        // Without this, the findViewById calls below would find nothing and the non-null view
        // properties would fail during construction.
        setContentView(R.layout.dialog_device_share_permission)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialogAnimation)
        val lp = window?.attributes
        // MATCH_PARENT width makes the sheet span the screen, and WRAP_CONTENT height fits it to
        // the rows and buttons.
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(lp)
    }

    val titleText: TextView = findViewById(R.id.title_text)
    val manageText: TextView = findViewById(R.id.manage_text)
    val manageHintText: TextView = findViewById(R.id.manage_hint_text)
    val manageCheckBox: CheckBox = findViewById(R.id.manage_checkbox)
    val operateText: TextView = findViewById(R.id.operate_text)
    val operateHintText: TextView = findViewById(R.id.operate_hint_text)
    val operateCheckBox: CheckBox = findViewById(R.id.operate_checkbox)
    val viewText: TextView = findViewById(R.id.view_text)
    val viewHintText: TextView = findViewById(R.id.view_hint_text)
    val viewCheckBox: CheckBox = findViewById(R.id.view_checkbox)
    val confirmButton: Button = findViewById(R.id.confirm_button)

    init {
        val manageLayout = findViewById<RelativeLayout>(R.id.manage_layout)
        val operateLayout = findViewById<RelativeLayout>(R.id.operate_layout)
        val viewLayout = findViewById<RelativeLayout>(R.id.view_layout)
        titleText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_1_title)
        manageText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title)
        manageHintText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_3_content)
        manageCheckBox.applyButtonTint(UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        operateText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title)
        operateHintText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_3_content)
        operateCheckBox.applyButtonTint(UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        viewText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title)
        viewHintText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_3_content)
        viewCheckBox.applyButtonTint(UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
        confirmButton.applyButtonStateTint(UiConfigHolder.uiConfig.imageStyle.img_theme, UiConfigHolder.uiConfig.imageStyle.img_theme_disable)
        val cancelButton = findViewById<Button>(R.id.cancel_button)
        // mutate() gives this button its own drawable so the stroke does not spread to other views
        // sharing the same background. The cast needs the layout's background to be a
        // GradientDrawable, or construction throws ClassCastException.
        val cancelBg = cancelButton.background.mutate() as GradientDrawable
        cancelBg.setStroke(1.dpToPx(), UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
        cancelButton.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.text_information_t2)
        titleText.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION)
        manageText.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_MANAGE)
        manageHintText.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_MANAGE_HINT)
        operateText.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_OPERATE)
        operateHintText.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_OPERATE_HINT)
        viewText.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_VIEW)
        viewHintText.text = LocaleText.getText(StringKey.DEVICE_SHARE_PERMISSION_VIEW_HINT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        // 1: manage, 2: operate, 3: view
        when (selectedPermission) {
            1 -> manageCheckBox.isChecked = true
            2 -> operateCheckBox.isChecked = true
            3 -> viewCheckBox.isChecked = true
        }
        // Each row hands this dialog and a fixed index to its PermissionClickListener: manage 0,
        // operate 1, view 2.
        viewLayout.setOnClickListener(PermissionClickListener(this, 2))
        ViewUtils.setClickListener(cancelButton, FragmentActionCallback(this, 18))
        manageLayout.setOnClickListener(PermissionClickListener(this, 0))
        operateLayout.setOnClickListener(PermissionClickListener(this, 1))
    }

    class DialogBuilder(context: Context) {

        /**
         * Created eagerly, so constructing the builder already inflates and styles the dialog.
         */
        val dialog = DeviceSharePermissionDialog(context)
    }
}
