package app.util2

import app.callback.Callback2
import app.dialog.InfoDialog

/** The upgrade prompt's confirm button: starts the upgrade of the device at [index] (0 the main device). */
class UpgradeConfirmListener(
    private val index: Int,
    private val helper: DeviceUpgradeHelper,
    private val mid: String,
    private val callback: Callback2,
    private val mode: Int
) : (Any?) -> Any? {
    override fun invoke(dialog: Any?): Any? {
        helper.performUpgrade(mid, index, dialog as InfoDialog, callback)
        return Unit
    }
}
