/*
 * Parcelable holder of a title, an article id and a logo string, so the item can travel in an
 * Intent or Bundle. writeToParcel and CREATOR handle the fields in the same order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class SmartSpeakerBean(
    val title: String,
    val articleId: String,
    val logo: String
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.title)
        dest.writeString(this.articleId)
        dest.writeString(this.logo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartSpeakerBean> = object : Parcelable.Creator<SmartSpeakerBean> {
            // Each string is asserted non-null, so a parcel carrying a null field throws instead
            // of building the bean.
            override fun createFromParcel(parcel: Parcel) = SmartSpeakerBean(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<SmartSpeakerBean>(size)
        }
    }
}
