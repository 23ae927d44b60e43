/*
 * Parcelable pairing of a zone number with its duration as text.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ZoneDurationBean(
    val zone: Int,
    val durationStr: String,
) : Parcelable
