/*
 * One class serves as every button, dialog and value callback of the style fragment, with action
 * choosing the behavior. param carries a dialog, a color string or an opacity, depending on the
 * action. Some actions open dialogs whose listeners are new instances with other codes: 3 creates
 * 8 to discard and 9 to save, 5 creates 1 for the color result, and 6 creates 10 for the opacity
 * result. Each cast of param throws ClassCastException if a caller passes the wrong type for its
 * action.
 */
package app.controller.callbacks

import android.os.Bundle

import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

import app.dialog.InfoDialog

import app.util2.LocaleText
import app.util2.StringKey

class StyleActionCallback(
    private val fragment: TiCoreControllerStyleFragment,
    private val action: Int
) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        when (action) {
            // Actions 0 and 8 behave the same: param must be an InfoDialog, which is dismissed
            // before navigating back.
            0 -> {
                (param as InfoDialog).dismiss()
                fragment.goBack()
            }
            1 -> {
                // The new color is stored first so that updateTabsAndColors redraws with it.
                fragment.colorHex = param as String
                fragment.updateTabsAndColors()
            }
            // Actions 2, 4 and 9 all just save.
            2 -> fragment.saveStyle()
            3 -> {
                // An unchanged style leaves at once without asking.
                if (!fragment.hasStyleChanged()) {
                    fragment.goBack()
                } else {
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
                    builder.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        StyleActionCallback(fragment, 8)
                    )
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        StyleActionCallback(fragment, 9)
                    )
                    // Not cancelable, so the user must choose either discard or save.
                    builder.setCancelable(false).show()
                }
            }
            4 -> fragment.saveStyle()
            5 -> {
                val builder = ColorDiyDialog.DialogBuilder(fragment.getHostContext())
                // The picker starts from the current color, and its result comes back through
                // action 1.
                builder.setColor(fragment.colorHex)
                builder.setListeners(StyleActionCallback(fragment, 1))
                builder.dialog.show()
            }
            6 -> {
                val builder = TransparentSetDialog.DialogBuilder(fragment.getHostContext())
                // The slider starts at the current opacity, and each reported value comes back
                // through action 10.
                builder.setProgress(fragment.opacity)
                builder.setProgressCallback(StyleActionCallback(fragment, 10))
                builder.dialog.show()
            }
            // Opens the background picker with the device id, address and this fragment's tag
            // under the keys MID, addr and target.
            7 -> {
                val b = Bundle()
                b.putString("MID", fragment.mainDeviceId)
                b.putInt("addr", fragment.address)
                b.putString("target", fragment.fragmentTag)
                val f = BackgroundSelectFragment()
                f.arguments = b
                fragment.startFragment(f)
            }
            8 -> {
                (param as InfoDialog).dismiss()
                fragment.goBack()
            }
            9 -> fragment.saveStyle()
            else -> {
                fragment.opacity = param as Int
                fragment.updateTabsAndColors()
            }
        }
    }
}
