/*
 * Uses the same parcel layout as StepCheckbox: the flag is written as 1 or 0, then the text.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class StepTip(
        val enable: Boolean,
        val text: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StepTip> = object : Parcelable.Creator<StepTip> {
            override fun createFromParcel(parcel: Parcel): StepTip {
                // The reads must stay in the order they were written. Swapping them would misread
                // the parcel.
                return StepTip(parcel.readInt() != 0, parcel.readString()!!)
            }


            override fun newArray(size: Int): Array<StepTip?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (enable) 1 else 0)
        dest.writeString(text)
    }
}
