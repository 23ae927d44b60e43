/*
 * Pairs two version numbers; homeVersion defaults to zero, paramVersion to null.
 */
package com.lorrotor.ralnolix.api.http.response

data class ParamVerResponse(
    var homeVersion: Long = 0L,
    var paramVersion: Long? = null
)
