/*
 * Carries the hid string from a join reply; var lets callers reassign it.
 */
package com.lorrotor.ralnolix.api.http.response

data class JoinHomeResponse(
    var hid: String
)
