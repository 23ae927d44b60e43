/*
 * Parcelable Wi-Fi network entry: SSID and signal strength, with optional encryption type and
 * password.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WIFIBean(
    val ssid: String,
    var strength: Int,
    var encryptType: Int?=null,
    var password: String?=null
) : Parcelable
