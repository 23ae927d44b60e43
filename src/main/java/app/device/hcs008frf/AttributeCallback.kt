package app.device.hcs008frf

import app.dialog.WaterAmountDialog
import com.lorrotor.ralnolix.base.BaseFragment

/**
 * Runs on the UI thread shortly after an amount dialog is shown: its input takes focus and the
 * keyboard opens. Kind 0 comes from the HCS008FRF warning page, kind 1 from the HTV113FRF_V4
 * auto-flushing page; both do the same.
 */
class AttributeCallback(
    private val dialog: WaterAmountDialog,
    private val fragment: BaseFragment,
    private val kind: Int
) : Runnable {
    override fun run() {
        BaseFragment.showKeyboard(dialog.inputEdit)
    }
}
