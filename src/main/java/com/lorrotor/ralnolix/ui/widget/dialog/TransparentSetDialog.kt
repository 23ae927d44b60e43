/*
 * Bottom sheet dialog for choosing a background transparency with a QMUISlider and a numeric
 * label. Unlike the other sheets here it clears FLAG_DIM_BEHIND, so whatever lies behind the
 * dialog is not dimmed. Its DialogBuilder is the entry point: setProgress writes the slider and
 * the label together, and setProgressCallback wraps the caller's callback in a
 * TransparencySliderCallback that also holds the builder. Cancel and confirm both use
 * DismissClickListener, with index 0 and 1.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.dialog.DismissClickListener
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyFontStyle
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.qmuiteam.qmui.widget.QMUISlider

class TransparentSetDialog(context: Context) : BaseDialog(context) {

    companion object {
        const val NONE = 0
    }

    // The content view has to be set before the views below are looked up
    init {
        setContentView(R.layout.dialog_transparent_set)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialogAnimation)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(lp)
    }

    val titleText: TextView = findViewById(R.id.title_text)
    val valueText: TextView = findViewById(R.id.value_text)
    val transparencySlider: QMUISlider = findViewById(R.id.transparency_slider)
    val cancelText: TextView = findViewById(R.id.cancel_text)
    val confirmText: TextView = findViewById(R.id.confirm_text)
    val sliderContainer: View = findViewById(R.id.slider_container)

    init {
        titleText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_1_title)
        valueText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title)
        transparencySlider.setBarProgressColor(UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)

        titleText.text = LocaleText.getText(StringKey.DEVICE_BACKGROUND_TRANSPARENCY)
        cancelText.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmText.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        transparencySlider.setClickToChangeProgress(true)

        ViewUtils.setClickListener(cancelText, DismissClickListener(this, 0))
        ViewUtils.setClickListener(confirmText, DismissClickListener(this, 1))
    }

    class DialogBuilder(context: Context) {
        val dialog = TransparentSetDialog(context)

        fun setProgress(progress: Int) {
            // Slider and label are set together here; for example, setProgress(40) puts the slider
            // at 40 and shows "40".
            dialog.transparencySlider.currentProgress = progress
            dialog.valueText.text = progress.toString()
        }

        fun setProgressCallback(callback: (Int) -> Unit) {
            // The wrapper receives this builder as well as the caller's callback.
            dialog.transparencySlider.setCallback(TransparencySliderCallback(this, callback))
        }

        /** The same two under the names the style pages call them by. */
        fun setTransparency(transparency: Int) = setProgress(transparency)
        /**
         * Both aliases forward their argument unchanged, so they behave exactly like setProgress
         * and setProgressCallback.
         */
        fun setOnTransparencySelected(callback: (Int) -> Unit) = setProgressCallback(callback)
    }
}
