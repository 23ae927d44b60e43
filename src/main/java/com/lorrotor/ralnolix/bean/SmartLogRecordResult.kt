/*
 * Value holder of four Int fields, compared and copied by value.
 */
package com.lorrotor.ralnolix.bean

data class SmartLogRecordResult(
    val aid: Int,
    val mid: Int,
    val addr: Int,
    val rt: Int
)
