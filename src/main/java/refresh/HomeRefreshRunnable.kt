package refresh

import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeviceManagerFragment

/**
 * Refreshes a device page after the home changed; [kind] selects the page (8: the device manager
 * list, rebuilt from Business). A page no longer attached is left alone.
 */
class HomeRefreshRunnable(val fragment: SpDeviceManagerFragment, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 8 && fragment.isAdded && fragment.view != null) {
            fragment.initData()
        }
    }
}
