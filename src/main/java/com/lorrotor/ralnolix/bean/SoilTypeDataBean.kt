/*
 * Wraps a mutable hex parameter string as a Parcelable. getType decodes a type value from the
 * start of that string. The type is worked out on each call, so it follows later changes to param.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class SoilTypeDataBean(
    var param: String
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(this.param)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SoilTypeDataBean> = object : Parcelable.Creator<SoilTypeDataBean> {
            override fun createFromParcel(parcel: Parcel) = SoilTypeDataBean(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<SoilTypeDataBean>(size)
        }
    }

    // The type is the first byte of the hex parameter string
    fun getType() = if (param.isNotEmpty() && param.length >= 24) {
        try {
            // Two hex characters are parsed base 16, so "1A…" gives 26. A non-hex pair is caught
            // and gives 0.
            var typeHex = param.substring(0, 2)
            Integer.parseInt(typeHex, 16)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            0
        }
    } else {
        // A param shorter than 24 characters also gives 0, so 0 cannot tell a short string from a
        // failed parse.
        0
    }
}
