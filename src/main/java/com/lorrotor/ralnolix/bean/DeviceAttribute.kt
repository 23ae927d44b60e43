/*
 * Pairs a data-point id with its value, both nullable strings.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceAttribute(var dp_id: String? = "", var value: String? = "") : Parcelable
