/*
 * Bundles a version string with a nullable NetTimezone list, both with empty defaults; @Parcelize
 * generates its Parcelable code.
 */
package com.lorrotor.ralnolix.api.http.response

import android.os.Parcelable

import com.lorrotor.ralnolix.bean.NetTimezone

import kotlinx.parcelize.Parcelize

@Parcelize
data class TimezoneResponse(var version: String = "", var zone: ArrayList<NetTimezone>? = ArrayList()) : Parcelable
