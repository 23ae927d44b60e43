/*
 * Handles taps on the child device selection screen: action 0 goes back, and any other action
 * opens the scan-code hint screen.
 */
package app.feedback.web

import android.os.Bundle
import com.lorrotor.ralnolix.ui.fragment.ChildDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.AddDeviceScanCodeHintFragment

internal class ChildDeviceSelectClickHandler(
	private val fragment: ChildDeviceSelectFragment,
	private val action: Int
) : Function1<Any?, Unit> {

	override fun invoke(it: Any?) {
		when (action) {
			0 -> {
				fragment.popBackStack()
			}
			
			else -> {
				val bundle = Bundle()
				// The main device id is passed under the key MID, so the opened fragment must read
				// it back by that exact name.
				bundle.putString("MID", fragment.mainDeviceId)
				val addDeviceScanCodeHintFragment = AddDeviceScanCodeHintFragment()
				addDeviceScanCodeHintFragment.arguments = bundle
				fragment.startFragment(addDeviceScanCodeHintFragment)
			}
		}
	}
}
