/*
 * Control result whose state defaults to an empty string and whose timestamp defaults to zero.
 */
package com.lorrotor.ralnolix.api.http.response

data class ControlResponse(
    var state: String = "",
    var timestamp: Long = 0L
)
