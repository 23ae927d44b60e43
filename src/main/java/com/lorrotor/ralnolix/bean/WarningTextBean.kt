/*
 * Carries a warning code, an optional port and text, and round-trips them through a Parcel.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class WarningTextBean(
    var code: Int = 0,
    private var port: Int? = null,
    var text: String = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WarningTextBean> = Creator()
    }

    class Creator : Parcelable.Creator<WarningTextBean> {
        override fun createFromParcel(parcel: Parcel): WarningTextBean {
            // Reads must mirror writeToParcel: code, then a presence flag, then the port only when
            // the flag is not 0.
            return WarningTextBean(
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<WarningTextBean?> {
            return Array<WarningTextBean?>(size) { null }
        }
    }

    var textPort: Int
        get() {
            val port = this.port
            return if (port != null) {
                // A stored 0 also reads as 1, though toString shows the raw 0.
                if (port == 0) 1 else port
            } else {
                1 // 默认port是1
            }
        }
        set(value) {
            this.port = value
        }

    override fun toString(): String {
        return "WarningTextBean(code=$code, port=$port, text=$text)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        // The inner writeInt(1) runs before the outer one, so a set port is written as 1 then the
        // port, and null as a single 0.
        dest.writeInt(port?.let {
            dest.writeInt(1)
            it
        } ?: 0)
        dest.writeString(text)
    }

}
