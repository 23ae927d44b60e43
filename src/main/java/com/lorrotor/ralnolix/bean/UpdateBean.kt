/*
 * An immutable record where only MID and msg must be passed; addr, level and flow default to 99, 0
 * and 1.
 */
package com.lorrotor.ralnolix.bean

data class UpdateBean(
    val MID: String,
    val addr: Int = 99,
    val level: Int = 0,
    val flow: Int = 1,
    val msg: String,
)
