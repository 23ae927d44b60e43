/*
 * Parcelable pair of an Int code and a name. writeToParcel writes code then name, and CREATOR
 * reads them back in that order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class SmartWeatherBean(
    val code: Int,
    val name: String
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartWeatherBean> = object : Parcelable.Creator<SmartWeatherBean> {
            // A null name in the parcel fails the !! assertion.
            override fun createFromParcel(parcel: Parcel) = SmartWeatherBean(parcel.readInt(), parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<SmartWeatherBean>(size)
        }
    }
}
