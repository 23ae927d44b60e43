/*
 * A parcelable record of dname, mid, addr and a Port, with @Parcelize writing all four constructor
 * properties to the parcel.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UrlData(
    val dname: String,
    val mid: String,
    val addr: Int,
    val port: Port
) : Parcelable
