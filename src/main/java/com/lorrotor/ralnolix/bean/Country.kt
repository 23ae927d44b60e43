/*
 * Holds one country entry (area name, code, abbreviation, ISO code and pinyin) so it can pass
 * between Android components as a Parcelable. writeToParcel and the nested Creator must handle the
 * five strings in the same order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

/** Every field has a default, so the class has the no-argument constructor that the country list's header rows are made with. */
data class Country(
    var areaName: String = "",
    var code: String = "",
    var domainAbbreviation: String = "",
    var isoCode: String = "",
    var pinyin: String = ""
) : Parcelable {
    override fun describeContents(): Int {

        return 0
    }

    /**
     * The write order here is the read order in Creator.createFromParcel, so adding or reordering
     * a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(areaName)
            writeString(code)
            writeString(domainAbbreviation)
            writeString(isoCode)
            writeString(pinyin)
        }
    }

    class Creator : Parcelable.Creator<Country> {
        /**
         * All fields are non-null, so the non-null assertions hold for parcels written by
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Country> = Creator()
    }
}
