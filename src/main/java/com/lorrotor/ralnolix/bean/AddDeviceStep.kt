/*
 * Describes one step of the add-device flow and parcels it field by field. Nested StepCheckbox,
 * StepBranch and StepTip objects are written through their own writeToParcel and read back through
 * their CREATORs, so their layouts must stay aligned with this one. Each optional object is
 * preceded by an int marker: 1 when present, 0 when null.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class AddDeviceStep(
    val step: Int,
    val title: String,              // 不可为空
    val content: String,
    val group: Int,
    val checkbox: StepCheckbox,
    val image: String,
    val flag: String,
    val branch: StepBranch?,         // 可以为空
    val next: Boolean,
    val hasCustomParam: Boolean,
    val customParam: String?,
    val tip: StepTip?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(step)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeInt(group)
        checkbox.writeToParcel(parcel, flags)
        parcel.writeString(image)
        parcel.writeString(flag)
        if(branch != null) {
            parcel.writeInt(1)
            branch.writeToParcel(parcel, flags)
        }else {
            parcel.writeInt(0)
        }
        // Booleans are stored as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (next) 1 else 0)
        parcel.writeInt(if (hasCustomParam) 1 else 0)
        // customParam needs no presence marker, because writeString accepts null and readString
        // returns it.
        parcel.writeString(customParam)
        if(tip != null) {
            parcel.writeInt(1)
            tip.writeToParcel(parcel, flags)
        }else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AddDeviceStep> {
        override fun createFromParcel(source: Parcel): AddDeviceStep {
            // Constructor arguments are evaluated left to right, so these reads must follow the
            // write order exactly. Swapping two arguments would shift every later field.
            return AddDeviceStep(
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                StepCheckbox.CREATOR.createFromParcel(source),
                source.readString()!!,
                source.readString()!!,
                if (source.readInt() == 0) null else StepBranch.CREATOR.createFromParcel(source),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readString(),
                if (source.readInt() != 0) StepTip.CREATOR.createFromParcel(source) else null
            )
        }

        override fun newArray(size: Int): Array<AddDeviceStep?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddDeviceStep> = Creator()
    }
}
