/*
 * Runs one step of the sub-device add flow for AddSubDeviceFragment, chosen by action. Actions 2,
 * 3, 5, 10, 11 and any unlisted value first sleep one second. Then, only if the fragment's UI is
 * still available, they post UI work to the main thread as another action of this class or as
 * SubDeviceDialogCallback action 2. The other actions stop the countdown progress and may also
 * close the current activity or all add-device activities.
 */
package sydaTra

import app.ui.runOnUiThread
import app.util2.AppUtils
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceFragment

// Background and UI-thread steps of AddSubDeviceFragment, selected by action
class SubDeviceAddTask(
    private val fragment: AddSubDeviceFragment,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                fragment.countDownProgress.stop()
            }
            1 -> {
                fragment.countDownProgress.stop()
            }
            2 -> {
                // Blocks the running thread for one second, so running this action on the main
                // thread would freeze the UI for that time.
                java.lang.Thread.sleep(1000L)
                // Checked after the sleep because the fragment may have left the screen during the
                // wait; if it has, nothing is posted.
                if (fragment.isUiAvailable) {
                    val activity = AppUtils.getBaseActivity(fragment)
                    activity?.runOnUiThread(SubDeviceAddTask(fragment, 7))
                }
            }
            3 -> {
                java.lang.Thread.sleep(1000L)
                if (fragment.isUiAvailable) {
                    // SubDeviceDialogCallback action 2 casts its argument to Context, opens the
                    // pending device page or notifies the RN screen, then stops the progress and
                    // finishes the add-device activities.
                    fragment.getHostContext().runOnUiThread(SubDeviceDialogCallback(fragment, 2))
                }
            }
            4 -> {
                fragment.countDownProgress.stop()
            }
            5 -> {
                java.lang.Thread.sleep(1000L)
                if (fragment.isUiAvailable) {
                    val activity = AppUtils.getBaseActivity(fragment)
                    activity?.runOnUiThread(SubDeviceAddTask(fragment, 8))
                }
            }
            6 -> {
                // Stop progress and close the screen
                fragment.countDownProgress.stop()
                val activity = AppUtils.getBaseActivity(fragment)
                activity?.finish()
            }
            7 -> {
                fragment.countDownProgress.stop()
                val app = RalnolixApp.instance
                app.finishAddDeviceActivities()
            }
            8 -> {
                fragment.countDownProgress.stop()
                val activity = AppUtils.getBaseActivity(fragment)
                activity?.finish()
            }
            9 -> {
                fragment.countDownProgress.stop()
                val activity = AppUtils.getBaseActivity(fragment)
                activity?.finish()
            }
            10 -> {
                java.lang.Thread.sleep(1000L)
                if (fragment.isUiAvailable) {
                    val activity = AppUtils.getBaseActivity(fragment)
                    // The posted stop runs later on the main thread, while
                    // finishAddDeviceActivities on the next lines runs right away on this thread,
                    // so the teardown can start before the progress stops.
                    activity?.runOnUiThread(SubDeviceAddTask(fragment, 0))
                    val app = RalnolixApp.instance
                    app.finishAddDeviceActivities()
                }
            }
            11 -> {
                java.lang.Thread.sleep(1000L)
                if (fragment.isUiAvailable) {
                    val activity = AppUtils.getBaseActivity(fragment)
                    activity?.runOnUiThread(SubDeviceAddTask(fragment, 1))
                    val app = RalnolixApp.instance
                    app.finishAddDeviceActivities()
                }
            }
            else -> {
                java.lang.Thread.sleep(1000L)
                if (fragment.isUiAvailable) {
                    val activity = AppUtils.getBaseActivity(fragment)
                    activity?.runOnUiThread(SubDeviceAddTask(fragment, 4))
                    val app = RalnolixApp.instance
                    app.finishAddDeviceActivities()
                }
            }
        }
    }
}
