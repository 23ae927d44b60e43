/*
 * Holds one device event record; every field except time is fixed once built.
 */
package com.lorrotor.ralnolix.bean

data class BleDeviceEventBean(
    val eNo: Int = 0,
    val hid: String,
    val mid: String,
    val did: String,
    val sid: String,
    val address: Int = 1,
    val eventCode: Int,
    var time: String,
    val port: Int = 1,
    val param: String
) {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it.
     */
    var eid: Int? = null
}
