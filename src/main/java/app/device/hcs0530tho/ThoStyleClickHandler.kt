/*
 * Handles the style screen's clicks and dialog callbacks, chosen by kind; the argument's type
 * depends on the kind: a View for button clicks (2 to 6), an InfoDialog for dialog buttons (0, 7,
 * 8 and the else branch), a hex String for 1 and an Int alpha for 9. The colour and transparency
 * pickers get new handlers of kinds 1 and 9, so a picked value is stored on the fragment and
 * applyStyle runs at once. Back navigation (kind 2) leaves directly when isStyleChanged is false;
 * otherwise it asks, with discard mapped to kind 10 and save to kind 0.
 */
package app.device.hcs0530tho

import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog
import app.bundle.BundleUtils

/** Click and dialog actions of [HCS0530THOStyleFragment]; [kind] selects the action. */
class ThoStyleClickHandler(
    private val owner: HCS0530THOStyleFragment,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val unused = HCS0530THOStyleFragment.DEFAULT_FLAG
        when (kind) {
            0 -> {
                val dialog = p1 as InfoDialog
                // Saving calls saveStyle without dismissing the dialog or leaving the screen here,
                // unlike the discard path.
                owner.saveStyle()
            }
            1 -> {
                // Throws ClassCastException if the colour dialog passes anything other than a
                // String.
                val hex = p1 as String
                owner.colorHex = hex
                owner.applyStyle()
            }
            2 -> {
                val view = p1 as View
                if (!owner.isStyleChanged()) {
                    owner.popBackStack()
                } else {
                    val builder = HintDialog.DialogBuilder(owner.hostContext)
                    val saveHint = LocaleText.getText(StringKey.SAVE_HINT)
                    builder.setMessage(saveHint)
                    val discard = LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT)
                    // Kind 10 matches no explicit branch and lands in else, which dismisses the
                    // dialog and leaves without saving.
                    builder.setNegativeButton(discard, ThoStyleClickHandler(owner, 10))
                    val save = LocaleText.getText(StringKey.BUTTON_SAVE_TEXT)
                    builder.setPositiveButton(save, ThoStyleClickHandler(owner, 0))
                    builder.create(false).show()
                }
            }
            3 -> {
                val view = p1 as View
                owner.saveStyle()
            }
            4 -> {
                val view = p1 as View
                val builder = ColorDiyDialog.DialogBuilder(owner.hostContext)
                // The picker opens on the current colorHex, and the kind 1 handler writes the
                // chosen hex back to the same field.
                builder.setColor(owner.colorHex)
                builder.setListeners(ThoStyleClickHandler(owner, 1))
                builder.dialog.show()
            }
            5 -> {
                val view = p1 as View
                val builder = TransparentSetDialog.DialogBuilder(owner.hostContext)
                // The slider starts from owner.alpha, the same field that the kind 9 callback
                // updates and that the background target reads when it applies transparency.
                builder.setProgress(owner.alpha)
                builder.setProgressCallback(ThoStyleClickHandler(owner, 9))
                builder.dialog.show()
            }
            6 -> {
                val view = p1 as View
                val bundle = BundleUtils.newBundle(view, "it")
                bundle.putString("MID", owner.deviceId)
                bundle.putInt("addr", owner.deviceAddr)
                // Besides MID and addr, the background selection screen receives backgroundTarget
                // under "target".
                bundle.putString("target", owner.backgroundTarget)
                val fragment = BackgroundSelectFragment().apply {
                    arguments = bundle
                }
                owner.startFragment(fragment)
            }
            7 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                // Kind 7 behaves like the else branch: it dismisses the dialog and leaves without
                // saving.
                owner.popBackStack()
            }
            8 -> {
                val dialog = p1 as InfoDialog
                owner.saveStyle()
            }
            9 -> {
                // The transparency picked in the dialog.
                val alpha = p1 as Int
                owner.alpha = alpha
                owner.applyStyle()
            }
            else -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                owner.popBackStack()
            }
        }
    }
}
