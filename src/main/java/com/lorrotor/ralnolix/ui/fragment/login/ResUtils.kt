package com.lorrotor.ralnolix.ui.fragment.login

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.ImageView
import app.text2.ViewUtils
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText

/** Show/hide-password helpers of the login screens (as RegisterPasswordClick does it). */
object ResUtils {
    fun showPassword(editText: NullMenuEditText, show: Boolean) {
        editText.transformationMethod =
            if (show) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        ViewUtils.moveCursorToEnd(editText)
    }

    fun showPSD(button: ImageView, show: Boolean) {
        button.setImageResource(if (show) 2131689533 else 2131689532)
    }
}
