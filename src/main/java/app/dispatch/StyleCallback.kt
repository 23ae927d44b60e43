/*
 * Routes the style fragment's clicks and dialog results by kind, with each instance bound to one
 * fragment and one kind. Back navigation (kind 0) pops at once when the style is unchanged;
 * otherwise it shows a save-or-discard prompt whose buttons are new instances of kinds 9 and 10.
 * The color and transparency dialogs (kinds 3 and 4) start from the fragment's current values and
 * report back through kinds 8 and 1, which store the value and refresh the UI.
 */
package app.dispatch

import app.dialog.InfoDialog

import android.view.View

import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

import app.bundle.BundleUtils
import app.util2.LocaleText
import app.util2.StringKey

/**
 * Click and dialog callbacks of [HCS003FRFStyleFragment]; [kind] selects the callback.
 */
class StyleCallback(
    val fragment: HCS003FRFStyleFragment,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val fragment = this.fragment
        // Each kind expects its own value type, so a mismatched value throws ClassCastException at
        // the cast.
        when (kind) {
            0 -> {
                val view = value as View
                if (!fragment.isStyleChanged()) {
                    fragment.popBackStack()
                } else {
                    val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                    builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    builder.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        StyleCallback(fragment, 9)
                    )
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        StyleCallback(fragment, 10)
                    )
                    // A non-cancelable prompt leaves discard or save as the only ways out.
                    builder.setCancelable(false).show()
                }
            }
            1 -> {
                // A null progress keeps the current alpha; 40 sets it to 40, while a non-Int value
                // throws.
                fragment.alpha = value as Int? ?: fragment.alpha
                fragment.refreshStyleUi()
            }
            2 -> {
                val view = value as View
                fragment.saveStyle()
            }
            3 -> {
                val view = value as View

                val builder = ColorDiyDialog.DialogBuilder(fragment.getHostContext())
                builder.setColor(fragment.textColor)
                builder.setListeners(StyleCallback(fragment, 8))
                builder.dialog.show()
            }
            4 -> {
                val view = value as View

                val builder = TransparentSetDialog.DialogBuilder(fragment.getHostContext())
                builder.setProgress(fragment.alpha)
                builder.setProgressCallback(StyleCallback(fragment, 1))
                builder.dialog.show()
            }
            5 -> {
                val view = value as View

                // The selector receives the device MID, the address and this fragment's TAG under
                // fixed keys.
                val args = BundleUtils.create(view, "it")
                args.putString("MID", fragment.deviceMid)
                args.putInt("addr", fragment.deviceAddr)
                args.putString("target", fragment.TAG)
                val targetFragment = BackgroundSelectFragment()
                targetFragment.setArguments(args)
                fragment.startFragment(targetFragment)
            }
            6 -> {
                val dialog = value as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            7 -> {
                val dialog = value as InfoDialog
                fragment.saveStyle()
            }
            8 -> {
                val color = value as String
                fragment.textColor = color
                fragment.refreshStyleUi()
            }
            9 -> {
                // Discard dismisses the prompt, then leaves the screen without saving.
                val dialog = value as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            else -> {
                // The save button's kind 10 lands here, as does any kind with no branch of its
                // own.
                val dialog = value as InfoDialog
                fragment.saveStyle()
            }
        }
    }
}
