/*
 * Holds a shared device's identity (mid, addr, id) and a mutable permission, and can be sent as a
 * Parcelable. newId builds the composite identifier by looking up the sub-device through Business.
 * writeToParcel and CREATOR must use the same field order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business

data class ShareDeviceBean(
    val addr: Int,
    val id: Long = -1,
    val mid: String,
    var permission: Int
) : Parcelable {
    val newId: String
        get() {
            val subDevice = Business.getSubDevice(mid, addr)
            // Address 0 returns mid as it is. Any other address appends '#' and the looked-up
            // sub-device's sid, so mid "A1" with addr 3 gives "A1#" plus that sid.
            return if (addr == 0) mid else mid + '#' + subDevice?.sid
        }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(addr)
        dest.writeLong(id)
        dest.writeString(mid)
        dest.writeInt(permission)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareDeviceBean> = object : Parcelable.Creator<ShareDeviceBean> {
            // Fields are read in the order writeToParcel wrote them, and a null mid fails the !!
            // assertion.
            override fun createFromParcel(parcel: Parcel) = ShareDeviceBean(parcel.readInt(), parcel.readLong(), parcel.readString()!!, parcel.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ShareDeviceBean>(size)
        }
    }
}
