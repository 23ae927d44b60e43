/*
 * Response pairing the added SubDevice with a homeVersion that defaults to -1.
 */
package com.lorrotor.ralnolix.api.http.response

import com.lorrotor.ralnolix.bean.SubDevice

data class AddBleSubDeviceResponse(
    var homeVersion: Long = -1,
    var device: SubDevice,
)
