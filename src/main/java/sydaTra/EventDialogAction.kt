package sydaTra

import com.lorrotor.ralnolix.RalnolixApp

/**
 * Click and dialog-button actions, picked by kind. 0: the BLE hint overlay of
 * ChooseRealDeviceFragment takes the click so nothing below it gets it. 2 and 4: confirm of a
 * plain hint dialog; the dialog closes itself after the action. 3: confirm of the device restart
 * hint, which closes the top screen like the branches without the hint.
 */
class EventDialogAction(private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            3 -> RalnolixApp.instance.getTopActivity()?.finish()
            else -> {}
        }
    }
}
