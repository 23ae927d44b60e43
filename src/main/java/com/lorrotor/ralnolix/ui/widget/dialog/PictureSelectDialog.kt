/*
 * Bottom-anchored, full-width sheet that offers two picture sources and a cancel row. Init
 * inflates the layout, sizes the window, looks up the views and fills every label before the
 * dialog is shown. Cancel is the only action wired here. DialogBuilder creates the dialog, and
 * callers take firstOptionView and secondOptionView from it to attach their own actions.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorrotor.ralnolix.R

import language.LanguageManager
import app.util2.StringKey as TextKey
import localize.LocalizedText

class PictureSelectDialog(context: Context) : BaseDialog(context) {

    companion object {

        const val INITIAL_INDEX = 0

    }

    private val titleView: TextView
    private val cancelView: TextView
    private val albumView: TextView
    private val cameraView: TextView
    /** The album and camera rows the callers attach their choices to. */
    val firstOptionView: RelativeLayout
    val secondOptionView: RelativeLayout

    init {
        // The content view must be set before the findViewById calls below, because they search
        // this layout.
        setContentView(R.layout.dialog_picture_select)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.dialog_animation)
        val params = window?.attributes
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        // Writing the attributes back is what makes the window apply the full width and
        // wrap-content height.
        window?.attributes = params
        titleView = findViewById(R.id.tvTitle)
        cancelView = findViewById(R.id.tvCancel)
        firstOptionView = findViewById(R.id.rlAlbum)
        albumView = findViewById(R.id.tvAlbum)
        secondOptionView = findViewById(R.id.rlCamera)
        cameraView = findViewById(R.id.tvCamera)

        LocalizedText.set(LanguageManager.Companion, TextKey.ACCOUNT_PIC_DIALOG_TITLE, titleView)
        albumView.text = LanguageManager.getString(TextKey.ACCOUNT_PIC_ALBUM)
        cameraView.text = LanguageManager.getString(TextKey.ACCOUNT_PIC_CAMERA)
        cancelView.text = LanguageManager.getString(TextKey.BUTTON_CANCEL_TEXT)

        cancelView.setOnClickListener {
            dismiss()
        }
    }

    class DialogBuilder(context: Context) {

        /**
         * The dialog is built as soon as the builder is, so its views already exist when callers
         * reach them.
         */
        val dialog = PictureSelectDialog(context)

    }

}
