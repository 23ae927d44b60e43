/*
 * Collects the state of one Wi-Fi add-device attempt, including permissions, radio states, network
 * credentials, group and timing, together with the devices scanned during it. updateAddScanDevs
 * keeps that device list keyed by iotId. toString turns everything into one comma-separated
 * report, wraps it in an UpdateBean with the account and area code, and returns it as Gson JSON.
 * Parcel support covers only the constructor properties.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import com.google.gson.Gson
import app.util2.Logger2

data class AddWifiDevBean(
    val UID: String,
    val os: String="a",
    val type: Int=0,
    val locationPerm: Boolean,
    var isWIFIOn: Boolean,
    val wifiName: String,
    val wifiPwd: String,
    val blePerm: Boolean,
    var isBleOn: Boolean,
    val groupCode: String,
    var addModelCode:Int=0,
    var scanDuration:Int=0,
    var isSuc:Int=0,
) : Parcelable {
    var isSend = false
    private val TAG = "AddWifiDevBean"
    /**
     * Neither this list nor isSend is written to the parcel, so a recreated instance starts with
     * them empty and false.
     */
    val scanDevBeans: ArrayList<AddScanDevBean> = ArrayList()
    /**
     * Replaces the first entry with the same iotId, or appends when none matches, so repeated
     * scans of a device update it in place.
     */
    fun updateAddScanDevs(scanDevBean: AddScanDevBean) {
        var index = -1
        (0..<scanDevBeans.size).forEach {
            if (index == -1 && scanDevBeans[it].iotId == scanDevBean.iotId) {
                index = it
                return@forEach
            }
        }
        if (index == -1) {
            scanDevBeans.add(scanDevBean)
        } else {
            scanDevBeans[index] = scanDevBean
        }
    }

    override fun toString(): String {
        val localPermissions = if (locationPerm) 1 else 0
        val wifipwd = if (isWIFIOn) 1 else 0
        val bluetoothPermissions = if (blePerm) 1 else 0
        val bleNotOpen = if (isBleOn) 1 else 0
        // For example, "AddWiFiDev,a,0,1,1,Home-$[pw],0,1,g1", followed by the model code, the
        // bracketed device entries, scanDuration and isSuc.
        var value =
            "AddWiFiDev,$os,$type,$localPermissions,$wifipwd,$wifiName-$[$wifiPwd],$bluetoothPermissions,$bleNotOpen,$groupCode"
        var deviceJson = "["
        (0..<scanDevBeans.size).forEach {
            deviceJson += scanDevBeans[it].toParam()
            if (it != scanDevBeans.size - 1) deviceJson += ","
        }
        deviceJson += "]"
        value += ",$addModelCode,$deviceJson,$scanDuration,$isSuc"
        // Only the logged copy masks the password; the returned JSON still carries it.
        Logger2.instance.logError(TAG, value.replace("-$[$wifiPwd]", "-$[***]"))
        // The report goes in msg, with "U" prefixed to Business.UID and the area code parsed as
        // Int.
        val bean = UpdateBean(
            "U" + Business.UID,
            addr = Business.areaUrlCode.toInt(),
            msg = value
        )
        value = Gson().toJson(bean)
        return value
    }

    /**
     * Argument order must match writeToParcel field for field, because Parcel values are read back
     * by position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),

        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(UID)
        parcel.writeString(os)
        parcel.writeInt(type)
        parcel.writeInt(if (locationPerm) 1 else 0)
        parcel.writeInt(if (isWIFIOn) 1 else 0)
        parcel.writeString(wifiName)
        parcel.writeString(wifiPwd)
        parcel.writeInt(if (blePerm) 1 else 0)
        parcel.writeInt(if (isBleOn) 1 else 0)
        parcel.writeString(groupCode)
        parcel.writeInt(addModelCode)
        parcel.writeInt(scanDuration)
        parcel.writeInt(isSuc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddWifiDevBean> {
        override fun createFromParcel(parcel: Parcel): AddWifiDevBean {
            return AddWifiDevBean(parcel)
        }

        override fun newArray(size: Int): Array<AddWifiDevBean?> {
            return arrayOfNulls(size)
        }
    }
}
