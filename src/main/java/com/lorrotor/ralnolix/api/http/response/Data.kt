/*
 * Immutable holder of six integer fields, with data-class equality and copy.
 */
package com.lorrotor.ralnolix.api.http.response

data class Data(
    val apple: Int,
    val email: Int,
    val facebook: Int,
    val google: Int,
    val phone: Int,
    val wechat: Int
)
