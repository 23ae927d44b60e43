/*
 * Immutable irrigation setting: port, duration and water.
 */
package com.lorrotor.ralnolix.bean

data class BleIrrigationModeBean(
    val port:Int,
    val duration:Int,
    val water:Int,
    )
