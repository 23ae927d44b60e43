/*
 * Parcelable record of a name, file path and type id, each defaulting to an empty string.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BackgroundBean(
    var imageName: String = "",
    var filePath: String = "",
    var typeId: String = ""
) : Parcelable
