/*
 * Parcelable holder of a device's dname, mid, addr and Port for Android components.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RnUrlData(
    val dname: String,
    val mid: Long,
    val addr: Int,
    val port: Port
) : Parcelable
