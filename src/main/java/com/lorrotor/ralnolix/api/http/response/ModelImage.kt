/*
 * Pairs a required path string with a required code string.
 */
package com.lorrotor.ralnolix.api.http.response

data class ModelImage(
    val path: String,
    val code: String
)
