/*
 * Holds an enabled flag and a text, and writes them to a Parcel as an int and then a string.
 * CREATOR reads them back in that same order to rebuild the object.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class StepCheckbox(
        val enable: Boolean,
        val text: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StepCheckbox> = object :
            Parcelable.Creator<StepCheckbox> {
            override fun createFromParcel(parcel: Parcel): StepCheckbox {
                // Any nonzero int becomes true, and a null string throws at !!.
                return StepCheckbox(parcel.readInt() != 0, parcel.readString()!!)
            }


            override fun newArray(size: Int): Array<StepCheckbox?> {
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
