package app.ui.devicestyle

import android.os.Bundle
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3StyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

/**
 * Clicks of the HIS019WRF V3 style screen, selected by [caseIndex]: 2 and 3 are the discard and
 * save buttons of the unsaved-edits prompt, 4 back (asks about unsaved edits, as the back key
 * does), 5 save, 6 text colour, 7 transparency, 8 background picture. A picked colour or
 * transparency only restyles the preview until the style is saved.
 */
class HIS019WRFStyleClick(val styleFragment: HIS019WRF_V3StyleFragment, val caseIndex: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (caseIndex) {
            2 -> {
                (value as InfoDialog).dismiss()
                styleFragment.popBackStack()
            }
            3 -> styleFragment.saveStyle()
            4 -> styleFragment.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK))
            5 -> styleFragment.saveStyle()
            6 -> ColorDiyDialog.DialogBuilder(styleFragment.hostContext).apply {
                setColor(styleFragment.textColor)
                setListeners { color -> styleFragment.textColor = color; styleFragment.refreshStyle() }
            }.dialog.show()
            7 -> TransparentSetDialog.DialogBuilder(styleFragment.hostContext).apply {
                setProgress(styleFragment.transparency)
                setProgressCallback { progress -> styleFragment.transparency = progress; styleFragment.refreshStyle() }
            }.dialog.show()
            else -> styleFragment.startFragment(BackgroundSelectFragment().apply {
                arguments = Bundle().apply {
                    putString("MID", styleFragment.mainDeviceId)
                    putInt("addr", styleFragment.subDeviceIndex)
                    putString("target", styleFragment.TAG)
                }
            })
        }
    }
}
