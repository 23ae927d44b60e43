/*
 * Parcelable holder pairing a scene's name with its config string.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceSceneBean(val name: String, val config: String) : Parcelable
