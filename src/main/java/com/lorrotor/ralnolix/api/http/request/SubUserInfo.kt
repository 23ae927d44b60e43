/*
 * Holds five device-related values and makes them Parcelable so they can be passed between Android
 * components.
 */
package com.lorrotor.ralnolix.api.http.request

import android.os.Parcel
import android.os.Parcelable

data class SubUserInfo(
    var deviceName: String,
    var deviceType: Int,
    var notice: Int,
    var productKey: String,
    var pushId: String
) :Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, and createFromParcel must read them back in exactly
     * this order and type, or the values shift.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceName)
        dest.writeInt(deviceType)
        dest.writeInt(notice)
        dest.writeString(productKey)
        dest.writeString(pushId)
    }

    companion object CREATOR : Parcelable.Creator<SubUserInfo> {
        override fun createFromParcel(parcel: Parcel): SubUserInfo {
            // The !! assertions hold because the three strings are non-null properties and so are
            // never written as null.
            return SubUserInfo(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }
        override fun newArray(size: Int): Array<SubUserInfo?> {
            return arrayOfNulls(size)
        }
    }


}
