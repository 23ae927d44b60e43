/*
 * Value holder pairing sid and mid with a style, with data-class equality.
 */
package com.lorrotor.ralnolix.bean

data class SubDeviceStyle(
        val sid: String,
        val mid: String,
        val style: String
)
