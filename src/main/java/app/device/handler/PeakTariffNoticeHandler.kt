/*
 * Routes callbacks from PeakTariffNoticeFragment by caseIndex. Indices 1, 3 and any index above 4
 * save the tariff, and 0 and 4 dismiss the dialog and go back. Index 2 goes back at once unless
 * the peak notice has changed. In that case it asks first with a hint dialog whose discard and
 * save buttons reuse this class with indices 4 and 5.
 */
package app.device.handler

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.PeakTariffNoticeFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey

class PeakTariffNoticeHandler(
    val fragment: PeakTariffNoticeFragment,
    val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (caseIndex) {
        0 -> {
            // Indices 0, 1, 4 and the else branch need an InfoDialog, while 2 and 3 need a View. A
            // value of the other type makes the cast throw ClassCastException.
            val dialog = value as InfoDialog
            dialog.dismiss()
            fragment.goBack()
            return
        }

        1 -> {
            value as InfoDialog
            fragment.saveTariff()
            return
        }

        2 -> {
            value as View
            if(fragment.isPeakNoticeChanged()) {
                val builder = HintDialog.DialogBuilder(fragment.getHostContext())
                builder.setContent(LocaleText.getText(StringKey.SAVE_HINT))
                builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT), PeakTariffNoticeHandler(fragment, 4))
                // Index 5 has no branch of its own, so the save button falls into the else branch
                // and saves the tariff.
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SAVE_TEXT), PeakTariffNoticeHandler(fragment, 5))
                builder.create(false).show()
            } else {
                fragment.goBack()
            }
            return
        }

        3 -> {
            value as View
            fragment.saveTariff()
            return
        }

        4 -> {
            val dialog = value as InfoDialog
            dialog.dismiss()
            fragment.goBack()
            return
        }

        else -> {
            value as InfoDialog
            fragment.saveTariff()
            return
        }

        }
    }
}
