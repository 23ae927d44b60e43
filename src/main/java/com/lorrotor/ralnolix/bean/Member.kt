/*
 * Holds one member's account details and makes them Parcelable so a Member can be passed between
 * Android components. writeToParcel and Creator.createFromParcel must list the fields in the same
 * order. displayName prefers the phone number, with its area code, over the email.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class Member(
    var uid: String,
    var nickname: String?,
    var email: String?,
    var areaCode: String?,

    var phone: String?,
    var photo: String?,
    var owner: Int,

    var rightCode: Int,
    var createTime: Long,
    var hid: String
) : Parcelable {
    /**
     * Example: areaCode "86" and phone "123" give "86-123". A null or empty phone falls through to
     * email, and a null email gives "".
     */
    val displayName: String
        get() {
            return if (!phone.isNullOrEmpty()) {
                "$areaCode-$phone"
            } else {
                // 如果电话为空，返回邮箱或空
                email ?: ""
            }
        }

    class Creator : Parcelable.Creator<Member> {
        override fun createFromParcel(parcel: Parcel): Member {
            // Reads values in exactly the order writeToParcel writes them. uid and hid are
            // asserted non-null, so a parcel holding null in either slot throws here.
            return Member(
                parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(),
                parcel.readLong(), parcel.readString()!!
            )
        }

        override fun newArray(i: Int): Array<Member?> {
            return arrayOfNulls(i)
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(this.uid)
        parcel.writeString(this.nickname)
        parcel.writeString(this.email)
        parcel.writeString(this.areaCode)
        parcel.writeString(this.phone)
        parcel.writeString(this.photo)
        parcel.writeInt(this.owner)
        parcel.writeInt(this.rightCode)
        parcel.writeLong(this.createTime)
        parcel.writeString(this.hid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Member> = Creator()
    }
}
