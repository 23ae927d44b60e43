/*
 * Bottom sheet with two option rows and an optional cancel label. With actionType 0 the options
 * read as continuous irrigation and mist, and otherwise as on and off. A check mark shows which
 * option currentState matches. Each option row forwards taps to a dispatcher object that holds
 * this dialog, the listener and actionType. The cancel view may be absent from the layout, so each
 * use of it is null-guarded.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ralnolix.callbacks.CallbackDispatcher
import app.dispatch.LambdaDispatch
import app.text2.ViewUtils as ThemeUtils
import app.ui.callback.FragmentActionCallback
import app.util2.LocaleText
import util.Logger
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.ui.widget.dialog.BaseDialog

class ModeSelectDialog(
    context: Context,
    actionType: Int,
    currentState: Int,
    listener: Function1<Int, Any?>
) : BaseDialog(context) {
    val option1Text: TextView
    val option2Text: TextView
    /**
     * Nullable because the layout may lack this view, and every use below checks for null first.
     */
    val cancelText: TextView?

    init {
        setContentView(2131492935)
        // Bottom gravity, a window animation, full width and content height give the dialog its
        // bottom-sheet form. Reassigning the attributes applies the size.
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(2131952872)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        option1Text = findViewById(2131298117)
        option2Text = findViewById(2131298182)
        val option1Layout = findViewById<RelativeLayout>(2131297586)
        val option2Layout = findViewById<RelativeLayout>(2131297593)
        val option1Check = findViewById<ImageView>(2131297022)
        val option2Check = findViewById<ImageView>(2131297023)
        cancelText = findViewById(2131297959)

        UiConfigUtils.applyFontStyle(option1Text, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(option2Text, UiConfigHolder.uiConfig.fontStyle.level_2_title)
        UiConfigUtils.applyColorFilter(option1Check, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
        UiConfigUtils.applyColorFilter(option2Check, UiConfigHolder.uiConfig.imageStyle.img_important_icon)
        if (cancelText != null) {
            ThemeUtils.applyLevel3TitleFont(cancelText)
        }

        if (actionType == 0) {
            option1Text.text = LocaleText.getText(StringKey.CONTROLLER_CONTINUOUS_IRRIGATION)
            option2Text.text = LocaleText.getText(StringKey.CONTROLLER_MIST)
        } else {
            option1Text.text = LocaleText.getText(StringKey.STATE_ON)
            option2Text.text = LocaleText.getText(StringKey.STATE_OFF)
        }

        if (cancelText != null) {
            cancelText.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        }

        // Passes "select:" and currentState, with the tag "ModeSelectDialog", to a logging helper.
        GatewayHelper.logErrorWithNumber("select:", currentState, Logger, "ModeSelectDialog")
        // State codes differ by mode. In mode 0, state 1 checks the first option and state 2 the
        // second. In other modes, state 1 checks the first and state 0 the second. Any other state
        // leaves both checks at the layout's visibility, for example mode 0 with state 0.
        if (actionType == 0) {
            when (currentState) {
                2 -> {
                    // INVISIBLE rather than GONE keeps the check's space, so the rows keep the
                    // same layout.
                    option1Check.visibility = View.INVISIBLE
                    option2Check.visibility = View.VISIBLE
                }
                1 -> {
                    option1Check.visibility = View.VISIBLE
                    option2Check.visibility = View.INVISIBLE
                }
            }
        } else {
            when (currentState) {
                1 -> {
                    option1Check.visibility = View.VISIBLE
                    option2Check.visibility = View.INVISIBLE
                }
                0 -> {
                    option1Check.visibility = View.INVISIBLE
                    option2Check.visibility = View.VISIBLE
                }
            }
        }
        // The rows use different dispatcher classes, and the second one also receives the code 4.
        // Both get this dialog, the listener and actionType.
        ViewUtils.setOnClick(option1Layout, LambdaDispatch(this, listener, actionType))
        ViewUtils.setOnClick(option2Layout, CallbackDispatcher(this, listener, actionType, 4))
        if (cancelText != null) {
            // Cancel goes through FragmentActionCallback with code 24, and only when the view
            // exists.
            ViewUtils.setOnClick(cancelText, FragmentActionCallback(this, 24))
        }
    }
}
