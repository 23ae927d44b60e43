/*
 * Holds appVer and updateMode integers plus versionName and fileUrl strings, all non-null.
 */
package com.lorrotor.ralnolix.api.http.response

data class UpgradeResponse(
    var appVer: Int,
    var versionName: String,
    var updateMode: Int,
    var fileUrl: String
)
