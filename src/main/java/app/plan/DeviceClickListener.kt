package app.plan

import app.device4.DeviceSummary

/** Gets a click on a device row of a device list. */
interface DeviceClickListener {
    fun onDeviceItemClick(position: Int, device: DeviceSummary)
}
