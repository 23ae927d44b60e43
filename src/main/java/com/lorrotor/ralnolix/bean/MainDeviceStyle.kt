/*
 * An immutable value pairing a mid string with a style string, compared by both fields.
 */
package com.lorrotor.ralnolix.bean

data class MainDeviceStyle(
    val mid: String,
    val style: String
)
