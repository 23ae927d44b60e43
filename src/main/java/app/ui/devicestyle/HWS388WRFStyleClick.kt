/*
 * Routes the click and dialog callbacks of a style editor: each instance is bound to a style
 * fragment and a fixed caseIndex that picks the action. Colour and transparency dialogs report
 * back through new instances (cases 9 and else), which write the fragment's colorHex or alpha and
 * call applyStyle, so the screen is restyled at once while saveStyle alone persists the edit. The
 * back click (case 4) leaves directly when hasChanges is false, and otherwise asks whether to
 * discard (case 0) or save (case 1).
 */
package app.ui.devicestyle

import android.os.Bundle
import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7StyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

/**
 * Click and dialog callbacks of the HWS388WRF V7 style screen, selected by [caseIndex].
 */
class HWS388WRFStyleClick(
    @JvmField val styleFragment: HWS388WRF_V7StyleFragment,
    @JvmField val caseIndex: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (caseIndex) {
            0 -> {
                // Cases 0 and 2 behave the same: they dismiss the dialog and leave, dropping
                // unsaved edits.
                value as InfoDialog
                value.dismiss()
                styleFragment.goBack()
            }
            1 -> {
                value as InfoDialog
                // Cases 1 and 3 do not dismiss the dialog before saving.
                styleFragment.saveStyle()
            }
            2 -> {
                value as InfoDialog
                value.dismiss()
                styleFragment.goBack()
            }
            3 -> {
                value as InfoDialog
                styleFragment.saveStyle()
            }
            4 -> {
                value as View
                // With no pending changes, no dialog appears.
                if (!styleFragment.hasChanges()) {
                    styleFragment.goBack()
                } else {
                    val dialogBuilder = HintDialog.DialogBuilder(styleFragment.hostContext)
                    dialogBuilder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    dialogBuilder.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        HWS388WRFStyleClick(styleFragment, 0))
                    dialogBuilder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        HWS388WRFStyleClick(styleFragment, 1))
                    dialogBuilder.setCancelable(false).show()
                }
            }
            5 -> {
                value as View
                styleFragment.saveStyle()
            }
            6 -> {
                value as View
                val dialog = ColorDiyDialog.DialogBuilder(styleFragment.hostContext)
                // The colour picker opens on the current colour, and its choice comes back to case
                // 9 as a String.
                dialog.setColor(styleFragment.colorHex)
                dialog.setListeners(HWS388WRFStyleClick(styleFragment, 9))
                dialog.dialog.show()
            }
            7 -> {
                value as View
                val dialog = TransparentSetDialog.DialogBuilder(styleFragment.hostContext)
                // The slider opens at the current alpha.
                dialog.setProgress(styleFragment.alpha)
                // The slider position comes back through the else branch as an Int.
                dialog.setProgressCallback(HWS388WRFStyleClick(styleFragment, 10))
                dialog.dialog.show()
            }
            8 -> {
                value as View
                val bundle = Bundle()
                bundle.putString("MID", styleFragment.mid)
                // The background picker receives the sub-device index as "addr" and this
                // fragment's tag as "target".
                bundle.putInt("addr", styleFragment.subDeviceIndex)
                bundle.putString("target", styleFragment.fragmentTag)
                styleFragment.startFragment(BackgroundSelectFragment().apply {
                    this.arguments = bundle
                })
            }
            9 -> {
                value as String
                // The colour is only stored on the fragment and redrawn; it is not saved here.
                styleFragment.colorHex = value
                styleFragment.applyStyle()
            }
            else -> {
                // Like colour, this only restyles the screen until saveStyle runs.
                styleFragment.alpha = value as Int
                styleFragment.applyStyle()
            }
        }
    }
}
