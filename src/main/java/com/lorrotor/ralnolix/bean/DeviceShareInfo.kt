/*
 * Defines a share record for a home and its devices that Android can pass between components as a
 * Parcelable. writeToParcel writes the fields in a fixed order and CREATOR.createFromParcel reads
 * them back in that same order. A change to one method without the matching change to the other
 * misaligns every later field. Each nested device is written by its own writeToParcel and read
 * back through ShareDeviceBean.CREATOR.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class DeviceShareInfo(
    val code: String? = null,
    val shareId: Long,
    val shareHId: Long,
    var shareHomeName: String,
    var uremark: String? = null,
    var devices: ArrayList<ShareDeviceBean>? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeLong(shareId)
        dest.writeLong(shareHId)
        dest.writeString(shareHomeName)
        dest.writeString(uremark)
        // devices: presence flag, then count and each item
        val numDevices = devices; if (numDevices == null) { dest.writeInt(0) } else { dest.writeInt(1); dest.writeInt(numDevices.size); numDevices.forEach { it.writeToParcel(dest, flags) } }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceShareInfo> {
            // The arguments follow the write order, so a record written with devices of size 2
            // reads flag 1, then count 2, then two device records.
            override fun createFromParcel(parcel: Parcel) = DeviceShareInfo(
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else run {
                    val n = parcel.readInt()
                    ArrayList<ShareDeviceBean>(n).apply { repeat(n) { add(ShareDeviceBean.CREATOR.createFromParcel(parcel)) } }
                }
            )
            override fun newArray(size: Int): Array<DeviceShareInfo?> = arrayOfNulls(size)
        }
    }
}
