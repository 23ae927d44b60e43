/*
 * Room-add result with all fields required; devices arrives as one String, not a list.
 */
package com.lorrotor.ralnolix.api.http.response

data class AddRoomResponse(
    var devices: String,
    var hid: String,
    var rid: String,
    var homeVersion: Long,
    var homeName: String
)
