/*
 * Holds a lang string, a param string and an Int value, all required and read-only.
 */
package com.lorrotor.ralnolix.api.http.response

data class RecDeviceDpSpecEnum(
    val lang: String,
    val param: String,
    val value: Int
)
