package actions

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

/**
 * The buttons of the HWG004WRF style screen: 0 back (asks about unsaved edits, as the back key
 * does), 2 save, 3 text colour, 4 transparency, 5 background picture. A picked colour or
 * transparency only restyles the preview until the style is saved.
 */
class ActionClickListener(val fragment: HWG004WRFStyleFragment, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            0 -> fragment.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
            2 -> fragment.saveStyle()
            3 -> ColorDiyDialog.DialogBuilder(fragment.hostContext).apply {
                setColor(fragment.colorHex)
                setListeners { color -> fragment.colorHex = color; fragment.updateViews() }
            }.dialog.show()
            4 -> TransparentSetDialog.DialogBuilder(fragment.hostContext).apply {
                setProgress(fragment.alpha)
                setProgressCallback { progress -> fragment.alpha = progress; fragment.updateViews() }
            }.dialog.show()
            else -> fragment.startFragment(BackgroundSelectFragment().apply {
                arguments = Bundle().apply {
                    putString("MID", fragment.deviceMid)
                    putInt("addr", fragment.STYLE_TYPE)
                    putString("target", fragment.TAG)
                }
            })
        }
    }
}
