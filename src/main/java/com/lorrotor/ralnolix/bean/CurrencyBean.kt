/*
 * Pairs an integer currency code with its name and parcels them as an int then a string, which
 * Creator reads back in that order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class CurrencyBean(val code: Int, val name: String) : Parcelable {

    /**
     * It is declared outside the constructor, so it is left out of equals, hashCode and copy and
     * is not written to the parcel. A bean rebuilt from a parcel always starts unselected.
     */
    var isSelected: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(code)
            writeString(name)
        }
    }

    class Creator : Parcelable.Creator<CurrencyBean> {
        override fun createFromParcel(parcel: Parcel): CurrencyBean {

            return CurrencyBean(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CurrencyBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CurrencyBean> = Creator()
    }
}
