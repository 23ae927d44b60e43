/*
 * Reacts to a click in one of three ways chosen by kind: kinds 0 and 1 pass the dialog to the
 * activity's location-settings and back-to-login actions, and any other kind shows a location hint
 * whose Settings button is a new callback of kind 0.
 */
package app.mvp

import android.content.Context
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class ActivityActionCallback(val activity: RalnoLixBaseActivity, val kind: Int) : Function1<Any, Unit> {
    override fun invoke(p : Any){
        when (this.kind) {
            // Kinds 0 and 1 need p to be an InfoDialog; any other type throws ClassCastException
            // here.
            0 -> (RalnoLixBaseActivity.openLocationSettings(activity, p as InfoDialog))
            1 -> (RalnoLixBaseActivity.exitToLogin(activity, p as InfoDialog))
            else -> {
                    val ctx = p as Context
                    // loadingTask works as a guard: while a dialog is stored there, further calls
                    // show nothing, so repeated clicks do not stack hints.
                    if (activity.loadingTask == null) {
                        val builder = DialogBuilder(activity.getHostContext())
                        builder.setMessage(LocaleText.getText(StringKey.ANDROID_ADD_DEVICE_SEARCH_LOCATION))
                        builder.setPositiveButton(
                            LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                            ActivityActionCallback(activity, 0)
                        )
                        val hintDialog= builder.create(false)
                        activity.loadingTask= hintDialog

                        hintDialog.show()
                   }
                }

            }
    }
}
