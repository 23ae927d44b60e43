/*
 * Carries a nullable progress value and an integer result, each defaulting to zero.
 */
package com.lorrotor.ralnolix.api.http.response

data class SoftUpdateResultResponse(
    var progress: Int? = 0,
    var result: Int = 0
)
