/*
 * Pairs a language identifier with its maintenance text.
 */
package com.lorrotor.ralnolix.api.http.response

data class MaintenanceLang(
    val lang: String,
    val text: String
)
