/*
 * One callback class serves every action on the controller style screen. It picks its behaviour by
 * the mode given at construction and casts its single argument to what that mode expects. Click
 * modes 4 to 8 open dialogs or screens. Those dialogs get new instances of this class with the
 * modes that handle their results: 0 for an alpha value, 1 for a colour string, 9 for discard, and
 * 10 for save. Modes 2 and 9 dismiss and go back, while mode 3 and any unlisted mode save. Each
 * value change is stored on the fragment and followed by refreshStyleViews, so the preview
 * matches.
 */
package app.controller.settings

import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog
import app.bundle.BundleUtils

class ControllerStyleActionHandler(
    private val fragment: ControllerStyleFragment,
    private val mode: Int
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // The cast throws unless the value is an Int. Here mode 0 is wired only to the
                // transparency dialog's progress callback.
                fragment.alpha = value as Int
                fragment.refreshStyleViews()
            }

            1 -> {
                // The string comes from the colour dialog opened in mode 6 and is stored as given.
                val colorHex = value as String
                ControllerStyleFragment.defaultIndex
                fragment.color = colorHex
                fragment.refreshStyleViews()
            }

            2 -> {
                val dialog = value as InfoDialog
                ControllerStyleFragment.defaultIndex
                dialog.dismiss()
                fragment.goBack()
            }

            3 -> {
                val dialog = value as InfoDialog
                ControllerStyleFragment.defaultIndex
                fragment.saveStyle()
            }

            4 -> {
                val view = value as View
                ControllerStyleFragment.defaultIndex

                // With no unsaved change, back leaves at once without asking.
                if (!fragment.hasStyleChanged()) {
                    fragment.goBack()
                    return
                }

                // The prompt is not cancelable, so the user has to pick discard (mode 9) or save
                // (mode 10).
                DialogBuilder(fragment.hostContext)
                    .apply {
                        setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                        setCancelButton(
                            LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                            ControllerStyleActionHandler(fragment, 9)
                        )
                        setConfirmButton(
                            LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                            ControllerStyleActionHandler(fragment, 10)
                        )
                    }
                    .setCancelable(false)
                    .show()
            }

            5 -> {
                val view = value as View
                ControllerStyleFragment.defaultIndex
                fragment.saveStyle()
            }

            6 -> {
                val view = value as View
                ControllerStyleFragment.defaultIndex
                ColorDiyDialog.DialogBuilder(fragment.hostContext)
                    .apply {
                        // The dialog starts from the current colour, and its result comes back
                        // through mode 1.
                        setColor(fragment.color)
                        setListeners(ControllerStyleActionHandler(fragment, 1))
                    }
                    .dialog
                    .show()
            }

            7 -> {
                val view = value as View
                ControllerStyleFragment.defaultIndex
                TransparentSetDialog.DialogBuilder(fragment.hostContext)
                    .apply {
                        // The slider starts at the current alpha, and each progress value comes
                        // back through mode 0.
                        setProgress(fragment.alpha)
                        setProgressCallback(ControllerStyleActionHandler(fragment, 0))
                    }
                    .dialog
                    .show()
            }

            8 -> {
                val view = value as View
                ControllerStyleFragment.defaultIndex
                // The background picker gets the fragment's MID, addr and TAG as target, added to
                // the bundle built from the clicked view.
                fragment.startFragment(
                    BackgroundSelectFragment().apply {
                        arguments = BundleUtils.bundleFromView(view, "it").apply {
                            putString("MID", fragment.mid)
                            putInt("addr", fragment.addr)
                            putString("target", fragment.TAG)
                        }
                    }
                )
            }

            9 -> {
                val dialog = value as InfoDialog
                ControllerStyleFragment.defaultIndex
                // The prompt is dismissed before leaving, so it is not left showing over the
                // previous screen.
                dialog.dismiss()
                fragment.goBack()
            }

            else -> {
                val dialog = value as InfoDialog
                ControllerStyleFragment.defaultIndex
                // The dialog is not dismissed here. Only saveStyle runs.
                fragment.saveStyle()
            }
        }
    }
}
