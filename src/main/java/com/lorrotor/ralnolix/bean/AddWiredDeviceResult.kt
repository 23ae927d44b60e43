/*
 * Holds a nullable result value and error code for adding a wired device; either may be absent.
 */
package com.lorrotor.ralnolix.bean

data class AddWiredDeviceResult(
    val result: Int?,
    val errCode: Int?,
)
