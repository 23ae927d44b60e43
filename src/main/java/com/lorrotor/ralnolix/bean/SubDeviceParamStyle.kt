/*
 * Value holder pairing sid and mid with a style and a param, compared by value.
 */
package com.lorrotor.ralnolix.bean

data class SubDeviceParamStyle(
        val sid: String,
        val mid: String,
        val style: String,
        val param: String
)
