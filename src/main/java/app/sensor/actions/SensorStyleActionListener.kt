/*
 * Routes the style screen's clicks and dialog callbacks by kind number, casting the argument per
 * kind to a view, an InfoDialog, a color string or a transparency Int. Kinds 5 and 6 open the
 * color and transparency pickers and register kinds 1 and 8 as their callbacks, which store the
 * picked value on the fragment and call applyStyle to preview it. Kind 3 is the back action: with
 * no changes it leaves at once, otherwise a save prompt wires kind 9 to discard and kind 10 (the
 * else branch) to save.
 */
package app.sensor.actions

import android.os.Bundle
import android.view.View
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorStyleFragment
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.TransparentSetDialog

class SensorStyleActionListener(private val fragment: SensorStyleFragment, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
        // Kinds 0 and 9 run the same steps: close the dialog, then go back without saving.
        val dialog = arg as InfoDialog
        dialog.dismiss()
        fragment.goBack()
            }
            1 -> {
                val color = arg as String
                fragment.textColor = color
                // The new color is stored first because applyStyle redraws from the fragment's
                // fields, not from the argument.
                fragment.applyStyle()
            }
            2 -> {
                val dialog = arg as InfoDialog
                fragment.saveStyle()
            }
            3 -> {
                val view = arg as View
                if (!fragment.hasChanges()) {
                    fragment.goBack()
                } else {
                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), SensorStyleActionListener(fragment, 9))
                    builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), SensorStyleActionListener(fragment, 10))
                    builder.build(false).show()
                }
            }
            4 -> {
                val view = arg as View
                fragment.saveStyle()
            }
            5 -> {
                val view = arg as View
                val builder = ColorDiyDialog.DialogBuilder(fragment.hostContext)
                // The picker opens on the current text color.
                builder.setColor(fragment.textColor)
                builder.setOnColorSelected(SensorStyleActionListener(fragment, 1))
                builder.dialog.show()
            }
            6 -> {
                val view = arg as View
                val builder = TransparentSetDialog.DialogBuilder(fragment.hostContext)
                builder.setTransparency(fragment.transparency)
                builder.setOnTransparencySelected(SensorStyleActionListener(fragment, 8))
                builder.dialog.show()
            }
            7 -> {
                val view = arg as View
                val bundle = Bundle()
                bundle.putString("MID", fragment.mainId)
                bundle.putInt("addr", fragment.address)
                // backgroundTarget is passed as "target" along with the usual MID and addr keys.
                bundle.putString("target", fragment.backgroundTarget)
                val selectFragment = BackgroundSelectFragment()
                selectFragment.arguments = bundle
                fragment.openFragment(selectFragment)
            }
            8 -> {
                val transparency = arg as Int
                fragment.transparency = transparency
                // Like kind 1, the value is stored on the fragment before applyStyle so the
                // preview picks it up.
                fragment.applyStyle()
            }
            9 -> {
                val dialog = arg as InfoDialog
                dialog.dismiss()
                fragment.goBack()
            }
            else -> {
                // Reached for kind 10, the save button of the prompt built by kind 3; kind 2 takes
                // the same save path.
                val dialog = arg as InfoDialog
                fragment.saveStyle()
            }
        }
    }
}
