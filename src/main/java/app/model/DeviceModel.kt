package app.model

import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice

/**
 * The device store the add-device presenters (ScanPresenter, AddMainDevicePresenter) keep: it writes the
 * current home's device list to the local database.
 */
class DeviceModel {
    /** Saves devices as the current home's list; without a current home nothing is written. */
    fun saveDeviceList(devices: ArrayList<MainDevice>) {
        val home = Business.mHome ?: return
        AppUtils.saveDevicesForHome(home.hid, devices)
    }
}
