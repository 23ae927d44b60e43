package com.lorrotor.ralnolix.ui.widget.dialog

import com.qmuiteam.qmui.widget.QMUISlider

/** The transparency slider's listener: shows the new value in the dialog and hands it to the caller. */
class TransparencySliderCallback(val builder: TransparentSetDialog.DialogBuilder, val callback: (Int) -> Unit) : QMUISlider.DefaultCallback() {
    override fun onProgressChange(slider: QMUISlider, progress: Int, tickCount: Int, fromUser: Boolean) {
        builder.dialog.valueText.text = progress.toString()
        callback(progress)
    }
}
