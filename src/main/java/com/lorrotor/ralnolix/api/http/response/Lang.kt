/*
 * Pairs a language identifier with the url string given for it.
 */
package com.lorrotor.ralnolix.api.http.response

data class Lang(
    val lang: String,
    val url: String
)
