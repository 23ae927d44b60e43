/*
 * Handles the callbacks of the style page, choosing behaviour by an action code fixed at
 * construction. The colour and transparency dialogs are given handlers with codes 1 and 10. Those
 * store the picked value on the fragment and call applyStyleColors, so the preview updates before
 * anything is saved. Leaving with unsaved style goes through a dialog whose buttons map to 8
 * (discard) or 9 (save).
 */
package app.ui.portcontrol

import app.dialog.InfoDialog
import app.bundle.BundleUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4StyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

/**
 * Click and dialog callbacks of the HTV113FRF_V4 style page, selected by [action].
 */
class StyleActionHandler(
    val fragment: HTV113FRF_V4StyleFragment,
    val action: Int
) : Function1<Any, Unit> {

    /**
     * The when runs exactly one branch per call. Code 0 is the only branch with an explicit
     * return.
     */
    override fun invoke(arg: Any) {
        when (this.action) {
            // Code 0 handles back navigation. It closes directly when isStyleChanged is false and
            // otherwise asks to save or discard.
            0 -> {
                if (!fragment.isStyleChanged()) {
                    fragment.popBackStack()
                } else {
                    val b = HintDialog.DialogBuilder(fragment.getHostContext())
                    b.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    b.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        StyleActionHandler(fragment, 8)
                    )
                    b.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        StyleActionHandler(fragment, 9)
                    )
                    b.setCancelable(false).show()
                    return
                }
            }
            1 -> {
                // Code 1 is the colour dialog's listener. The cast fails if arg is not a String.
                val color = arg as String
                fragment.colorHex = color
                fragment.applyStyleColors()
            }
            2 -> {
                fragment.saveStyle()
            }
            3 -> {
                // The colour dialog opens preset to the current colorHex.
                val b = ColorDiyDialog.DialogBuilder(fragment.getHostContext())
                b.setColor(fragment.colorHex)
                b.setListeners(StyleActionHandler(fragment, 1))
                b.dialog.show()
            }
            4 -> {
                // The transparency slider starts at the current alpha, and each value reported
                // comes back through code 10.
                val b = TransparentSetDialog.DialogBuilder(fragment.getHostContext())
                b.setProgress(fragment.alpha)
                b.setProgressCallback(
                    StyleActionHandler(fragment, 10)
                )
                b.dialog.show()
            }
            5 -> {
                // Code 5 bundles arg under "it" and passes pageTag as "target" to the background
                // picker.
                val bundle = BundleUtils.newBundle(arg, "it")
                bundle.putString("MID", fragment.mainDeviceId)
                bundle.putInt("addr", fragment.address)
                bundle.putString("target", fragment.pageTag)
                val fragment2 = BackgroundSelectFragment()
                fragment2.arguments = bundle
                fragment.startFragment(fragment2)
            }
            6, 8 -> {
                // Code 8 is the discard button. The dialog is dismissed before the page closes.
                val dialog = arg as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            7, 9 -> {
                arg as InfoDialog
                fragment.saveStyle()
            }
            else -> {
                // Reached by code 10 from the transparency dialog, or by any other unmatched code.
                // arg must be an Int.
                val alpha = arg as Int
                fragment.alpha = alpha
                fragment.applyStyleColors()
            }
        }
    }
}
