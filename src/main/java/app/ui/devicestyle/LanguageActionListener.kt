package app.ui.devicestyle

import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFLanguageFragment

/**
 * Clicks of the HWS388WRF language screen, selected by [caseIndex]: 0 and 1 are the discard and
 * save buttons of the unsaved-change prompt, 2 back (asks about an unsaved change, as the back
 * key does), 3 save.
 */
class LanguageActionListener(val fragment: HWS388WRFLanguageFragment, val caseIndex: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (caseIndex) {
            0 -> {
                (value as InfoDialog).dismiss()
                fragment.goBack()
            }
            1 -> fragment.saveLanguageIfChanged()
            2 -> fragment.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
            else -> fragment.saveLanguageIfChanged()
        }
    }
}
