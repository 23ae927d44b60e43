/*
 * Carries a homeVersion Long, a nullable paramVersion Long and a config string.
 */
package com.lorrotor.ralnolix.api.http.response

data class UpdateHomeResponse(
    var homeVersion: Long,
    var paramVersion: Long?,
    var config: String
)
