/*
 * Pairs a BleDeviceInfo found over Bluetooth with the mid and addr that identify it through
 * Business, and carries mutable status fields for an add flow. Only the three constructor values
 * take part in parcelling, equals, hashCode and toString. A bean rebuilt by CREATOR therefore has
 * every body property at its default.
 */
package com.lorrotor.ralnolix.bean

import app.device2.ProductModels

import android.os.Parcel
import android.os.Parcelable

import com.lorrotor.ralnolix.api.Business

data class BleAutoDeviceBean(
    val bleDeviceInfo: BleDeviceInfo,
    var mid: String = "",
    var addr: Int = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BleAutoDeviceBean> = object : Parcelable.Creator<BleAutoDeviceBean> {
            override fun createFromParcel(parcel: Parcel): BleAutoDeviceBean {
                // Reads in the same order writeToParcel writes. mid is written from a non-null
                // String, so the !! holds for parcels this class produced.
                return BleAutoDeviceBean(BleDeviceInfo.CREATOR.createFromParcel(parcel), parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<BleAutoDeviceBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    var connectFlag: Int = 0
    var errorCode: Int? = null
    var errorMsg: String = ""
    var gatewayMid: String = ""
    val deviceName: String
        get() {
            // An empty mid gives "". addr 0 looks up a main device by mid, and any other addr
            // looks up a sub device. A device that is not found also gives "".
            return if (mid.isNotEmpty()) {
                if (addr == 0) {
                    return Business.getMainDevice(mid)?.name ?: ""
                }
                return Business.getSubDevice(mid, addr)?.displayName ?: ""
            } else {
                ""
            }
        }
    var isAddGateway: Boolean = false
    var isAlreadyReadWater: Boolean = false
    val isDirectGateWay: Boolean
        get() = ProductModels.gatewayHwg007Wrf260.modelCode == bleDeviceInfo.modCode
    val isGateWay: Boolean
        get() = bleDeviceInfo.name == "ralnolix_ble"
    /**
     * Always looks up a sub device, even when addr is 0, and gives "" when none is found.
     */
    val subDeviceSid: String
        get() = Business.getSubDevice(mid, addr)?.sid ?: ""
    /** Set while the add flow waits for the device to report its flow (water) value. */
    var waitReportWater: Boolean = true
    var wifiPwd: String = ""
    var wifiSsid: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is BleAutoDeviceBean) {
            return false
        }
        val that = other as BleAutoDeviceBean
        return this.bleDeviceInfo == that.bleDeviceInfo && this.mid == that.mid && this.addr == that.addr
    }

    override fun hashCode(): Int {
        var result = bleDeviceInfo.hashCode()
        result = 31 * result + mid.hashCode()
        result = 31 * result + addr
        return result
    }

    override fun toString(): String {
        return "BleAutoDeviceBean(bleDeviceInfo=$bleDeviceInfo, mid=$mid, addr=$addr)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        bleDeviceInfo.writeToParcel(parcel, flags)
        parcel.writeString(mid)
        parcel.writeInt(addr)
    }
}
