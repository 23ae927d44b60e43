/*
 * Wraps a sub-device with a mutable status, which starts at WAIT, and a label.
 */
package app.device.handler

import com.lorrotor.ralnolix.bean.SubDevice

class SubDeviceItem(val subDevice: SubDevice) {
    var status: DeviceState = DeviceState.WAIT
    var label: String = ""

    /**
     * Equality and hashCode use only the wrapped device, so items that differ only in status or
     * label compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubDeviceItem) return false

        if (subDevice != other.subDevice) return false

        return true
    }

    override fun hashCode(): Int {
        return subDevice.hashCode()
    }

    override fun toString(): String {
        return "SubDeviceBean(subDevice=$subDevice)"
    }
}
