/*
 * Drives the style page's editing. Ids 6 and 7 open the color and transparency dialogs, which
 * report back through new handlers with ids 9 and 1; those store colorHex or alpha on the fragment
 * and call refreshStyleViews. Id 8 opens the background picker. Id 4 leaves at once when
 * hasStyleChanged is false, and otherwise asks the user to save (id 0) or discard (the default
 * id). Ids 3 and 5 also save; id 2 and the default both dismiss the dialog and go back.
 */
package app.telrovex

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXStyleFragment

/**
 * Click, dialog and picker callbacks of the TELROVEX style page; [actionId] selects which one runs.
 */
class TELROVEXStyleClickHandler(
    private val fragment: TELROVEXStyleFragment,
    private val actionId: Int
) : (Any?) -> Unit {
    override fun invoke(anyParam: Any?) {
        when (actionId) {
            0 -> {
                // The dialog is only type-checked, not dismissed here, unlike id 2 and the
                // default.
                anyParam as app.dialog.InfoDialog
                fragment.saveStyle()
            }
            1 -> {
                // Progress from the transparency dialog. The views are refreshed right
                // after so the preview matches the new value.
                fragment.alpha = anyParam as Int
                fragment.refreshStyleViews()
            }
            2 -> {
                val dialog = anyParam as app.dialog.InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
            3 -> {
                anyParam as app.dialog.InfoDialog
                fragment.saveStyle()
            }
            4 -> {
                anyParam as View
                // Without changes the page closes at once; with changes the dialog below decides.
                if (!fragment.hasStyleChanged()) {
                    fragment.popBackStack()
                } else {
                    val builder = com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder(fragment.requireContext())
                    builder.setContent(app.util2.StringResolver.getText(app.util2.StringKey.SAVE_HINT))
                    // Id 10 has no case of its own and falls to the default branch, which
                    // dismisses the dialog and goes back without saving.
                    builder.setNegativeButton(
                        app.util2.StringResolver.getText(app.util2.StringKey.BUTTON_DISCARD_TEXT),
                        TELROVEXStyleClickHandler(fragment, 10)
                    )
                    builder.setPositiveButton(
                        app.util2.StringResolver.getText(app.util2.StringKey.BUTTON_SAVE_TEXT),
                        TELROVEXStyleClickHandler(fragment, 0)
                    )
                    builder.build(false).show()
                }
            }
            5 -> {
                anyParam as View
                fragment.saveStyle()
            }
            6 -> {
                anyParam as View
                val builder = com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog.DialogBuilder(fragment.requireContext())
                // The picker starts from the current colorHex, and its listener (id 9) overwrites
                // colorHex with the chosen string.
                builder.setColor(fragment.colorHex)
                builder.setListeners(TELROVEXStyleClickHandler(fragment, 9))
                builder.dialog.show()
            }
            7 -> {
                anyParam as View
                val builder = com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog.DialogBuilder(fragment.requireContext())
                // The dialog starts at the current alpha; each reported progress goes through id
                // 1.
                builder.setProgress(fragment.alpha)
                builder.setProgressCallback(TELROVEXStyleClickHandler(fragment, 1))
                builder.dialog.show()
            }
            8 -> {
                anyParam as View
                val params = android.os.Bundle()
                params.putString("MID", fragment.deviceMid)
                params.putInt("addr", fragment.deviceAddr)
                // The picker receives this fragment's tag under "target", next to the device ids.
                params.putString("target", fragment.fragmentTag)
                val selectFrag = com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment()
                selectFrag.arguments = params
                fragment.startFragment(selectFrag)
            }
            9 -> {
                // A non-String argument throws here; the string is stored as given, with no format
                // check.
                fragment.colorHex = anyParam as String
                fragment.refreshStyleViews()
            }
            else -> {
                // Reached by id 2, by id 10 from the discard button, and by any other unlisted id.
                val dialog = anyParam as app.dialog.InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }
        }
    }
}
