/*
 * Response pairing a non-null MainDevice with a homeVersion that defaults to -1.
 */
package com.lorrotor.ralnolix.api.http.response

import com.lorrotor.ralnolix.bean.MainDevice

data class AddMainDeviceResponse(
    var homeVersion: Long = -1,
    var device: MainDevice,
)
