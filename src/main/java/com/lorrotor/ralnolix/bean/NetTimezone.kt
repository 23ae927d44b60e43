/*
 * Parcelable holder of a zone string and its country, both defaulting to empty.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class NetTimezone(
    var zone: String = "",
    var country: String = "",
) : Parcelable
