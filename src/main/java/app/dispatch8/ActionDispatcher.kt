package app.dispatch8

import app.mvp.ActivityActionCallback
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * A step posted to the main thread; [kind] picks it: 5 shows the forced-offline notice whose
 * confirm button returns to login.
 */
class ActionDispatcher(val kind: Int, val owner: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            5 -> {
                val activity = owner as RalnoLixBaseActivity
                val builder = HintDialog.DialogBuilder(activity.hostContext)
                builder.setMessage(argument as String)
                builder.setCancelable(false)
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), ActivityActionCallback(activity, 1))
                builder.create(false).show()
            }
            // ChartWebJsBridge.getLangConfig: the page's texts go back through window.setLangConfig.
            24 -> (owner as com.lorrotor.ralnolix.ui.activity.ChartWebActivity).webView.loadUrl(
                "javascript:window.setLangConfig('" + (argument as String).replace("\\", "\\\\").replace("'", "\\'") + "')"
            )
        }
    }
}
