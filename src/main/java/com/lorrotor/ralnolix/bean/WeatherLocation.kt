/*
 * Parcelable holder for a weather location's country, area name and region.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WeatherLocation(
    var country: String,
    var areaName: String,
    var region: String
) : Parcelable
