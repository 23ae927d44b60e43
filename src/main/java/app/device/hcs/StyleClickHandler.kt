/*
 * Dispatches the style screen's callbacks by action. The back action leaves at once when
 * hasUnsavedChanges is false; otherwise it shows a non-cancelable hint whose discard button is a
 * handler with action 0 and whose save button is one with action 1. Actions 4 and 5 open color and
 * transparency dialogs. Their callbacks come back as handlers with actions 10 and 9, which write
 * the value to the fragment and call applyStyleToViews. Actions 1, 3 and 8 each call saveStyle.
 */
package app.device.hcs

import android.app.Dialog
import android.view.View
import app.bundle.BundleUtils
import app.dialog.InfoDialog
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

// One handler for several click, dialog and value callbacks of the style screen, selected by action.
class StyleClickHandler(val fragment: HCS666FRF_XStyleFragment, val action: Int) : Function1<Any?, Unit> {
    /**
     * The type of arg depends on the action: InfoDialog for 0 and 7, View for 6, Int for 9 and
     * String for the default branch; a mismatch throws ClassCastException.
     */
    override fun invoke(arg: Any?) {
        when (action) {
            0 -> {
                val dialog: Dialog = arg as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            1 -> {
                fragment.saveStyle()
            }
            2 -> {
                if (!fragment.hasUnsavedChanges()) {
                    fragment.popBackStack()
                } else {
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setMessage(StringResolver.getText(StringKey.SAVE_HINT))
                    builder.setNegativeButton(StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT), StyleClickHandler(fragment, 0))
                    builder.setPositiveButton(StringResolver.getText(StringKey.BUTTON_SAVE_TEXT), StyleClickHandler(fragment, 1))
                    builder.setCancelable(false).show()
                }
            }
            3 -> {
                fragment.saveStyle()
            }
            4 -> {
                val builder = ColorDiyDialog.DialogBuilder(fragment.getHostContext())
                // The picker starts from the current textColorHex; its result comes back through
                // action 10, which reaches the else branch.
                builder.setColor(fragment.textColorHex)
                builder.setListeners(StyleClickHandler(fragment, 10))
                builder.dialog.show()
            }
            5 -> {
                val builder = TransparentSetDialog.DialogBuilder(fragment.getHostContext())
                // The slider starts at the current alpha, and each value comes back through action
                // 9.
                builder.setProgress(fragment.alpha)
                builder.setProgressCallback(StyleClickHandler(fragment, 9))
                builder.dialog.show()
            }
            6 -> {
                // The Bundle built from the clicked view is extended with the device id, address
                // and current background target.
                val bundle = BundleUtils.create(arg as View, "it")
                bundle.putString("MID", fragment.deviceId)
                bundle.putInt("addr", fragment.deviceAddr)
                bundle.putString("target", fragment.backgroundTarget)
                val backgroundFragment = BackgroundSelectFragment()
                backgroundFragment.setArguments(bundle)
                fragment.startFragment(backgroundFragment)
            }
            7 -> {
                val dialog: Dialog = arg as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            8 -> {
                fragment.saveStyle()
            }
            9 -> {
                fragment.alpha = arg as Int
                fragment.applyStyleToViews()
            }
            else -> {
                // Every action outside 0 to 9 lands here, including 10 from the color dialog.
                fragment.textColorHex = arg as String
                fragment.applyStyleToViews()
            }
        }
    }
}
