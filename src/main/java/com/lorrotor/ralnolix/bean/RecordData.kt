/*
 * One point: a time key and its float reading, as parsed by RecordBean.
 */
package com.lorrotor.ralnolix.bean

data class RecordData(
    var time: Long,
    var value: Float
)
