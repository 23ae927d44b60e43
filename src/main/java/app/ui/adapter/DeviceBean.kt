/*
 * Pairs one device with its add-flow state, which starts at WAIT.
 */
package app.ui.adapter

import com.lorrotor.ralnolix.bean.BleAutoDeviceBean

data class DeviceBean(
    var deviceInfo: BleAutoDeviceBean,
    var type: AddAutoState = AddAutoState.WAIT
)
