/*
 * Value holder grouping an optional mac with an integer modelCode and a did string.
 */
package com.lorrotor.ralnolix.bean

data class BleSubDeviceBean(val mac: String?, val modelCode: Int, val did: String)
