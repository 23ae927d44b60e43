/*
 * Holds a bind-info reply: a numeric code, Data payload, message and timestamp.
 */
package com.lorrotor.ralnolix.api.http.response

data class GetBindInfoResponse(
    val code: Int,
    val data: Data,
    val msg: String,
    val ts: Long
)
