/*
 * Runs one of four click actions of the device page, fixed by actionId when the handler is built.
 * Id 0 goes back, 1 opens the settings fragment, 2 launches the chart activity, and any other id
 * opens the device event page inside DeviceActivity. Every forward path passes the main device id
 * under "MID" and the sub-device id under "addr".
 */
package app.telrovex

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXFragment

/**
 * Click callbacks of the TELROVEX device page; [actionId] selects which one runs.
 */
class TELROVEXFragmentClickHandler(
    private val fragment: TELROVEXFragment,
    private val actionId: Int
) : (Any) -> Unit {
    override fun invoke(anyParam: Any) {
        // The cast only checks the type; a non-View argument throws ClassCastException before any
        // action runs.
        anyParam as View
        when (actionId) {
            0 -> {
                fragment.popBackStack()
            }
            1 -> {
                val params = Bundle()
                params.putString("MID", fragment.mainDeviceId)
                params.putInt("addr", fragment.subDeviceId)
                val settings = com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXSettingsFragment()
                settings.arguments = params
                fragment.startFragment(settings)
            }
            2 -> {
                val params = Bundle()
                params.putString("MID", fragment.mainDeviceId)
                params.putInt("addr", fragment.subDeviceId)
                val intent = android.content.Intent(fragment.requireContext(), com.lorrotor.ralnolix.ui.activity.ChartWebActivity::class.java)
                // The bundle travels as one nested extra named "data", not as separate intent
                // extras.
                intent.putExtra("data", params)
                fragment.startActivity(intent)
            }
            else -> {
                val params = Bundle()
                params.putString("MID", fragment.mainDeviceId)
                params.putInt("addr", fragment.subDeviceId)
                val localSubDev = fragment.subDevice
                if (localSubDev != null) {
                    val portNum = localSubDev.portNumber
                    // The "port" key is left out when the sub-device or its port number is null,
                    // so the receiver finds no key rather than 0.
                    if (portNum != null) params.putInt("port", portNum)
                }
                // A null sub-device stores a null "SID" instead of skipping the key.
                params.putString("SID", fragment.subDevice?.sid)
                params.putInt("eventCode", 0)
                val intent = com.qmuiteam.qmui.arch.QMUIFragmentActivity.intentOf(
                    fragment.requireContext(), com.lorrotor.ralnolix.ui.activity.DeviceActivity::class.java,
                    com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment::class.java, params
                )
                // Started through the fragment's context rather than fragment.startActivity as in
                // id 2.
                fragment.requireContext().startActivity(intent)
            }
        }
    }
}
