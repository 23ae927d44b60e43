package com.lorrotor.ralnolix.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window

/**
 * The app's dialogs: a plain dialog without the system title bar; each subclass sets its own
 * layout, size and buttons.
 */
open class BaseDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
