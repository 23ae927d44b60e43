/*
 * Dispatches actions on the style screen by pageType. Branches 4 and 5 open the colour and
 * transparency dialogs seeded with the fragment's current textColorHex and opacity, and hand them
 * instances with pageType 0 and 1 that write the chosen value back and reapply the theme colour.
 * Branch 2 leaves at once when nothing is unsaved; otherwise it shows a non-cancelable prompt
 * whose buttons come back as pageType 9 (discard and leave) or 10, which the else branch handles
 * by saving.
 */
package app.text

import android.view.View
import app.bundle.BundleUtils
import app.dialog.InfoDialog
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

class PStyleClickListener(
    val fragment: HCS999FRF_PStyleFragment,
    val pageType: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (pageType) {
            0 -> {
                fragment.apply {
                    // p1 must be the colour string from the picker; storing it on the fragment
                    // lets branch 4 reopen the picker with this value.
                    textColorHex = p1 as String
                    applyThemeColor()
                }
            }
            1 -> {
                fragment.apply {
                    // The transparency dialog always hands an Int.
                    opacity = p1 as Int
                    applyThemeColor()
                }
            }
            2 -> {
                val it = p1 as View
                when {
                    !fragment.hasUnsavedChanges() ->
                        fragment.goBack()
                    else -> {
                        val dialogHost = fragment.hostContext
                        val builder = HintDialog.DialogBuilder(dialogHost)
                        builder.setMessage(
                            StringResolver.getText(
                                StringKey.SAVE_HINT
                            )
                        )
                        // Discard routes to branch 9, which dismisses the prompt and leaves
                        // without saving.
                        builder.setNegativeButton(
                            StringResolver.getText(
                                StringKey.BUTTON_DISCARD_TEXT
                            ),
                            PStyleClickListener(fragment, 9)
                        )
                        // Save routes to the else branch, which calls saveStyle without dismissing
                        // the prompt.
                        builder.setPositiveButton(
                            StringResolver.getText(
                                StringKey.BUTTON_SAVE_TEXT
                            ),
                            PStyleClickListener(fragment, 10)
                        )
                        builder.setCancelable(false).show()
                    }
                }
            }
            3 -> {
                val it = p1 as View
                // The save button and the prompt's save button both go through the same saveStyle
                // call.
                fragment.saveStyle()
            }
            4 -> {
                val it = p1 as View
                val builder = ColorDiyDialog.DialogBuilder(
                    fragment.hostContext
                )
                builder.setColor(fragment.textColorHex)
                builder.setListeners(PStyleClickListener(fragment, 0))
                builder.dialog.show()
            }
            5 -> {
                val it = p1 as View
                val builder = TransparentSetDialog.DialogBuilder(
                    fragment.hostContext
                )
                builder.setProgress(fragment.opacity)
                builder.setProgressCallback(PStyleClickListener(fragment, 1))
                builder.dialog.show()
            }
            6 -> {
                val it = p1 as View
                fragment.startFragment(
                    BackgroundSelectFragment().apply {
                        arguments = BundleUtils.viewBundle(
                            it,
                            "it"
                        ).apply {
                            putString("MID", fragment.mid)
                            putInt("addr", fragment.deviceAddr)
                            // Besides MID and addr, the background picker receives the fragment's
                            // backgroundTarget under "target"; the bundle starts from viewBundle
                            // of the tapped view.
                            val target = fragment.backgroundTarget
                            putString("target", target)
                        }
                    }
                )
            }
            7 -> {
                // Branches 7 and 9 behave the same way: dismiss the dialog, then go back.
                val it = p1 as InfoDialog
                it.dismiss()
                fragment.goBack()
            }
            8 -> {
                val it = p1 as InfoDialog
                // Branches 8 and else only save; the dialog passed in is cast but not dismissed.
                fragment.saveStyle()
            }
            9 -> {
                val it = p1 as InfoDialog
                it.dismiss()
                fragment.goBack()
            }
            else -> {
                val it = p1 as InfoDialog
                fragment.saveStyle()
            }
        }
    }
}
