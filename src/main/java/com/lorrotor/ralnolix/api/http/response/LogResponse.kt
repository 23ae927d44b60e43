/*
 * Makes a single log integer Parcelable, so it can travel through an Android Parcel.
 */
package com.lorrotor.ralnolix.api.http.response

import android.os.Parcel
import android.os.Parcelable

data class LogResponse(
    var log: Int = 0
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(log)
    }

    class Creator : Parcelable.Creator<LogResponse> {
        /**
         * Reads back the one int that writeToParcel wrote, so any added field must be written and
         * read in the same order.
         */
        override fun createFromParcel(parcel: Parcel) = LogResponse(parcel.readInt())
        override fun newArray(size: Int) = arrayOfNulls<LogResponse>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LogResponse> = Creator()
    }
}
