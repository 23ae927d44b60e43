/*
 * Pairs content and email text, each defaulting to an empty string when omitted.
 */
package com.lorrotor.ralnolix.api.http.response

data class SendContentResponse(
    val content: String = "",
    val email: String = "",
)
