/*
 * One condition or action entry; only code is non-null, every other field may be null.
 */
package com.lorrotor.ralnolix.api.http.response

data class SmartSceneSubInfo(
    val modelCode: Int?,
    val code: Int,
    val value1: String?,
    val mid: Int?,
    val addr: Int?,
)
