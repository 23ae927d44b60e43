/*
 * Scan-based add result: countdown defaults to 0, homeVersion to -1, did to null, and device is
 * nullable but has no default.
 */
package com.lorrotor.ralnolix.api.http.response

import com.lorrotor.ralnolix.bean.MainDevice

data class AddMainDeviceByScanResponse(
    var countdown: Int = 0,
    var homeVersion: Long? = -1,
    var did: String? = null,
    var device: MainDevice?,
)
