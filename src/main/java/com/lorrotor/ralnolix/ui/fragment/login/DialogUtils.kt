package com.lorrotor.ralnolix.ui.fragment.login

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.base.BaseMvpFragment

/** Dialogs the login screens open on their activity. */
object DialogUtils {
    fun showAlertDialog(activity: FragmentActivity, title: String, message: String) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), null).show()
    }

    /** Shows the loading dialog of the screen on top of the activity. */
    fun showLoadingDialog(activity: FragmentActivity?) {
        val fragment = activity?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }
        (fragment as? BaseMvpFragment<*>)?.showLoadingDialog(true)
    }
}
