/*
 * Holds refreshToken and token strings plus a Long tokenExpired; none may be null.
 */
package com.lorrotor.ralnolix.api.http.response

data class TokenResponse(
    var refreshToken: String,
    var token: String,
    var tokenExpired: Long
)
