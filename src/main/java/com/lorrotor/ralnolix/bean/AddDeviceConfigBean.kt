/*
 * Carries one device model's add-device configuration, meaning its ordered setup steps plus model
 * identifiers, and passes it between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must write and read the same fields in the same order. Steps are nested
 * by handing the same parcel to AddDeviceStep's own parcel code. The two computed properties
 * re-parse the comma-separated otherModelCode string on every access.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class AddDeviceConfigBean(
    val modelCode: Int,
    val model: String,
    val displayModel: String?,
    val steps: ArrayList<AddDeviceStep>,
    var sn: String?,
    val groupCode: String?,
    val otherModelCode: String?
) : Parcelable {
    val allModelCodes : Array<Int> get() {
        val arr = arrayListOf<Int>()
        if( otherModelCode?.isNotEmpty() == true ) {
            // An entry that fails toInt is skipped after its stack trace is printed, so one bad
            // entry does not fail the whole list; for example, " 2" with a leading space is
            // dropped because toInt does not trim.
            for (code in otherModelCode.split(",")) {
                try {
                    arr.add(code.toInt())
                }catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        // modelCode is put first only when it is missing, so it is never duplicated. For modelCode
        // 5, "3,4" gives [5,3,4], while "3,5" gives [3,5] and 5 keeps its parsed position.
        if( arr.none { it == modelCode } ) {
            arr.add(0,modelCode)
        }
        return arr.toTypedArray()
    }

    /**
     * Same parsing as allModelCodes but without adding modelCode. A null or empty
     * otherModelCode gives an empty array.
     */
    val otherModelCodes : Array<Int> get() {
        val arr = arrayListOf<Int>()
        if( otherModelCode?.isNotEmpty() == true ) {
            for (code in otherModelCode.split(",")) {
                try {
                    arr.add(code.toInt())
                }catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return arr.toTypedArray()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(modelCode)
        dest.writeString(model)
        dest.writeString(displayModel)
        // Step count followed by each step written inline
        dest.writeInt(steps.size)
        for (step in steps) {
            step.writeToParcel(dest, flags)
        }
        dest.writeString(sn)
        dest.writeString(groupCode)
        dest.writeString(otherModelCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AddDeviceConfigBean> {
        override fun createFromParcel(parcel: Parcel): AddDeviceConfigBean {
            val modelCode = parcel.readInt()
            // model is non-null, so a null string read here throws.
            val model = parcel.readString()!!
            val displayModel = parcel.readString()
            // This count is the one written just before the steps. Each step is read in place,
            // which leaves the cursor right after the last step, ready for sn.
            val size = parcel.readInt()
            val steps = ArrayList<AddDeviceStep>(size)
            repeat(size) {
                steps.add(AddDeviceStep.CREATOR.createFromParcel(parcel))
            }
            val sn = parcel.readString()
            val groupCode = parcel.readString()
            val otherModelCode = parcel.readString()
            return AddDeviceConfigBean(modelCode, model, displayModel, steps, sn, groupCode, otherModelCode)
        }

        override fun newArray(size: Int): Array<AddDeviceConfigBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddDeviceConfigBean> = Creator()
    }
}
