package app.mvp

import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * Shows a pushed notice over the activity: kind 0 a device alarm ([first] the notification type,
 * [second] the device name), kind 1 a general notice ([first] the title, [second] the message).
 */
class NoticeRunnable(val activity: RalnoLixBaseActivity, val first: String, val second: String, val kind: Int) : Runnable {
    override fun run() {
        val builder = HintDialog.DialogBuilder(activity.hostContext)
        if (kind == 0) {
            builder.dialog.titleTextView.text = LocaleText.getText(StringKey.ALARM_TITLE)
            builder.setMessage("$second: $first")
        } else {
            builder.dialog.titleTextView.text = first
            builder.setMessage(second)
        }
        builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)) { _ -> }
        builder.create(false).show()
    }
}
