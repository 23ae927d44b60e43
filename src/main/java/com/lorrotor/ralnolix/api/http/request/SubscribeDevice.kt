/*
 * Holds one device's name, mid and productKey and carries it across Android Parcels by writing and
 * reading the three strings in one fixed order.
 */
package com.lorrotor.ralnolix.api.http.request

import android.os.Parcel
import android.os.Parcelable

data class SubscribeDevice(var deviceName:String="", var mid:String="", var productKey:String="")
: Parcelable {
    /**
     * Reads in the same order writeToParcel writes; a null string in the parcel throws
     * NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceName)
        parcel.writeString(mid)
        parcel.writeString(productKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubscribeDevice> {
        override fun createFromParcel(parcel: Parcel): SubscribeDevice {
            return SubscribeDevice(parcel)
        }

        override fun newArray(size: Int): Array<SubscribeDevice?> {
            return arrayOfNulls(size)
        }
    }

}
