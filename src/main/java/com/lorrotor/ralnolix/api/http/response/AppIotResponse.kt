/*
 * @Parcelize generates the Parcelable code, so these four required String identifiers can be
 * passed in Intents or Bundles.
 */
package com.lorrotor.ralnolix.api.http.response

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class AppIotResponse(
    var iotId: String,
    var productKey: String,
    var deviceName: String,
    var deviceSecret: String
) : Parcelable
