/*
 * Holds a nullable state string with Long timestamp and expire values.
 */
package com.lorrotor.ralnolix.api.http.response

data class RealtimeStateResponse(
    val timestamp: Long,
    val state: String?,
    val expire: Long
)
