/*
 * Room record with two ids defaulting to 0, a required name and optional devices text.
 */
package com.lorrotor.ralnolix.bean

data class ReceiveRoom(
    var hid: Long = 0L,
    var rid: Long = 0L,
    var roomName: String,
    var devices: String?,
){
    override fun toString(): String {
        return "ReceiveRoom(hid=$hid, rid=$rid, roomName=$roomName, devices=$devices)"
    }
}
