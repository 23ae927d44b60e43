/*
 * Carries a version string plus lists of DeviceGroup and RecDeviceModel entries alongside their
 * code strings.
 */
package com.lorrotor.ralnolix.api.http.response

data class RecDeviceModelResponse(
    val version: String,
    val groupCodes: ArrayList<String>,
    val groups: ArrayList<DeviceGroup>,
    val modelCodes: ArrayList<String>,
    val models: ArrayList<RecDeviceModel>
)
