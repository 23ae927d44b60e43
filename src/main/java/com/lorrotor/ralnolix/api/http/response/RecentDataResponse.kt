/*
 * Holds a list of RecentDataModel entries tagged with one mid, addr and port.
 */
package com.lorrotor.ralnolix.api.http.response

data class RecentDataResponse(
    val mid: Long,
    val addr: Int,
    val port: Int,
    val data: ArrayList<RecentDataModel>
)
