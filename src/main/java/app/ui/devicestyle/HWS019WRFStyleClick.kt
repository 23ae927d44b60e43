package app.ui.devicestyle

import android.os.Bundle
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2StyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

/**
 * Clicks of the HWS019WRF V2 style screen, selected by [caseIndex]: 2 back (asks about unsaved
 * edits, as the back key does), 3 save, 4 text colour, 5 transparency, 6 background picture; 7
 * and 8 are the discard and save buttons of the unsaved-edits prompt. A picked colour or
 * transparency only restyles the preview until the style is saved.
 */
class HWS019WRFStyleClick(val styleFragment: HWS019WRF_V2StyleFragment, val caseIndex: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (caseIndex) {
            2 -> styleFragment.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
            3 -> styleFragment.saveStyle()
            4 -> ColorDiyDialog.DialogBuilder(styleFragment.hostContext).apply {
                setColor(styleFragment.colorHex)
                setListeners { color -> styleFragment.colorHex = color; styleFragment.applyColorTheme() }
            }.dialog.show()
            5 -> TransparentSetDialog.DialogBuilder(styleFragment.hostContext).apply {
                setProgress(styleFragment.alphaValue)
                setProgressCallback { progress -> styleFragment.alphaValue = progress; styleFragment.applyColorTheme() }
            }.dialog.show()
            6 -> styleFragment.startFragment(BackgroundSelectFragment().apply {
                arguments = Bundle().apply {
                    putString("MID", styleFragment.mainDeviceId)
                    putInt("addr", styleFragment.deviceType)
                    putString("target", styleFragment.TAG)
                }
            })
            7 -> {
                (value as InfoDialog).dismiss()
                styleFragment.closePage()
            }
            else -> styleFragment.saveStyle()
        }
    }
}
