/*
 * Forwards wheel-picker changes and search-state switches to the fragment held in target. Each
 * method casts target to the one fragment type it needs, so target must be that fragment when the
 * method is called.
 */
package app.camera.wrapper

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.SearchProductFragment
import com.lorrotor.ralnolix.ui.fragment.device.RainfallCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker.OnValueChangeListener as OnWheelValueChangeListener

class CameraWrapper : OnWheelValueChangeListener {
    var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }

    override fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String) {
        val fragment = this.target as RainfallCorrectionFragment
        // newVal must parse as a base-10 integer, or toInt throws NumberFormatException.
        fragment.correctionValue = newVal.toInt()
        fragment.refreshView(true)
    }

    fun setSearchState(state: Int) {
        val fragment = this.target as SearchProductFragment
        fragment.searchState = state
        // State 1 clears swipe handling and detaches it; any other state reattaches it to
        // rvProduct.
        if (state == 1) {
            fragment.swipeAction.clear()
            fragment.swipeAction.attachToRecyclerView(null)
            return
        }
        fragment.swipeAction.attachToRecyclerView(fragment.rvProduct)
    }
}
