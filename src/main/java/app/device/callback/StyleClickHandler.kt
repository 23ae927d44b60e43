/*
 * Serves as the callback for the style screen's buttons and dialogs, with the action code choosing
 * the behaviour. Some actions open dialogs or screens and pass them new handlers with other codes,
 * and those handlers write results back into the fragment. The colour dialog reports through
 * action 1, which stores the hex string. The transparency dialog reports through action 9, which
 * stores the int. Both then call applyColorsAndBackground. Leaving with unsaved changes shows a
 * prompt whose discard button uses code 10, which falls into the else branch, and whose save
 * button uses code 0.
 */
package app.device.callback

import android.view.View
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog
import app.util2.LocaleText
import app.util2.StringKey
import app.bundle.BundleUtils

class StyleClickHandler(
    private val fragment: HCS0528ARFStyleFragment,
    private val action: Int
    ): (Any?) -> Unit {


    override fun invoke(param: Any?) {

        when (action) {
            0 -> {
                //save
                param as InfoDialog
                // The save button saves but does not dismiss the dialog here.
                fragment.saveSettings()
                return
            }

            1 -> {
                val name = param as String

                fragment.textColorHex = name
                fragment.applyColorsAndBackground()
                return
            }

            2 -> {
                param as View

                // With nothing changed, back leaves at once without showing the prompt.
                if (!fragment.hasUnsavedChanges()) {
                    fragment.navigateBack()
                   return
                }

                val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), StyleClickHandler(fragment, 10))

                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), StyleClickHandler(fragment, 0))

                builder.build(false).show()

                return
            }

            3 -> {
                param as View

                fragment.saveSettings()
                return
            }

            4 -> {
                param as View

                val b = ColorDiyDialog.DialogBuilder(fragment.hostContext)
                // The dialog starts from the current textColorHex, so reopening it shows the last
                // colour chosen.
                b.setColor(fragment.textColorHex)
                b.setListeners(StyleClickHandler(fragment, 1))
                b.dialog.show()
                return
            }

            5 -> {
                param as View

                val builder = TransparentSetDialog.DialogBuilder(fragment.hostContext)
                // The slider starts at the current transparency, and each value reported through
                // action 9 is applied at once.
                builder.setProgress(fragment.transparency)

                builder.setProgressCallback(StyleClickHandler(fragment, 9))

                builder.dialog.show()
                return
            }

            6 -> {
                param as View

                val bundle= BundleUtils.newBundle(param, "it")
                bundle.putString("MID", fragment.deviceMid)
                bundle.putInt("addr", fragment.subDeviceAddr)
                // The background picker receives the gateway MID, the sub-device address and
                // backgroundTarget under the keys "MID", "addr" and "target".
                bundle.putString("target", fragment.backgroundTarget)
                val sfrag = BackgroundSelectFragment()
                sfrag.arguments = bundle
                fragment.startFragment(sfrag)
                return
            }

            7 -> {
                // The cast throws unless the caller passes the InfoDialog itself.
                val i = param as InfoDialog

                i.dismiss()
                fragment.navigateBack()
                return
            }

            8 -> {
                param as InfoDialog

                fragment.saveSettings()
                return
            }

            9 -> {
                // The cast requires an Int. The value is stored before redrawing, so
                // applyColorsAndBackground reads the new transparency.
                fragment.transparency = param as Int
                fragment.applyColorsAndBackground()
                return
            }

            else -> {
                //cancel
                val i = param as InfoDialog

                i.dismiss()
                fragment.navigateBack()
                return
            }
        }
    }
}
