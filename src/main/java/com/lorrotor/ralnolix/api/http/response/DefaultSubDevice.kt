/*
 * Pairs an integer address with an integer model code as a value.
 */
package com.lorrotor.ralnolix.api.http.response

data class DefaultSubDevice(
    val addr: Int,
    val modelCode: Int
)
