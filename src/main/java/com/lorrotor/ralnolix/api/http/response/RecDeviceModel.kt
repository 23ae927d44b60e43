/*
 * Holds one device model's attributes; nullable properties may be absent, while dp, sort and test
 * are var so callers can reassign them after construction.
 */
package com.lorrotor.ralnolix.api.http.response

/**
 * The generated equals and hashCode cover every constructor property, including the lists, so
 * reassigning dp, sort or test changes equality.
 */
data class RecDeviceModel(

    val accessoryFlag : Boolean,
    val defaultSubDevice: ArrayList<DefaultSubDevice>?,
    val displayModel: String,
    val distributionName: String?,
    val hasDistribution: Boolean,
    val infoEnabled: Int?,
    val isMainDevice: Boolean,
    val model: String,
    val modelCode: Int,
    val panelId: String,
    val portNumber: Int,
    val productCategory: String,
    val productCode: Int,
    val productBrand: String?,
    val productColumn: Int?,
    val productImage: ArrayList<ModelImage>,
    val sceneType: Int?,
    val subDeviceType: Int,
    val supportedSubDevice: ArrayList<Int>,
    val supportSmart: Int?,
    var dp: ArrayList<RecDeviceDpModel>,
    var sort: Int,
    var test: Int
)
