/*
 * Holds the id and path returned for an uploaded file and parcels them as two strings, fileId then
 * filePath; the companion CREATOR reads them back in that order.
 */
package com.lorrotor.ralnolix.api.http.response

import android.os.Parcel
import android.os.Parcelable

/**
 * 上传文件返回
 */
data class FileUploadResponse(
    var fileId: String = "",
    var filePath: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileId)
        dest.writeString(filePath)
    }

    companion object CREATOR : Parcelable.Creator<FileUploadResponse> {
        /**
         * The non-null assertions throw NullPointerException if either read returns null.
         */
        override fun createFromParcel(parcel: Parcel): FileUploadResponse {
            return FileUploadResponse(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FileUploadResponse?> {
            return arrayOfNulls(size)
        }
    }
}
