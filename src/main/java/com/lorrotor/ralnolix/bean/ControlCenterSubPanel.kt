/*
 * Pairs a slot position with an optional DevicePanel and carries both through a Parcel, writing
 * position first, then panel, and reading them back in that order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 主机子设备页面配置
 */
data class ControlCenterSubPanel (var position: Int=0, var panel:DevicePanel?) :Parcelable{

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
        writeInt(position)
        // writeParcelable records the panel's class and also accepts null, so a slot without a
        // panel comes back as null when read with this class's loader.
        writeParcelable(panel, flags)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ControlCenterSubPanel>{
            override fun newArray(size: Int) = arrayOfNulls<ControlCenterSubPanel>(size)

            override fun createFromParcel(source: Parcel)= with(source){
                ControlCenterSubPanel(readInt(),readParcelable(ControlCenterSubPanel::class.java.classLoader))
            }
        }
    }
}
