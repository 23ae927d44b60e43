/*
 * Turns a tap on one of the device grids into an addDeviceByModel call. actionId names the model
 * list that backs the grid, and the tapped position indexes that list. The picked entry is cast to
 * DeviceModel.
 */
package app.sydatia

import android.view.View
import android.widget.AdapterView
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment

class DeviceItemSelectAction(
    val fragment: ChooseAllDeviceFragment,
    val actionId: Int
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        adapterView: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // position is used directly as an index, so each listener must be attached to the grid its
        // list backs; every id from 4 upward uses ctrlModels.
        when(actionId) {
            0 -> {
                fragment.addDeviceByModel(fragment.sensorModels[position] as DeviceModel)
            }
            1 -> {
                fragment.addDeviceByModel(fragment.othersModels[position] as DeviceModel)
            }
            2 -> {
                fragment.addDeviceByModel(fragment.mainModels[position] as DeviceModel)
            }
            3 -> {
                fragment.addDeviceByModel(fragment.subDevices[position] as DeviceModel)
            }
            else -> {
                fragment.addDeviceByModel(fragment.ctrlModels[position] as DeviceModel)
            }
        }
    }
}
