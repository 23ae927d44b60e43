/*
 * Describes an update by model code, version name, file URL and a required integer mode.
 */
package com.lorrotor.ralnolix.api.http.response

data class SoftUpdateInfo(
    var modelCode: String = "",
    var versionName: String = "",
    var updateMode: Int,
    var fileUrl: String = ""
)
