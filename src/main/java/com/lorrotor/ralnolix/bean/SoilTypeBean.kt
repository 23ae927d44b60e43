/*
 * Parcelable triple of code, name and param strings. writeToParcel and CREATOR must keep the same
 * order of fields, or values end up in the wrong fields.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class SoilTypeBean(
    val code: String,
    val name: String,
    val param: String
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.code)
        dest.writeString(this.name)
        dest.writeString(this.param)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SoilTypeBean> = object : Parcelable.Creator<SoilTypeBean> {
            // All three strings are asserted non-null when read back.
            override fun createFromParcel(parcel: Parcel) = SoilTypeBean(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<SoilTypeBean>(size)
        }
    }
}
