/*
 * Handles the actions of one device style screen by mode. Depending on the mode, the argument is
 * cast to a String, an Int, a View or an InfoDialog. Modes 4 and 5 open the color and transparency
 * dialogs and register new handlers in modes 1 and 9 as their callbacks. Those callbacks write
 * textColorHex or transparency back onto the fragment and reapply the text color. Mode 2 leaves
 * the screen at once when nothing has changed. Otherwise it asks first, sending discard to mode
 * 10, which lands in the else branch, and save to mode 0.
 */
package app.text

import android.view.View
import app.bundle.BundleUtils
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

// Each mode is one click or dialog callback of the style screen.
class StyleClickHandler(
    val fragment: HCS999FRFStyleFragment,
    val mode: Int
) : Function1<Any?, Unit> {
    /**
     * Modes 0, 3 and 8 behave the same and only save. Mode 7 and the else branch also behave the
     * same.
     */
    override fun invoke(any: Any?) {
        when (mode) {
            0 -> {
                fragment.saveStyle()
            }
            1 -> {
                // The value must be a String, which the color dialog from mode 4 supplies. Any
                // other type throws ClassCastException before the color is applied.
                fragment.textColorHex = any as String
                fragment.applyTextColor()
            }
            2 -> {
                // When the style has not changed, the screen is left without a prompt.
                if (!fragment.isStyleChanged()) {
                    fragment.goBack()
                } else {
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    builder.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        StyleClickHandler(fragment, 10)
                    )
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        StyleClickHandler(fragment, 0)
                    )
                    builder.setCancelable(false).show()
                }
            }
            3 -> {
                fragment.saveStyle()
            }
            4 -> {
                val builder = ColorDiyDialog.DialogBuilder(fragment.getHostContext())
                // The color dialog starts from the fragment's current hex color, so opening and
                // confirming it without an edit keeps that color.
                builder.setColor(fragment.textColorHex)
                builder.setListeners(StyleClickHandler(fragment, 1))
                builder.dialog.show()
            }
            5 -> {
                val builder = TransparentSetDialog.DialogBuilder(fragment.getHostContext())
                // The slider starts at the fragment's current transparency. Each change then goes
                // to mode 9.
                builder.setTransparency(fragment.transparency)
                builder.setProgressCallback(StyleClickHandler(fragment, 9))
                builder.dialog.show()
            }
            6 -> {
                val view = any as View
                // The view is passed on with the key "it". MID, addr and the current background
                // target are added to the same bundle.
                val bundle = BundleUtils.createBundle(view, "it")
                bundle.putString("MID", fragment.deviceMid)
                bundle.putInt("addr", fragment.deviceAddr)
                bundle.putString("target", fragment.backgroundTarget)
                val backgroundFragment = BackgroundSelectFragment()
                backgroundFragment.arguments = bundle
                fragment.startFragment(backgroundFragment)
            }
            7 -> {
                // The value must be an InfoDialog. The dialog is dismissed before going back, as
                // in the else branch.
                val dialog = any as InfoDialog
                dialog.dismiss()
                fragment.goBack()
            }
            8 -> {
                fragment.saveStyle()
            }
            9 -> {
                // Mode 9 is the progress callback registered in mode 5; it always hands an Int.
                fragment.transparency = any as Int
                // The text color is reapplied after each transparency change, just as mode 1 does
                // after a color change.
                fragment.applyTextColor()
            }
            else -> {
                val dialog = any as InfoDialog
                dialog.dismiss()
                fragment.goBack()
            }
        }
    }
}
