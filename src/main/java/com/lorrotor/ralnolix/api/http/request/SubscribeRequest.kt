/*
 * Packs an hid, a list of hids, devices to subscribe and to unsubscribe, and a SubUserInfo into
 * one Parcelable request. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: hid, hidList, subscribe, unsubscribe, userInfo. Reordering either
 * side shifts every later read.
 */
package com.lorrotor.ralnolix.api.http.request

import android.os.Parcel
import android.os.Parcelable

data class SubscribeRequest(var hid:String,
                            var hidList:ArrayList<String>,
                            var subscribe:ArrayList<SubscribeDevice>,
                            var unsubscribe:ArrayList<SubscribeDevice>,
                            var userInfo: SubUserInfo
) : Parcelable {
    // Device lists are parcelled as their size followed by the items, without per-item null markers.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createStringArrayList()!!,
        parcel.readInt().let { size ->
            ArrayList<SubscribeDevice>(size).apply {
                // Reads each device through SubscribeDevice's creator, which matches the inline
                // writes in writeToParcel; a count of 2 consumes six strings, three per device.
                repeat(size) { add(SubscribeDevice.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readInt().let { size ->
            ArrayList<SubscribeDevice>(size).apply {
                repeat(size) { add(SubscribeDevice.CREATOR.createFromParcel(parcel)) }
            }
        },
        SubUserInfo.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hid)
        parcel.writeStringList(hidList)
        parcel.writeInt(subscribe.size)
        for (device in subscribe) {
            device.writeToParcel(parcel, flags)
        }
        parcel.writeInt(unsubscribe.size)
        for (device in unsubscribe) {
            device.writeToParcel(parcel, flags)
        }
        // Written last because the constructor reads userInfo only after both device lists are
        // consumed.
        userInfo.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubscribeRequest> {
        override fun createFromParcel(parcel: Parcel): SubscribeRequest {
            return SubscribeRequest(parcel)
        }

        override fun newArray(size: Int): Array<SubscribeRequest?> {
            return arrayOfNulls(size)
        }
    }

}
