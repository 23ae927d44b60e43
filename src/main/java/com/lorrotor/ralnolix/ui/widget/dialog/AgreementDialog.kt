package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.AgreementUpdate

/**
 * The changed user agreement and privacy policy. Its owner fills the text (with the two links) and
 * sets what agree and disagree do.
 */
class AgreementDialog(context: Context) : BaseDialog(context) {
    val contentText: TextView
    val agreeButton: TextView
    val disagreeButton: TextView

    init {
        setContentView(R.layout.dialog_agreement)
        window?.run {
            setGravity(Gravity.CENTER)
        }
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        contentText = findViewById(R.id.tvHint)
        disagreeButton = findViewById(R.id.btnCancel)
        agreeButton = findViewById(R.id.btnConfirm)

        disagreeButton.text = LocaleText.getText(StringKey.BUTTON_DECLINE_TEXT)
        agreeButton.text = LocaleText.getText(StringKey.BUTTON_ACCEPT_TEXT)

        // Only the buttons answer it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    class DialogBuilder(context: Context) {
        val dialog = AgreementDialog(context)
        var agreementUpdate: AgreementUpdate? = null
    }
}
