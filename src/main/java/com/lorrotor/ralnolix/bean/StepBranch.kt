/*
 * Holds a text, an index and an enabled flag, and sends them between Android components through a
 * Parcel. writeToParcel writes the fields and CREATOR rebuilds the object from them, so both must
 * keep the same field order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class StepBranch(
        val text: String,
        val index: Int,
        val enable: Boolean
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StepBranch> = object :
            Parcelable.Creator<StepBranch> {
            override fun createFromParcel(parcel: Parcel): StepBranch {
                // Reads the string, then the int, then the flag, the same order writeToParcel
                // uses. A null string throws at !!.
                return StepBranch(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<StepBranch?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeInt(index)
        // The boolean is stored as 1 or 0, and any nonzero value reads back as true.
        dest.writeInt(if (enable) 1 else 0)
    }
}
