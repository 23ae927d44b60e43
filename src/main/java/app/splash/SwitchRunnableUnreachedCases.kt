package app.splash

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceConnectionChooseFragment
import com.lorrotor.ralnolix.ui.fragment.device.WaterCorrectionFragment

// Cases of SwitchRunnable nothing in the built app posts (kind 14 nowhere; kind 23 only by
// DispatchingClickListenerLibraryCases, not built), resting on members their fragments do not have
// (step, moveToStep, llPressure): moved out verbatim. Not built (build-excluded.txt).
class SwitchRunnableUnreachedCases(
    val target: Any,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            14 -> run {
                val cmp = target as AddMainDeviceConnectionChooseFragment
                // Throws if step is null.
                val step = cmp.step!!
                cmp.moveToStep(false, step)
            }

            23 -> {
                val cmp = target as WaterCorrectionFragment
                cmp.llPressure.visibility = View.VISIBLE
            }
        }
    }
}
