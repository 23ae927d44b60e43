/*
 * Describes a device group; groupType, productColumn and sceneType may be null, and modelCode
 * holds a mutable integer list.
 */
package com.lorrotor.ralnolix.api.http.response

import java.util.ArrayList

data class DeviceGroup(
    val groupCode: String,
    val groupName: String,
    val groupType: Int?,
    val imagePath: String,
    val modelCode: ArrayList<Int>,
    val productCategory: String,
    val productColumn: Int?,
    val sceneType: Int?,
    val sort: Int,
    val tenantCode: String
)
